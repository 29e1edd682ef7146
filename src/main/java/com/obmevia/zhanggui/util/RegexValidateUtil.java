/*
 * Null-tolerant format checks of a mobile number and an email address, each against a precompiled
 * pattern.
 */
package com.obmevia.zhanggui.util;

import java.util.regex.Pattern;

public class RegexValidateUtil {

	private static final Pattern CELLPHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** Mainland mobile number: 11 digits starting 13 to 19. */
	public static boolean checkCellphone(String phone) {
		return phone != null && CELLPHONE.matcher(phone).matches();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
