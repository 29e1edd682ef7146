/*
 * Passes the address and observer straight to ImageLoader and adds no behaviour of its own.
 */
package com.obmevia.zhanggui.ui.view;

import java.util.Observer;

/**
 * 圆形头像的下载：下载同 ImageLoader，圆角由 ImageLoadView.toRoundBitmap 处理
 */
public class ImageLoaderCircle extends ImageLoader {

	public ImageLoaderCircle(String imageUrl, Observer observer) {
		super(imageUrl, observer);
	}
}
