/*
 * Copies the display's pixel width and height from the context's metrics once, in the constructor;
 * later rotation or resizing does not change them.
 */
package com.obmevia.zhanggui.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Display size in pixels, read once when built. */
public class Screen {

	private int width;
	private int height;

	public Screen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
