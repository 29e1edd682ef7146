/*
 * Lets an Activity pick an image from the gallery or take one with the camera, then uploads it to
 * an OSS bucket whose endpoint, keys, bucket name and key prefix are read from AccountPreferences.
 * The host Activity must pass its onActivityResult data back in: a gallery URI goes to
 * getGalleryResult, and camera results go to getCameraResult, which reuses the same path. Files
 * over 500 KB are confirmed with the user, then downsampled and re-encoded by compressImage before
 * thumbImage uploads them. The upload is asynchronous; its callbacks post to taskHandler, which
 * hides the progress popup and reports the URLs to UpLoadImageListener. Cropping is a separate
 * flow: call setCrop, then stratCropImage.
 */
package com.obmevia.zhanggui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.ui.view.PopViewNotice;
import com.obmevia.zhanggui.ui.view.ProgressPopView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 选择头像
 * 
 */
public class PhotoObtainManger {
	/** 相机 */
	public static final int CAMERA_RESULT = 256;
	/** 相册 */
	public static final int GALLERRY = 257;
	/** 裁剪 */
	public static final int CROP = 512;

	private static String SDPATH = Environment.getExternalStorageDirectory().toString();
	static {
		System.out.println("SPATH =" + SDPATH);
		System.out.println(Environment.getExternalStorageDirectory().getPath());
	}

	/**
	 * These are final with constant initializers, so they can be case labels in FormetFileSize;
	 * any other sizeType makes it return 0.
	 */
	public final int SIZETYPE_B = 1;// 获取文件大小单位为B的double值
	public final int SIZETYPE_KB = 2;// 获取文件大小单位为KB的double值
	public final int SIZETYPE_MB = 3;// 获取文件大小单位为MB的double值
	public final int SIZETYPE_GB = 4;// 获取文件大小单位为GB的double值

	private boolean isOk = false;
	public final int SUCESS = -1;
	public final int FAILURE = 0;

	private static String photoDir = "/sdcard/DCIM/Camera/";
	/**
	 * Static, so every instance shares them. startCameraForPhoto sets them, getCameraResult and
	 * getCameraPhotoPath read them, and each new capture overwrites them.
	 */
	private static String mPhotoPath;
	private static File mPhotoFile;
	// 图片剪切后的高宽
	public int CROPX = 1;
	public int CROPY = 1;
	public int CROPWIDTH = 300;
	public int CROPHEIGHT = 300;
	/**
	 * MAXWIDTH and MAXHEIGHT follow the crop size; setCrop keeps the four values in step.
	 * CROPWIDTH and CROPHEIGHT become outputX and outputY of the crop intent.
	 */
	public int MAXWIDTH = CROPWIDTH;
	public int MAXHEIGHT = CROPHEIGHT;
	/**
	 * The upload success callback writes these, on the OSS callback thread; they stay empty until
	 * the first upload succeeds.
	 */
	private String logoUrl = "";
	private String imageThumbnailUrl="";
	/**
	 * getCropImageIntent replaces this for each crop with a temp.jpg in the cache dir.
	 */
	private Uri cropUri = Uri.parse("file:///mnt/sdcard/temp");
	private Activity context;
	private View view;
	// 进度
	private ProgressPopView progressPopView;
	private Handler taskHandler;
	private UpLoadImageListener upLoadImageListener;
    
	/**
	 * Only getPhotoFromGallery sets these. A camera upload therefore reuses the values from the
	 * last gallery pick, or 0 if there was none.
	 */
	private int position;
	private int page;

	/**
	 * view stays null here; it is the anchor passed to PopViewNotice.show and
	 * ProgressPopView.show.
	 */
	public PhotoObtainManger(Activity context, Handler taskHandler) {
		this.context = context;
		this.taskHandler = taskHandler;
	}

	public PhotoObtainManger(Activity context, Handler taskHandler, View view) {
		this.context = context;
		this.taskHandler = taskHandler;
		this.view = view;
	}

