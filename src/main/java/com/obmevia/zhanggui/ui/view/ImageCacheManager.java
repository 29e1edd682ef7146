/*
 * Keeps decoded bitmaps in a process-wide two-level cache: an in-memory LRU sized from the app's
 * memory class, and a disk cache of 100 MB. A lookup checks memory first, then disk, then decodes
 * the key as a local file path with downsampling, and any result is written back into both levels.
 * Thumbnails use the same keys with a "_thumb" suffix, so they never overwrite full images.
 * getInstance must run before any other method, and remove and clear touch only the memory level.
 */
package com.obmevia.zhanggui.ui.view;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;

/** 图片缓存管理类 **/
public class ImageCacheManager {
	/** 内存缓存 **/
	private LruCache<String, Bitmap> memoryCaches;
	/** 磁盘缓存 **/
	private DiskLruCache diskCaches;
	/** 缓存大小 **/
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 100;
	/** 目录 **/
	private static final String DISK_CACHE_SUBDIR = "disk_cache";
	/** context **/
	private Context context;

	private ImageCacheManager() {
	}

	/** 构造 **/
	private ImageCacheManager(Context context) {
		if (null == memoryCaches) {
			final ActivityManager am = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE));
			final int memClass = am.getMemoryClass();
			// The memory budget in bytes is one third of the per-app heap class; a 48 MB class
			// gives 1024*1024*48/3 = 16777216 bytes.
			final int cacheSize = 1024 * 1024 * memClass / 3;
			Log.i("msg", "cacheSize  = " + cacheSize);
			memoryCaches = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Entries are weighed in bytes, so the LRU limit counts pixel memory rather
					// than entry count; a 100x100 ARGB_8888 bitmap weighs 400*100 = 40000.
					return value.getRowBytes() * value.getHeight();
				}
			};
			// 获取到缓存的目录地址
			File cacheDir = DiskLruCache.getDiskCacheDir(context,
					DISK_CACHE_SUBDIR);
			// 创建DiskLruCache实例，初始化缓存数据
			diskCaches = DiskLruCache.openCache(context, cacheDir,
					DISK_CACHE_SIZE);
		}
	}

	private static ImageCacheManager imageManager;

	/**
	 * Synchronized so that concurrent first calls build only one instance; only the first caller's
	 * context is used, and later contexts are ignored.
	 */
	public static synchronized ImageCacheManager getInstance(Context context) {
		if (null == imageManager) {
			imageManager = new ImageCacheManager(context);
		}
		return imageManager;
	}

	/**
	 * Both writes happen inside a Runnable handed to HttpTaskManager, so a get made right after
	 * put may not see the entry yet.
	 */
	public void put(final String imageUrl, final Bitmap bitmap) {
		// 在后台线程中添加到内存缓存和磁盘缓存
		HttpTaskManager.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				memoryCaches.put(imageUrl, bitmap);
				// The memory entry is always overwritten, but an existing disk entry for the URL
				// is kept as it is.
				if (!containsDiskLruKey(imageUrl)) {
					diskCaches.put(imageUrl, bitmap);
				}
			}
		});
	}

	public Bitmap get(String imageUrl) {
		// 先从内存缓存中获取
		Bitmap bitmap = memoryCaches.get(imageUrl);
		if (null == bitmap) {
			bitmap = null;
			// 不到再从磁盘缓存中获取
			try {
				// Any exception from the disk cache is swallowed and treated as a miss.
				bitmap = diskCaches.get(imageUrl);
			} catch (Exception e) {

			}

			if (null != bitmap) {
				// 添加到内存缓存
				memoryCaches.put(imageUrl, bitmap);
			} else {
				// 如果地缓存都不存在， 直接从文件里读取
				// 指定的文件路径读取
				final int REQ_WIDTH = 1200;
				final int REQ_HEIGHT = 1200;

				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				// With inJustDecodeBounds set, this call only fills outWidth and outHeight; if the
				// file can't be read, the final decode yields null and get returns null.
				BitmapFactory.decodeFile(imageUrl, options);
				final int W = options.outWidth;
				final int H = options.outHeight;

				Bitmap result = null;

				if (W > REQ_WIDTH || H > REQ_HEIGHT) {
					// Divides by the target on the side that overflows most; for 2400x1800,
					// 1200/2400=0.5 is below 1200/1800≈0.67, so radio=2400/1200=2 and
					// inSampleSize=ceil(2)*2=4.
					float radio = (float) REQ_WIDTH / W < (float) REQ_HEIGHT / H ? (float) W / REQ_WIDTH
							: (float) H / REQ_HEIGHT;
					options.inSampleSize = (int) Math.ceil(radio) * 2;

				}

				// 完成bitmap的解析
				options.inJustDecodeBounds = false;

				result = BitmapFactory.decodeFile(imageUrl, options);
				if (null != result) {
					diskCaches.put(imageUrl, result);
					memoryCaches.put(imageUrl, result);
					bitmap = result;
				}
			}
		}

		return bitmap;
	}

	public Bitmap getThumb(String imageUrl) {
		// 先从内存缓存中获取
		Bitmap bitmap = memoryCaches.get(imageUrl + "_thumb");

		if (null == bitmap) {
			// 不到再从磁盘缓存中获取
			bitmap = diskCaches.get(imageUrl + "_thumb");
			if (null != bitmap) {
				// 缓存小图片到内存
				memoryCaches.put(imageUrl + "_thumb", bitmap);
			} else {
				// 网络地址换成磁盘缓存中的文件路径
				String path = imageUrl;
				// A network URL can't be decoded directly, so it is swapped for the file path the
				// disk cache reports for it; the cache keys below still use the original URL.
				if (path.startsWith("http://") || path.startsWith("https://")) {
					path = getPath(imageUrl);
				}
				// 如果地缓存都不存在， 直接从文件里读取
				// 指定的文件路径读取
				final int REQ_WIDTH = 200;
				final int REQ_HEIGHT = 200;

				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(path, options);
				final int W = options.outWidth;
				final int H = options.outHeight;

				Bitmap result = null;

				// Sampling applies only when both sides exceed 200; for 800x400, 200/800=0.25 is
				// not above 200/400=0.5, so radio=400/200=2 and inSampleSize=2.
				if (W > REQ_WIDTH && H > REQ_HEIGHT) {
					float radio = (float) REQ_WIDTH / W > (float) REQ_HEIGHT / H ? (float) W / REQ_WIDTH
							: (float) H / REQ_HEIGHT;
					options.inSampleSize = (int) Math.ceil(radio);

				}

				// 完成bitmap的解析
				options.inJustDecodeBounds = false;

				result = BitmapFactory.decodeFile(path, options);
				if (null != result) {
					diskCaches.put(imageUrl + "_thumb", result);
					memoryCaches.put(imageUrl + "_thumb", result);
					bitmap = result;
				}
			}
		}

		return bitmap;
	}

	public String getPath(String imageUrl) {
		return diskCaches.getPath(imageUrl);
	}

	/**
	 * Drops only the memory entry; the disk copy stays, so a later get restores it.
	 */
	public void remove(String md5Key) {
		memoryCaches.remove(md5Key);
	}

	/**
	 * Evicts every memory entry and leaves the disk cache untouched.
	 */
	public void clear() {
		memoryCaches.evictAll();
	}

	public boolean containsDiskLruKey(String url) {
		return diskCaches.containsKey(url);
	}
}
