/*
 * Opening wifi.db runs onCreate once for a fresh file, and onUpgrade when the stored version is
 * below DATABASE_VERSION.
 */
package com.obmevia.zhanggui.wifi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens wifi.db with the table DBManager uses; the column order matches its INSERT.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "wifi.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS wifiInfo"
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, bssid TEXT, secure TEXT, password TEXT, is_new TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading keeps no rows: every stored network, password included, is dropped and the
		// table is rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS wifiInfo");
		onCreate(db);
	}
}
