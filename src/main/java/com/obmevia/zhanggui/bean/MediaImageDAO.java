/*
 * Reads and writes rows of the device's external image store through a ContentResolver, mapping
 * between MediaStore image columns and MediaImageEntity objects. The insert and update methods
 * fill a ContentValues from an entity, while query walks a Cursor and builds one entity per row.
 * The batch insert calls the single insert once per element, so each entity is a separate provider
 * call. The Context passed to the constructor must stay usable for every later call.
 */
package com.obmevia.zhanggui.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 查询媒体信息对象
 */
public class MediaImageDAO {

	// DESC,ASC 分别表示降序，升序

	/**
	 * 
	 * 类 _ID:一般对应java 类中的ID字段 _DATA:一般对应java 类中的Image_Path字段
	 * _SIZE:一般对应java 类中的Image_SIZE字段 DISPLAY_NAME:
	 * 一般对应java 类中的Image_Name字段 TITLE:一般对应java 类中的Image_Title字段
	 * DATE_ADDED:时间 MIME_TYPE:图像类型 LATITUDE 与 LONGITUDE:经纬度
	 * 
	 */
	private String _id = MediaStore.Images.Media._ID;
	/**
	 * Each field holds the MediaStore column name used as a ContentValues key or as a Cursor
	 * column lookup below; changing one changes which column the methods touch.
	 */
	private String _data = MediaStore.Images.Media.DATA;
	private String _size = MediaStore.Images.Media.SIZE;
	private String _display_name = MediaStore.Images.Media.DISPLAY_NAME;
	private String mime_type = MediaStore.Images.Media.MIME_TYPE;
	private String title = MediaStore.Images.Media.TITLE;
	private String date_added = MediaStore.Images.Media.DATE_ADDED;
	private String date_modified = MediaStore.Images.Media.DATE_MODIFIED;
	private String description = MediaStore.Images.Media.DESCRIPTION;
	private String picasa_id = MediaStore.Images.Media.PICASA_ID;
	private String isprivate = MediaStore.Images.Media.IS_PRIVATE;
	private String latitude = MediaStore.Images.Media.LATITUDE;
	private String longitude = MediaStore.Images.Media.LONGITUDE;
	private String datetaken = MediaStore.Images.Media.DATE_TAKEN;
	private String orientation = MediaStore.Images.Media.ORIENTATION;
	private String mini_thumb_magic = MediaStore.Images.Media.MINI_THUMB_MAGIC;
	private String bucket_id = MediaStore.Images.Media.BUCKET_ID;
	private String bucket_display_name = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
	private String width = MediaStore.Images.Media.WIDTH;
	private String height = MediaStore.Images.Media.HEIGHT;
	private String group_id = "group_id";

	/**
	 * context
	 */
	private Context context;

	/**
	 * 
	 * 根据上下文获取构造函数
	 * 
	 * @param context
	 */
	public MediaImageDAO(Context context) {
		// The stored context supplies a fresh ContentResolver on each call, and this object keeps
		// a reference to it for as long as the object lives.
		this.context = context;
	}

	/**
	 * 插入一条数据
	 * 
	 * @param entity
	 */
	public void insert(MediaImageEntity entity) {
		// Copies nine entity values into ContentValues; unlike update, _id is not put, and no
		// size, name, MIME type or orientation is written.
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(this._data, entity.getData());
		values.put(this.title, entity.getTitle());
		values.put(this.date_added, entity.getDateAdded());
		values.put(this.date_modified, entity.getDateModified());
		values.put(this.datetaken, entity.getDateTaken());
		values.put(this.width, entity.getWidth());
		values.put(this.height, entity.getHeight());
		values.put(this.latitude, entity.getLatitude());
		values.put(this.longitude, entity.getLongitude());
		contentResolver.insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * 插入数据集合
	 * 
	 * @param entities
	 */
	public void insert(ArrayList<MediaImageEntity> entities) {
		// Inserts one entity at a time in list order; a null list throws NullPointerException at
		// iterator(), and an empty list makes no provider calls.
		Iterator<MediaImageEntity> iterator = entities.iterator();
		while (iterator.hasNext()) {
			MediaImageEntity entity = iterator.next();
			this.insert(entity);
		}
	}

	/**
	 * 更新方法
	 * 
	 * @param entity
	 * @param whereClause
	 * @param whereArgs
	 */
	public void update(MediaImageEntity entity, String whereClause,
			String[] whereArgs) {
		// Builds the same values as insert plus _id, then applies them to the rows of the external
		// image table that match whereClause and whereArgs.
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(this._id, entity.getId());
		values.put(this._data, entity.getData());
		values.put(this.title, entity.getTitle());
		values.put(this.date_added, entity.getDateAdded());
		values.put(this.date_modified, entity.getDateModified());
		values.put(this.datetaken, entity.getDateTaken());
		values.put(this.width, entity.getWidth());
		values.put(this.height, entity.getHeight());
		values.put(this.latitude, entity.getLatitude());
		values.put(this.longitude, entity.getLongitude());
		// 参数1为 选择的uri 参数2表示要改变的内容，参数3是查询符合的条件字段，参数4为查询符合条件的值
		contentResolver.update(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
				whereClause, whereArgs);
	}

	/**
	 * 查询方法
	 * 
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return 返回本地媒体数据集合
	 */
	public ArrayList<MediaImageEntity> query(String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// Passes projection, selection and sort order straight to the provider; a non-null
		// projection must include every column read below, since each value is looked up by name
		// through getColumnIndex.
		ContentResolver contentResolver = context.getContentResolver();
		// 按条件查询images数据
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				selection, selectionArgs, sortOrder);

		ArrayList<MediaImageEntity> entities = new ArrayList<MediaImageEntity>();
		// 验证cursor是否为空
		if (null == cursor) {
			// A null cursor yields an empty list rather than null, so callers can iterate the
			// result without a null check.
			return entities;
		}

		// 验证cursor的数量有多大，若是小于1，则直接返回空集合
		if (cursor.getCount() < 1) {
			// Closed here because this early return skips the close at the end.
			cursor.close();
			return entities;
		}
		// 若有数据则指向第一项
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
		}
		// do-while fits because the cursor already sits on the first row, and the loop ends when
		// moveToNext returns false after the last row; three matching rows give three entities in
		// sortOrder order.
		do {
			MediaImageEntity entity = new MediaImageEntity();
			entity.setId(cursor.getInt(cursor.getColumnIndex(this._id)));
			entity.setData(cursor.getString(cursor.getColumnIndex(this._data)));
			entity.setTitle(cursor.getString(cursor.getColumnIndex(this.title)));
			entity.setDateAdded(cursor.getLong(cursor
					.getColumnIndex(date_added)));
			entity.setDateModified(cursor.getLong(cursor
					.getColumnIndex(date_modified)));
			entity.setDateTaken(cursor.getLong(cursor
					.getColumnIndex(datetaken)));
			entity.setLatitude(cursor.getDouble(cursor
					.getColumnIndex(latitude)));
			entity.setLongitude(cursor.getDouble(cursor
					.getColumnIndex(longitude)));
			entity.setOrientation(cursor.getInt(cursor
					.getColumnIndex(orientation)));
			entity.setWidth(cursor.getInt(cursor.getColumnIndex(width)));
			entity.setHeight(cursor.getInt(cursor.getColumnIndex(height)));
			entities.add(entity);
		} while (cursor.moveToNext());
		cursor.close();
		return entities;
	}
}
