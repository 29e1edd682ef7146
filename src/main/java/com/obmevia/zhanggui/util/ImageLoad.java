package com.obmevia.zhanggui.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shared loader for local paths and URLs, handed to Universal Image Loader (set up by
 * ZGApplication). Its configuration decides the thread count and queue order, so the
 * getInstance arguments are not used.
 */
public class ImageLoad {

	public enum Type {
		LIFO
	}

	private static ImageLoad mInstance;

	public static synchronized ImageLoad getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoad();
		}
		return mInstance;
	}

	/** A plain file path gets the file:// scheme UIL needs. */
	public void loadImage(String path, ImageView imageView) {
		String uri = path != null && path.startsWith("/") ? "file://" + path : path;
		ImageLoader.getInstance().displayImage(uri, imageView);
	}
}
