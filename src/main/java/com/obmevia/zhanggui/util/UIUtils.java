package com.obmevia.zhanggui.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.HashMap;

public class UIUtils {

	/**
	 * Phone number to contact name, from the phone's contacts. Numbers keep only their digits
	 * and lose a leading 86, so they match the members' phone_no. Empty when unreadable.
	 */
	public static HashMap<String, String> getContracts(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(0);
				if (number == null) {
					continue;
				}
				number = number.replaceAll("\\D", "");
				if (number.length() == 13 && number.startsWith("86")) {
					number = number.substring(2);
				}
				if (number.length() > 0) {
					map.put(number, cursor.getString(1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/** Focuses the field and opens the keyboard a moment later, once its popup is up. */
	public static void callSoftInput(final EditText editText) {
		focus(editText);
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				show(editText);
			}
		}, 200);
	}

	/** Focuses the field and opens the keyboard on the next frame. */
	public static void showSoftInput(final EditText editText) {
		focus(editText);
		editText.post(new Runnable() {
			@Override
			public void run() {
				show(editText);
			}
		});
	}

	private static void focus(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}

	private static void show(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
