package com.obmevia.zhanggui.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;

public class CropUtils {

	/**
	 * File path of a picked image: the path of a file:// Uri, else the DATA column of a
	 * content:// Uri (as PhotoInfo.uriToPath reads it). Null when nothing is found.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
