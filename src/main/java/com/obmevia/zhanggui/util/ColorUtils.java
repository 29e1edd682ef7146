package com.obmevia.zhanggui.util;

/** The app's palette as ARGB ints. */
public class ColorUtils {

	public static int getCommonBlue() {
		return 0xff1e90e6;
	}

	public static int getBlue() {
		return 0xff3ba7f0;
	}

	public static int getRed() {
		return 0xffeb4c4c;
	}

	public static int getWhite() {
		return 0xffffffff;
	}

	public static int getTransparent() {
		return 0x00000000;
	}

	/** Text of actions that are off, on a coloured bar. */
	public static int getSTransparent() {
		return 0x70ffffff;
	}

	/** Dim background behind popups. */
	public static int getpopWindowBg() {
		return 0x55000000;
	}

	public static int getDetailBack() {
		return 0xfff2f2f2;
	}

	/** Disabled text. */
	public static int getTextGrey() {
		return 0xffbbbbbb;
	}

	/** Enabled text (black). */
	public static int getBlace() {
		return 0xff333333;
	}

	public static int getCommonGray() {
		return 0xff999999;
	}

	public static int getPopBaGray() {
		return 0xffdddddd;
	}

	public static int getGrey() {
		return 0xffcccccc;
	}

	public static int getSmsGray() {
		return 0xff666666;
	}

	/** Selected row. */
	public static int getSelect() {
		return 0xffe3f1fc;
	}

	public static int getSelectGrey() {
		return 0xffeeeeee;
	}

	public static int getpopYellow() {
		return 0xffffb400;
	}
}
