/*
 * Holds one photo's path, size, GPS position, time in seconds, orientation and selection flag. The
 * constructors that take a Context turn a media-store content URI into a file path. Depending on
 * getThumb, they either write a downscaled JPEG copy into the thumb cache and point path at it, or
 * only read the image bounds. The path constructor reads EXIF time and coordinates first, and the
 * copy constructor takes them from the source object. Both fall back to the file's modification
 * time when time is still 0, and any exception is printed, leaving the remaining fields at their
 * current values.
 */
package com.obmevia.zhanggui.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import java.io.File;

public class PhotoInfo {

	private String path = null;
	private int width = 0;
	private int height = 0;
	private int orientation = 0;
	private double lat = 0;
	private double lng = 0;
	private long time = 0;
	/**
	 * Limits for thumbnails in getThumbPro and getThumb; as floats, the divisions by pixel sizes
	 * give fractional scale factors.
	 */
	private float MAX_WIDTH = 1200;
	private float MAX_HEIGHT = 1200;
	private boolean checked = false;
	/**
	 * Needed by the thumbnail methods to find the cache folder; the no-argument constructor leaves
	 * it null and never reaches them.
	 */
	private Context context;

	public PhotoInfo() {

	}

	/**
	 * Copies path, size, coordinates and time from info without reading EXIF. The width and height
	 * are then replaced by decoding the file.
	 */
	public PhotoInfo(Context context, PhotoInfo info, boolean getThumb) {
		this.context = context;
		this.path = info.getPath();
		this.width = info.getWidth();
		this.height = info.getHeight();
		this.lat = info.getLat();
		this.lng = info.getLng();
		this.time = info.getTime();
		Uri uri = Uri.parse(path);
		if (ImageUtils.isLocalURI(uri.toString())) {
			path = uriToPath(context, uri);
		}
		try {
			// Kept because getThumbPro reassigns path to the thumbnail file.
			String srcPath = path;
			if (getThumb) {
				getThumbPro();
			} else {
				getWidthHeightInfo();
			}
			// When getThumb is true, path already names the new thumbnail here, so this fallback
			// reads the original file's modification time instead.
			if (0 == time) {
				File file = new File(srcPath);
				time = file.lastModified() / 1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty path leaves every field at its default. getExif runs first, while the field still
	 * names the source file, because getThumbPro repoints it to the thumbnail.
	 */
	public PhotoInfo(Context context, String path, boolean getThumb) {
		this.context = context;
		if (!TextUtils.isEmpty(path)) {
			Uri uri = Uri.parse(path);
			if (ImageUtils.isLocalURI(uri.toString())) {
				path = uriToPath(context, uri);
			}
			this.path = path;
			try {
				getExif();
				if (getThumb) {
					getThumbPro();
				} else {
					getWidthHeightInfo();
				}
				// Here path is the parameter, not the field, so the fallback reads the source file
				// even after getThumbPro changed the field.
				if (0 == time) {
					File file = new File(path);
					time = file.lastModified() / 1000;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public boolean getChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	/**
	 * Fills time, lat and lng from EXIF; a null DATETIME reaches the converter as the text "null".
	 * South latitudes and west longitudes are negated. An exception keeps whatever was already
	 * assigned.
	 */
	private void getExif() {
		try {
			ExifInterface exif = new ExifInterface(path);
			// 拍摄时间
			String exifTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
			// 纬度
			String exifLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			// 经度
			String exifLongitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			time = StringUtils.convertYYMMDDHHMMSStoSeconds(String.valueOf(exifTime));
			lat = PhotoInfo.getLatlngFromStr(exifLatitude);
			lng = PhotoInfo.getLatlngFromStr(exifLongitude);
			if ("S".equals(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))) {
				lat = -lat;
			}
			if ("W".equals(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))) {
				lng = -lng;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes only the bounds, so no pixel memory is allocated.
	 */
	private void getWidthHeightInfo() {
		BitmapFactory.Options option = new Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option);
		width = option.outWidth;
		height = option.outHeight;
	}

	/**
	 * Example: a 4000x3000 image gives wScale 0.3 and hScale 0.4. Width limits, so scale is
	 * 4000/1200 ≈ 3.33 and inSampleSize becomes 3. Images under 1200 on both sides decode at full
	 * size.
	 */
	private void getThumbPro() {

		String tempthumbfileurl = ImageUtils.getAvailableCacheThumbDir(context)
				+ File.separator + System.currentTimeMillis() + ".jpg";
		float scale = 1;
		BitmapFactory.Options option = new Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option);
		int originImgWidth = option.outWidth;
		int originImgHeight = option.outHeight;

		if (originImgWidth < MAX_WIDTH && originImgHeight < MAX_HEIGHT) {
			width = originImgWidth;
			height = originImgHeight;

		} else {
			float wScale = MAX_WIDTH / originImgWidth;
			float hScale = MAX_HEIGHT / originImgHeight;
			if (wScale < hScale) {
				scale = originImgWidth / MAX_WIDTH;

			} else {
				scale = originImgHeight / MAX_HEIGHT;
			}
			// The cast truncates, so a scale below 2 (an image up to 2399 pixels on the limiting
			// side) leaves inSampleSize at 1.
			option.inSampleSize = (int) scale;
		}
		option.inJustDecodeBounds = false;
		Bitmap thumbBitmap = BitmapFactory.decodeFile(path, option);

		// Width and height come from the bitmap actually decoded, not from the computed scale.
		width = thumbBitmap.getWidth();
		height = thumbBitmap.getHeight();

		// The bitmap is written and recycled before path is switched to the new file, named after
		// the current milliseconds.
		ImageUtils.compressImage(tempthumbfileurl, thumbBitmap);
		thumbBitmap.recycle();
		path = tempthumbfileurl;
	}

	/**
	 * Decodes the full image and, if either side reaches 1200, scales both axes by the smaller
	 * ratio. Example: 2400x1200 gives ratios 0.5 and 1, so both use 0.5 and the result is
	 * 1200x600. The output goes to the cache folder with a thumb_ prefix.
	 */
	private void getThumb() {
		Options options = new BitmapFactory.Options();
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		path = ImageUtils.getAvailableCacheDir(context) + File.separator
				+ "thumb_" + System.currentTimeMillis() + ".jpg";
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w < MAX_WIDTH && h < MAX_HEIGHT) {
			width = w;
			height = h;
			ImageUtils.compressImage(path, bitmap);
		} else {
			float px = MAX_WIDTH / w;
			float py = MAX_HEIGHT / h;
			if (MAX_WIDTH / w < MAX_HEIGHT / h) {
				px = MAX_WIDTH / w;
				py = MAX_WIDTH / w;
			} else {
				px = MAX_HEIGHT / h;
				py = MAX_HEIGHT / h;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(px, py);
			Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
					true);
			ImageUtils.compressImage(path, newbmp);
			width = newbmp.getWidth();
			height = newbmp.getHeight();
			newbmp.recycle();
		}
		bitmap.recycle();
	}

	/** 将EXIF中的度/分/秒经纬度字符串转为十进制度数 */
	private static double getLatlngFromStr(String latStr) {
		double d = 0;
		if (TextUtils.isEmpty(latStr)) {
		} else {
			String[] temp = latStr.split(",");
			if (temp.length <= 1) {
				d = Double.parseDouble(temp[0]);
			} else {
				double h = 0;
				String[] hour = temp[0].split("/");
				if (hour.length > 1) {
					h = Double.parseDouble(hour[0])
							/ Double.parseDouble(hour[1]);
				} else {
					h = Double.parseDouble(hour[0]);
				}
				double m = 0;
				String[] min = temp[1].split("/");
				if (min.length > 1) {
					m = Double.parseDouble(min[0])
							/ Double.parseDouble(min[1]);
				} else {
					m = Double.parseDouble(min[0]);
				}
				double s = 0;
				String[] sec = temp[2].split("/");
				if (sec.length > 1) {
					s = Double.parseDouble(sec[0])
							/ Double.parseDouble(sec[1]);
				} else {
					s = Double.parseDouble(sec[0]);
				}
				d = h + m / 60 + s / 3600;
			}
		}
		return d;
	}
	
	/**
	 * Queries only the DATA column. Returns null when the query yields no cursor or no row, and
	 * closes the cursor in every other case.
	 */
	private static String uriToPath(Context cx, Uri locUri) {
		String path = null;
		String[] filePathColumn = { MediaColumns.DATA };
		Cursor cursor = cx.getContentResolver().query(locUri,
				filePathColumn, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
			if (cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
		} finally {
			cursor.close();
		}
		return path;
	}

}