	public static String getCameraPhotoPath() {
		// Null until startCameraForPhoto has run in this process.
		return mPhotoPath;
	}
	
	
	/**从相册中获取
	 * @param position 对应Adapter中的位置
	 * @param page 对应父Activity的标识
	 */
	public void getPhotoFromGallery(int position,int page) {
		// Stored for the upload callback: page picks the thumbnail size, and position is passed
		// back to the listener.
		this.position = position;
		this.page = page;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// The result comes to the host Activity's onActivityResult with request code GALLERRY; the
		// host must pass the returned URI to getGalleryResult.
		context.startActivityForResult(intent, GALLERRY);
	}

	/**
	 * Every exception here is logged and dropped, so a bad URI or unreadable file ends with no
	 * upload.
	 */
	public void getGalleryResult(Uri uri) {
		try {
			if (uri != null) {
				final String name = getPhotoFileName();
				final String path = CropUtils.getPath(context, uri);
				// Size in KB, rounded to two decimals by FormetFileSize; a path that resolves to a
				// directory is summed recursively.
				final double size = getFileOrFilesSize(path, SIZETYPE_KB);
				// Over 500 KB the user must confirm the shrink; cancelling ends the flow without
				// an upload.
				if (size > 500) {
					PopViewNotice popViewNotice = new PopViewNotice(context);
					popViewNotice.setTitle(context.getString(R.string.common_notice));
					popViewNotice.setSubTitle(context.getString(R.string.temple_edit_image_notice));
					popViewNotice.setBtnCancelVisible(true);
					popViewNotice.show(view);
					popViewNotice.setOnOkClickListener(new PopViewNotice.OnOkClickListener() {

						@Override
						public void onOkClick() {
							//先执行一次缩小
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							// The sample size is the truncated ratio to 500 KB: 1800 KB gives 3,
							// and 501 KB gives 1 (full size). The decoder may round the value down
							// to a power of two.
							options.inSampleSize = (int) (size / 500);
							Bitmap bit = BitmapFactory.decodeFile(path, options);
							// 压缩过一次的BITMAP
							try {
								// The shrunk bitmap is written under portrait_cache, and that copy
								// is uploaded instead of the original.
								String portraitPath = compressImage(bit, name);
								thumbImage(portraitPath, name);
							} catch (Exception e) {
								Log.e("PhotoObtainManger", "compressImage failed", e);
							}
						}

						@Override
						public void onCancelClick() {

						}
					});
				} else {
					// A file of 500 KB or less is uploaded from its original path, unchanged.
					thumbImage(path, name);
				}
			}
		} catch (Exception e) {
			Log.e("PhotoObtainManger", "getGalleryResult failed", e);
		}
	}
/**
 * 压缩Bitmap
 * @param image 
 * @param name 
 * @return path Bitmap保存路径
 */
	private String compressImage(Bitmap image, String name) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG quality starts at 100 and the loop lowers it.
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// The size is measured in whole KB, because of integer division. Quality drops by 5 after
		// each re-encode, so the write below uses a quality 5 lower than the last one measured.
		// Example: 600 KB at 100, then 600 KB at 100 (quality becomes 95), then 480 KB at 95
		// (quality becomes 90), so the file is written at 90.
		while (baos.toByteArray().length / 1024 > 500) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options = options - 5;
		}
		// The buffer was only used to measure sizes; the file is encoded again straight to disk.
		baos.reset();
		String SDPATH = Environment.getExternalStorageDirectory().toString();
		// mkdir creates only this last level directly under the external storage root.
		String portraitCache = SDPATH + File.separator + "portrait_cache";
		File file = new File(portraitCache);
		if (!file.exists()) {
			file.mkdir();
		}
		String path = portraitCache + File.separator +name;
		File portraitFile = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				throw new ServiceException(-1);
			}
		}
		// The finally block recycles the bitmap, so the caller must not use it after this call.
		FileOutputStream os = null;
		try {
			try {
				os = new FileOutputStream(portraitFile);
				image.compress(Bitmap.CompressFormat.JPEG, options, os);
			} catch (FileNotFoundException e) {
				// ServiceException is unchecked. From onOkClick it reaches that method's catch
				// block, which logs it, and no upload follows.
				throw new ServiceException(-1);
			} catch (Exception e) {

			} finally {

				if (os != null) {
					os.close();
				}
				if (image != null && !image.isRecycled()) {
					image.recycle();
					System.gc();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned whether or not the write succeeded.
		return portraitFile.toString();
	}

	/**
	 * 取得文件或文件夹大小
	 * 
	 * @param filePath
	 * @param sizeType
	 * @return
	 */
	public double getFileOrFilesSize(String filePath, int sizeType) {
		// Any exception while sizing is logged, and the size is then reported as 0.
		File file = new File(filePath);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				blockSize = getFileSizes(file);
			} else {
				blockSize = getFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小", "获取失败!");
		}
		return FormetFileSize(blockSize, sizeType);
	}

	/**
	 * 取得文件夹大小
	 * 
	 * @param f
	 * @return
	 * @throws Exception
	 */
	private static long getFileSizes(File f) throws Exception {
		long size = 0;
		// Adds file sizes recursively through all subdirectories.
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	/**
	 * 取得文件大小
	 * 
	 * @param f
	 * @return
	 * @throws Exception
	 */
	private static long getFileSize(File f) throws Exception {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			// available() on a FileInputStream over a local file is used as its byte length.
			size = fis.available();
			fis.close();
		} else {
			// A missing file is created empty and reported as size 0.
			f.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	/**
	 * 转换文件大小
	 * 
	 * @param fileS
	 * @return
	 */
	private double FormetFileSize(long fileS, int sizeType) {
		// The value is rounded to two decimals through a formatted string and parsed back.
		// Example: 1536 bytes in KB becomes "1.50", which is 1.5.
		DecimalFormat df = new DecimalFormat("#.00");
		double fileSizeLong = 0;
		switch (sizeType) {
		case SIZETYPE_B:
			fileSizeLong = Double.valueOf(df.format((double) fileS));
			break;
		case SIZETYPE_KB:
			fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
			break;
		case SIZETYPE_MB:
			fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
			break;
		case SIZETYPE_GB:
			fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
			break;
		default:
			break;
		}
		return fileSizeLong;
	}
	private void thumbImage(final String path, String name) {
		AccountPreferences ap = AccountPreferences.getInstance();
		// The object key is the stored "pkg" prefix followed by the generated file name.
		final String photoName = ap.getObject("pkg") + name;
		getFileOrFilesSize(path, SIZETYPE_KB);
		// The popup stays up until one of the two completion callbacks hides it on taskHandler.
		progressPopView = new ProgressPopView(context);
		progressPopView.show(view);

		String endpoint = ap.getObject("end_point");
		String access_key = ap.getObject("access_key");
		String secret_key = ap.getObject("secret_key");
		final String bucketName = ap.getObject("bucket_name");

		OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(access_key, secret_key);
		final OSS oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider);

		// 构造上传请求
		PutObjectRequest put = new PutObjectRequest(bucketName, photoName, path);

		// 异步上传时可以设置进度回调
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
				taskHandler.post(new Runnable() {
					@Override
					public void run() {
						int value = (int) (currentSize * 100 / totalSize);
					}
				});
			}
		});

		// Both callbacks run off the UI thread, so UI work is posted to taskHandler.
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// Builds the public, unsigned URL of the uploaded object.
				logoUrl = oss.presignPublicObjectURL(bucketName, photoName);
				// page selects the OSS image-processing resize box added as a query string. Any
				// other page keeps the previous thumbnail URL, which is empty at first.
				if(page == 0){
					imageThumbnailUrl =  logoUrl + "?x-oss-process=image/resize,m_lfit,h_190,w_106" ;
				}else if(page == 1){
					imageThumbnailUrl =  logoUrl + "?x-oss-process=image/resize,m_lfit,h_64,w_106" ;
				}else if(page == 2){
					imageThumbnailUrl =  logoUrl + "?x-oss-process=image/resize,m_lfit,h_95,w_53" ;
				}else if(page == 3){
					imageThumbnailUrl =  logoUrl + "?x-oss-process=image/resize,m_lfit,h_40,w_160" ;
				}
				taskHandler.post(new Runnable() {
					@Override
					public void run() {
						progressPopView.hide();
						// The listener is optional; without one, the URLs are only available
						// through getLogoUrl.
						if(upLoadImageListener != null)
							upLoadImageListener.upLoadImage(path,position,logoUrl,imageThumbnailUrl);
					}
				});
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, com.alibaba.sdk.android.oss.ServiceException serviceException) {

				// On failure the popup is only hidden; the listener is not called.
				taskHandler.post(new Runnable() {
					@Override
					public void run() {
						progressPopView.hide();
					}
				});
			}
		});
	}
	/**
	 * Set this before the upload finishes, because the success callback reads it at that moment.
	 */
	public void setUpLoadImageListener(UpLoadImageListener upLoadImageListener) {
		this.upLoadImageListener = upLoadImageListener;
	}
	
	/**
	 * Receives the uploaded local path, the stored position, the full object URL and the
	 * resized-thumbnail URL.
	 */
	public static interface UpLoadImageListener{
		void upLoadImage(String portraitPath,int position, String logoUrl,String imageThumbnailUrl);
	}
	
	
	/**
	 * 拍照
	 */
	public void startCameraForPhoto() {
		Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Nothing happens unless some activity can handle image capture.
		if (isIntentAvailable(context, MediaStore.ACTION_IMAGE_CAPTURE)) {
			mPhotoPath = ImageUtils.getAvailableCacheDir(context) + getPhotoFileName();
			mPhotoFile = new File(mPhotoPath);
			// The intent is sent only when a new file was created; if a file with that name
			// already exists, no camera is launched.
			if (!mPhotoFile.exists()) {
				try {
					mPhotoFile.createNewFile();
					// EXTRA_OUTPUT makes the camera write the full image into this file rather
					// than return it in the intent data.
					takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
					context.startActivityForResult(takePicIntent, CAMERA_RESULT);
				} catch (IOException e) {

				}

			}
		}
	}

	// 处理拍照结果
	public void getCameraResult(int requestCode, int resultCode, Intent data) {
		// The captured file then goes through the same size check and upload as a gallery pick.
		if (requestCode == CAMERA_RESULT && resultCode == Activity.RESULT_OK && mPhotoFile != null) {
			getGalleryResult(Uri.fromFile(mPhotoFile));
		}
	}

	
	/**
	 * The cropped image is written to cropUri, and the host receives the result with request code
	 * CROP.
	 */
	public void stratCropImage(Uri uri) {
		Intent cropIntent = getCropImageIntent(context, uri);
		context.startActivityForResult(cropIntent, CROP);
	}
	
	public String getLogoUrl(){
		return logoUrl;
	}
	
	/**
	 * 设置裁剪图片大小
	 *  @param cropX 宽X轴比例
	 *  @param cropY 高Y轴比例
	 *  @param cropWidth
	 *  @param cropHeight
	 */
	public void setCrop(int cropX,int cropY,int cropWidth,int cropHeight){
		// Call before stratCropImage; the values are read when the crop intent is built.
		CROPX = cropX;
		CROPY = cropY;
		CROPWIDTH = cropWidth;
		CROPHEIGHT = cropHeight;
		MAXWIDTH = CROPWIDTH;
		MAXHEIGHT = CROPHEIGHT;
	}

	/**
	 * Every crop writes to the same temp.jpg in the cache dir, replacing the previous output.
	 */
	private Intent getCropImageIntent(Context context, Uri uri) {
		String tempPath = ImageUtils.getAvailableCacheDir(context) + "temp.jpg";
		cropUri = Uri.fromFile(new File(tempPath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", CROPX);
		intent.putExtra("aspectY", CROPY);
		intent.putExtra("outputX", CROPWIDTH);
		intent.putExtra("outputY", CROPHEIGHT);
		intent.putExtra("outputformat", "JPEG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		return intent;
	}

	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity resolves for the action in the default category.
		return list.size() > 0;
	}

	/**
	 * The name is the account id, an underscore, a yyyyMMdd_HHmmss timestamp and ".jpg". Two calls
	 * within the same second give the same name.
	 */
	private String getPhotoFileName() {
		AccountPreferences ap = AccountPreferences.getInstance(context);
		String sId = ap.getAid() + "";
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return sId + "_" + dateFormat.format(date) + ".jpg";
	}

}
