/*
 * Orders strings by String.compareTo, that is by UTF-16 code units; a null lhs throws.
 */
package com.obmevia.zhanggui.util;

import java.util.Comparator;

/**
 * 排序使用
 */
public class StringCompartor implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		return lhs.compareTo(rhs);
	}

}
