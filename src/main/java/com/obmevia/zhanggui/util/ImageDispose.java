package com.obmevia.zhanggui.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageDispose {

	/** JPEG bytes of the bitmap, for an upload body. */
	public static byte[] Bitmap2Bytes1(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}
}
