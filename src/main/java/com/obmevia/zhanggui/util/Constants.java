package com.obmevia.zhanggui.util;

public class Constants {

	/** Colour resources of the SwipeRefreshLayout spinner. */
	public static final int[] colors = { android.R.color.holo_blue_bright,
			android.R.color.holo_green_light, android.R.color.holo_orange_light,
			android.R.color.holo_red_light };
}
