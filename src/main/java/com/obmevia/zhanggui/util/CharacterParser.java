package com.obmevia.zhanggui.util;

import android.icu.text.Transliterator;

/** Chinese to pinyin, used as the sort key of contact names. */
public class CharacterParser {

	private static Transliterator toLatin;

	public CharacterParser() {
		synchronized (CharacterParser.class) {
			if (toLatin == null) {
				toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
			}
		}
	}

	/** Pinyin of every Chinese character without tones or spaces; "张三" gives "zhangsan". */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		return toLatin.transliterate(chs).replace(" ", "");
	}
}
