/*
 * An ImageView that shows a thumbnail for a URL. setImageUrl and setPictureImageUrl tag the view
 * with the URL and try the shared ImageCacheManager; on a miss they submit an ImageLoader that has
 * this view as its observer. When a loader reports back through update, its bitmap is cached. The
 * view is then refreshed on the handler's thread, but only if its tag still names that URL, so a
 * reused view never shows an image for a URL it has moved past.
 */
package com.obmevia.zhanggui.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.WeakHashMap;

/**
 * 可以加载图片并带缓存功能的ImageView
 */
public class ImageLoadThumbView extends ImageView implements Observer {
	/** 要显示图片的URL **/
	private String imageUrl;
	/** 缓存管理器 **/
	private ImageCacheManager cacheManager;
	/** 上下文对象 **/
	private Context context;
	/**
	 * Handler passed with the latest URL; update posts to it, so a non-null handler must be given
	 * before any loader completes.
	 */
	private Handler mHandler;
	/** URL that each submitted loader is fetching **/
	private final Map<Observable, String> loaderUrls = Collections
			.synchronizedMap(new WeakHashMap<Observable, String>());

	public ImageLoadThumbView(Context context) {
		super(context);

		this.context = context;

		this.init();
	}

	public ImageLoadThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		this.init();
	}

	public ImageLoadThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		this.init();
	}

	private void init() {
		// 获取图片缓存管理器的实例
		this.cacheManager = ImageCacheManager.getInstance(this.context);
	}

	/**
	 * 从缓存中读取URL对应的缩略图并显示，缓存中没有时提交异步加载任务
	 * 
	 * @param imageUrl
	 *            图片地址
	 * @param mHandler
	 *            异步线程返回处理Handler
	 */
	public void setImageUrl(String imageUrl, Handler mHandler) {

		if (null != imageUrl) {
			this.imageUrl = imageUrl;
			this.mHandler = mHandler;
			// 将当前的地址设置为图片对象的tag
			this.setTag(imageUrl);

			// 从cacheManager中获取bitmap
			Bitmap bitmap = cacheManager.getThumb(imageUrl);

			if (null != bitmap && null != this.getTag()
					&& this.getTag().equals(imageUrl)) {
				// 再次确认位图对象不为空并且url经过校验
				this.setImageBitmap(bitmap);
			} else {
				// 当缓存中获取不到时，提交异步加载任务
				// 1.获取http任务管理器的实例
				HttpTaskManager taskManager = HttpTaskManager.getInstance();
				// 2.创建异步图片加载任务
				ImageLoader loader = new ImageLoader(imageUrl, this);
				// Recorded before submit so that update can still find this loader's URL after
				// imageUrl has moved on to a newer request; the weak keys let the entry vanish
				// with the loader if it never reports.
				loaderUrls.put(loader, imageUrl);
				// 3.提交任务
				taskManager.submit(loader);
			}
		}
	}

	public void setPictureImageUrl(String imageUrl, Handler mHandler,
			int orientation) {
		if (null != imageUrl) {
			this.imageUrl = imageUrl;
			this.mHandler = mHandler;
			// 将当前的地址设置为图片对象的tag
			this.setTag(imageUrl);

			// 从cacheManager中获取bitmap
			Bitmap bitmap = cacheManager.getThumb(imageUrl);

			if (null != bitmap && null != this.getTag()
					&& this.getTag().equals(imageUrl)) {
				// 再次确认位图对象不为空并且url经过校验
				// 修改图片显示的方向
				if (orientation != 0) {
					Matrix m = new Matrix();
					m.postRotate(orientation);
					// Rotates a filtered copy by orientation degrees and leaves the cached bitmap
					// unrotated; a bitmap shown later through update gets no rotation.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), m, true);
				}
				this.setImageBitmap(bitmap);
			} else {
				// 当缓存中获取不到时，提交异步加载任务
				// 1.获取http任务管理器的实例
				HttpTaskManager taskManager = HttpTaskManager.getInstance();
				// 2.创建异步图片加载任务
				ImageLoader loader = new ImageLoader(imageUrl, this);
				loaderUrls.put(loader, imageUrl);

				// 3.提交任务
				taskManager.submit(loader);
			}
		}
	}

	/**
	 * 当此方法被ImageLoader中的notifyObservers方法被调用的时候执行
	 * 
	 * @param observable
	 *            触发调用的被观察对象
	 * @param data
	 *            当被观察项发送数据的时候通常都是图片对应的位图对象
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Falls back to the current imageUrl when the loader has no recorded URL.
		String url = loaderUrls.remove(observable);
		final String loadedUrl = null != url ? url : imageUrl;
		// 1.将bitmap添加 到缓存中
		cacheManager.put(loadedUrl, (Bitmap) data);

		// Detaches every observer so this loader can't notify again.
		observable.deleteObservers();
		// 异步线程中无法操作UI线程的UI对象的
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (loadedUrl.equals(getTag())) {
					// Shows the result of the thumbnail lookup for the URL, not the raw data that
					// was delivered.
					setImageBitmap(cacheManager.getThumb(loadedUrl));
				}
			}
		});
	}
}
