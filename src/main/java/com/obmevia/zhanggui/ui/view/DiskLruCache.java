/*
 * Stores bitmaps as PNG files in one directory, one file per key, and keeps the directory's total
 * size under a byte limit. Reads refresh a file's modification time. After each write, trim
 * deletes the files with the oldest times until the total fits, so the least recently used images
 * go first.
 */
package com.obmevia.zhanggui.ui.view;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片的磁盘缓存：每个键（图片地址）一个PNG文件，总大小超过上限时先删最旧的文件
 */
public class DiskLruCache {
	private final File cacheDir;
	private final long maxSize;

	private DiskLruCache(File cacheDir, long maxSize) {
		this.cacheDir = cacheDir;
		this.maxSize = maxSize;
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		return new File(base, uniqueName);
	}

	public static DiskLruCache openCache(Context context, File cacheDir, int maxByteSize) {
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			// Returns null when the directory is missing and cannot be created, so callers must
			// check the result.
			return null;
		}
		return new DiskLruCache(cacheDir, maxByteSize);
	}

	public synchronized void put(String key, Bitmap bitmap) {
		File file = new File(getPath(key));
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// A failed write removes the partial file so that get never decodes it.
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		trim();
	}

	public Bitmap get(String key) {
		File file = new File(getPath(key));
		if (!file.exists()) {
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getPath());
	}

	public String getPath(String key) {
		try {
			// URL-encoding turns keys such as addresses with slashes into single file names; UTF-8
			// is always supported, so the catch is not expected to run.
			return new File(cacheDir, URLEncoder.encode(key, "UTF-8")).getPath();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean containsKey(String key) {
		return new File(getPath(key)).exists();
	}

	private void trim() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		// Example: a limit of 100 with files of 60 and 50 bytes gives 110, so the file with the
		// older time is deleted and the loop stops at 50 or 60.
		while (size > maxSize) {
			File oldest = null;
			for (File f : files) {
				if (f.exists() && (oldest == null || f.lastModified() < oldest.lastModified())) {
					oldest = f;
				}
			}
			if (oldest == null) {
				return;
			}
			size -= oldest.length();
			oldest.delete();
		}
	}
}
