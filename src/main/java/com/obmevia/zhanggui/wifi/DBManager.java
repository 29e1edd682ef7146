/*
 * Holds one writable SQLite connection, opened through DBHelper in the constructor and kept until
 * closeDB, for the wifiInfo table. Records are written in bulk inside a single transaction, read
 * back all at once as WifiInfo objects, or all deleted.
 */
package com.obmevia.zhanggui.wifi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		// 以下将调用DBHelper的getWritableDatabase（）方法，创建或打开一个可写的数据库；
		db = helper.getWritableDatabase();
	}

	/**
	 * add wifi infos
	 * 
	 * @param asList
	 */
	public void insertData(List<WifiInfo> asList) {
		// 采用事务处理，确保数据完整性
		db.beginTransaction(); // 开始事务
		try {
			for (WifiInfo st : asList) {
				// The null lets SQLite assign the id. Because no column names are listed, the five
				// values bind in the table's column order, so any change to the schema must keep
				// that order.
				db.execSQL(
						"INSERT INTO wifiInfo VALUES(null, ?, ?, ? ,?, ?)",
						new Object[] { st.getSsid(), st.getBssid(),
								st.getSecure(), st.getPassword(),st.getIs_new() });
			}
			// If any insert throws, this line is skipped and endTransaction rolls the whole batch
			// back, so none of the list is stored.
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * query all wifi infos, return list
	 * 
	 * @return List<WifiInfo>
	 */
	public List<WifiInfo> queryData() {
		ArrayList<WifiInfo> wifiinfo_ = new ArrayList<WifiInfo>();
		Cursor c = queryTheCursor();
		// Columns are looked up by name, so the SELECT * column order does not matter here. An
		// empty table yields an empty list.
		while (c.moveToNext()) {
			WifiInfo wifiinfo = new WifiInfo();
			wifiinfo.setBssid(c.getString(c.getColumnIndex("bssid")));
			wifiinfo.setSsid(c.getString(c.getColumnIndex("ssid")));
			wifiinfo.setSecure(c.getString(c.getColumnIndex("secure")));
			wifiinfo.setPassword(c.getString(c.getColumnIndex("password")));
			wifiinfo.setIs_new(c.getString(c.getColumnIndex("is_new")));
			wifiinfo_.add(wifiinfo);
		}
		// Closed here, because queryTheCursor leaves that duty with its caller.
		c.close();
		return wifiinfo_;
	}
	/**
	 * delete all wifi infos
	 */
	public void deleteData() {
		db.delete("wifiInfo", null, null);
	}
	
	/**
	 * query all wifi infos, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		Cursor c = db.rawQuery("SELECT * FROM wifiInfo", null);
		return c;
	}

	/**
	 * close database
	 */
	public void closeDB() {
		db.close();
	}
}
