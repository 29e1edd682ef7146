/*
 * Helpers for image files. Some pick storage folders: on external storage they create the folder,
 * and when it is not mounted they fall back or return null. compressImage writes a Bitmap as JPEG
 * with retries, and DeleteFolder removes files or folders recursively. queryMediaContentProvider
 * lists gallery images from the media store as PhotoInfo objects. PhotoInfo uses LOCAL_URI to spot
 * media-store URIs and saves its thumbnails through the thumb cache folder and compressImage. The
 * gallery query excludes paths containing /travel517/, the folder used by the cache helpers, so
 * images written there are left out of the list.
 */
package com.obmevia.zhanggui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import com.obmevia.zhanggui.bean.MediaImageDAO;
import com.obmevia.zhanggui.bean.MediaImageEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageUtils {

    public static final int THUMB = -1;
    public static final int MINITHUMB = -2;
    public static final int ORIGIN = 1;
    public static final int w_480x800 = 480;
    public static final int w_80 = 80;

    /**
     * Prefix of external media-store image URIs; PhotoInfo checks a path against it through
     * isLocalURI to decide when to look up the real file path through the content resolver.
     */
    public static final String LOCAL_URI = "content://media/external/images/media";

    public static boolean isLocalURI(String img) {
        return img.startsWith(LOCAL_URI);
    }

    /**
     * When storage is mounted, returns the travel517 folder on external storage, creating it if
     * needed; otherwise returns the app's internal cache folder. Unlike the no-argument overload
     * it does not return null, and only the external result ends with a separator.
     */
    public static String getAvailableCacheDir(Context context) {
        String cacheDir = null;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/travel517/";
            File file = new File(cacheDir);
            if (!file.isDirectory() || !file.exists()) {
                file.mkdirs();
            }
        } else {
            cacheDir = context.getCacheDir().getAbsolutePath();
        }
        return cacheDir;
    }

    /**
     * Appends the .thumb subfolder to getAvailableCacheDir(context) and creates it; PhotoInfo
     * writes its downscaled JPEG copies here.
     */
    public static String getAvailableCacheThumbDir(Context context) {
        String thumbDir = getAvailableCacheDir(context) + File.separator
                + ".thumb";
        File file = new File(thumbDir);
        if (!file.isDirectory() || !file.exists()) {
            file.mkdirs();
        }
        return thumbDir;
    }

    /**
     * Returns the DCIM folder on external storage, or null when storage is not mounted, so callers
     * must check before building paths from it.
     */
    public static String getCameraCacheDir(Context context) {
        String cacheDir = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/DCIM/";
            File file = new File(cacheDir);
            if (!file.isDirectory() || !file.exists()) {
                file.mkdirs();
            }
        }
        return cacheDir;
    }

    /**
     * Same pattern as getCameraCacheDir with a different folder name; null when external storage
     * is not mounted.
     */
    public static String getCameraSaveDir(Context context) {
        String cacheDir = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/掌柜福利/";
            File file = new File(cacheDir);
            if (!file.isDirectory() || !file.exists()) {
                file.mkdirs();
            }
        }
        return cacheDir;
    }

    /**
     * Context-free variant: returns null instead of an internal fallback when external storage is
     * not mounted, and only checks isDirectory before creating.
     */
    public static String getAvailableCacheDir() {
        String cacheDir = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/travel517/";
            File file = new File(cacheDir);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }
        return cacheDir;
    }

    /** 写入JPEG文件，失败时最多重试三次 */
    public static String compressImage(String path, Bitmap bitmp) {
        // i counts failed attempts. The loop ends on the first successful write or after the third
        // exception, and path is returned either way, so a returned path does not prove a file was
        // written.
        int i = 0;
        while (i != 3) {
            try {
                File file = new File(path);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // JPEG at quality 90. The finally block closes the stream even when compress
                    // or flush throws, before the next attempt reopens the file.
                    bitmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                break;
            } catch (Exception e) {
                e.printStackTrace();
                i++;
            }

        }
        return path;
    }

    /**
     * Returns false for a path that does not exist; otherwise it hands off to single-file or
     * recursive directory deletion and returns that result.
     */
    public static boolean DeleteFolder(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 判断文件是否存在
        if (!file.exists()) {
            return flag;
        } else {
            // 判断是否为文件
            if (file.isFile()) {
                // 为文件时调用删除文件方法
                return deleteFile(sPath);
            } else {
                // 为目录时调用删除目录方法
                return deleteDirectory(sPath);
            }
        }
    }

    /** 删除单个文件 */
    private static boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    /**
     * Deletes children depth-first and removes the directory itself last, because a directory can
     * only be deleted once it is empty.
     */
    private static boolean deleteDirectory(String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // The first child that cannot be deleted stops the loop, leaving the later entries in
        // place, and the method then returns false without touching the directory.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } // 删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否是图片文件
     */
    @SuppressWarnings("unused")
    private static boolean isImageFile(String fileName) {
        // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole name
        // is compared. Example: "a.JPG" yields "JPG", which matches ignoring case.
        String fileEnd = fileName.substring(fileName.lastIndexOf(".") + 1,
                fileName.length());
        if (fileEnd.equalsIgnoreCase("jpg")
                || fileEnd.equalsIgnoreCase("png")
                || fileEnd.equalsIgnoreCase("bmp"))
            return true;
        else
            return false;
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static ArrayList<PhotoInfo> queryMediaContentProvider(Context context) {
        // Keeps images whose width and height each exceed 400 pixels or are unknown (0 or null),
        // and drops any file whose path contains /travel517/.
        String seletion = "(" + MediaColumns.WIDTH + ">400 or " + MediaColumns.WIDTH + "=0 or " + MediaColumns.WIDTH + " is null) and "
                + "(" + MediaColumns.HEIGHT + ">400 or " + MediaColumns.HEIGHT + "=0 or " + MediaColumns.HEIGHT + " is null) and "
                + MediaColumns.DATA + " not like \"%/travel517/%\"";
        MediaImageDAO mDAO = new MediaImageDAO(context);
        // Rows come back newest first by DATE_TAKEN, and the result list keeps that order.
        ArrayList<MediaImageEntity> entites = mDAO.query(null, seletion, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
        for (MediaImageEntity entity : entites) {
            PhotoInfo info = new PhotoInfo();
            // Time in seconds comes from the first usable source. DATE_TAKEN is in milliseconds
            // and is divided by 1000 (5000 becomes 5). DATE_ADDED is already in seconds. Otherwise
            // the file's last-modified milliseconds are divided by 1000.
            long time = 0;
            if(entity.getDateTaken()>0){
                time = entity.getDateTaken()/1000;
            }else if(entity.getDateAdded()>0){
                time = entity.getDateAdded();
            }else{
                File file = new File(entity.getData());
                time = (int) (file.lastModified() / 1000);
            }
            info.setTime(time);
            info.setPath(entity.getData());
            info.setLat(entity.getLatitude());
            info.setLng(entity.getLongitude());
            info.setOrientation(entity.getOrientation());
            photoList.add(info);
        }
        return photoList;
    }

}
