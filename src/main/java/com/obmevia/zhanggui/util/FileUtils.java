package com.obmevia.zhanggui.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Small text caches in the app's private files dir, one file per name. */
public class FileUtils {

	private static final String ALIAS_FILE = "alias";

	/** The cached JSON object, or null when there is none or it does not parse. */
	public static JSONObject getFileTxt(String name, Context context) {
		String text = read(name, context);
		if (text == null || text.isEmpty()) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean saveFileTxt(String name, JSONObject json, Context context) {
		return write(name, json.toString(), context);
	}

	/** The cached home page body, or null. */
	public static String getHomepageData(String key, Context context) {
		return read(key, context);
	}

	public static void saveHomepageData(String key, String body, Context context) {
		write(key, body, context);
	}

	/** The stored push alias, or null when none is stored. */
	public static String getAliasTxt(Context context) {
		return read(ALIAS_FILE, context);
	}

	public static boolean saveAliasTxt(String alias, Context context) {
		return write(ALIAS_FILE, alias, context);
	}

	private static String read(String name, Context context) {
		File file = new File(context.getFilesDir(), name);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static boolean write(String name, String text, Context context) {
		try {
			FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name));
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
