/*
 * An ImageView that shows a URL's image, optionally cropped to a circle. setImageUrlCircle and
 * setImageUrlCircle1 tag the view, look the URL up in ImageCacheManager, and on a miss submit an
 * ImageLoaderCircle observed by this view. pendingLoader holds the one loader whose result is
 * still wanted, and update drops every other loader's result. Otherwise update caches the bitmap
 * and, on the handler's thread, runs setImageUrlCircle again if the tag still matches.
 * toRoundBitmap does the circular crop.
 */
package com.obmevia.zhanggui.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Observable;
import java.util.Observer;

/**
 * 可以加载图片并带缓存功能的ImageView
 */
public class ImageLoadView extends ImageView implements Observer {
	/** 要显示图片的URL **/
	private String imageUrl;
	/** 缓存管理器 **/
	private ImageCacheManager cacheManager;
	/** 上下文对象 **/
	private Context context;
	/**
	 * update posts through this handler, so it must be set before a loader finishes.
	 */
	private Handler mHandler;
	/** 当前等待结果的加载任务 **/
	private volatile Object pendingLoader;

	public ImageLoadView(Context context) {
		super(context);

		this.context = context;

		this.init();
	}

	public ImageLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Errors during setup are swallowed here, which leaves cacheManager null if init throws.
		try {
			this.context = context;
			this.init();
		} catch (Exception e) {
		}
	}

	public ImageLoadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		this.init();
	}

	private void init() {
		// 获取图片缓存管理器的实例
		this.cacheManager = ImageCacheManager.getInstance(this.context);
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
		// Discards the result of any loader replaced by a later request or cleared by a cache hit,
		// while still detaching its observers.
		if (observable != pendingLoader) {
			observable.deleteObservers();
			return;
		}
		// 1.将bitmap添加 到缓存中
		cacheManager.put(imageUrl, (Bitmap) data);

		observable.deleteObservers();
		// 异步线程中无法操作UI线程的UI对象的
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (imageUrl.equals(getTag())) {
					// Runs setImageUrlCircle again so the new bitmap goes through the same cache
					// lookup and circular crop as a cache hit.
					setImageUrlCircle(imageUrl,mHandler);
				}
			}
		});
	}
	
	public void setImageUrlCircle1(String imageUrl, Handler mHandler) {

		if (null != imageUrl) {
			// Cleared first so that update ignores any loader still running for an earlier URL.
			this.pendingLoader = null;
			this.imageUrl = imageUrl;
			this.mHandler = mHandler;
			// 将当前的地址设置为图片对象的tag
			this.setTag(imageUrl);

			// 从cacheManager中获取bitmap
			Bitmap bitmap = cacheManager.get(imageUrl);

			if (null != bitmap && null != this.getTag()
					&& this.getTag().equals(imageUrl)) {
				// 再次确认位图对象不为空并且url经过校验
				this.setImageBitmap(bitmap);
				
			} else {
				// 当缓存中获取不到时，提交异步加载任务
				// 1.获取http任务管理器的实例
				HttpTaskManager taskManager = HttpTaskManager.getInstance();
				// 2.创建异步图片加载任务
				ImageLoaderCircle loader = new ImageLoaderCircle(imageUrl, this);
				// Set before submit; otherwise a loader that finishes quickly could reach update
				// before it is recorded and be rejected.
				this.pendingLoader = loader;

				// 3.提交任务
				taskManager.submit(loader);
			}
		}
	}
	
	public void setImageUrlCircle(String imageUrl, Handler mHandler) {

		if (null != imageUrl) {
			this.pendingLoader = null;
			this.imageUrl = imageUrl;
			this.mHandler = mHandler;
			// 将当前的地址设置为图片对象的tag
			this.setTag(imageUrl);

			// 从cacheManager中获取bitmap
			Bitmap bitmap = cacheManager.get(imageUrl);

			if (null != bitmap && null != this.getTag()
					&& this.getTag().equals(imageUrl)) {
				// 再次确认位图对象不为空并且url经过校验
				
				bitmap = toRoundBitmap(bitmap);
				
				this.setImageBitmap(bitmap);
				
			} else {
				// 当缓存中获取不到时，提交异步加载任务
				// 1.获取http任务管理器的实例
				HttpTaskManager taskManager = HttpTaskManager.getInstance();
				// 2.创建异步图片加载任务
				ImageLoaderCircle loader = new ImageLoaderCircle(imageUrl, this);
				this.pendingLoader = loader;

				// 3.提交任务
				taskManager.submit(loader);
			}
		}
	}
	
	public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
        // Crops a centred square whose side is the shorter dimension; for 300x200, clip=50,
        // src=(50,0,250,200), dst=(0,0,200,200), and the output is 200x200 with radius 100.
        if (width <= height) {
            // This is integer division, so an odd width such as 201 gives a radius of 100.
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            // clip also uses integer division, so for 301x200 clip=50 and the 201-wide source
            // strip is scaled into the 200-wide destination.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
         
        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
         
        final int color = 0xff424242;
        final Paint paint = new Paint();
        Paint paint2 = new Paint();
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
        final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
        final RectF rectF = new RectF(dst);
 
        paint.setAntiAlias(true);
        
        // Starts fully transparent so pixels outside the circle stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        paint2.setColor(0xffffffff);
        
        paint2.setStyle(Paint.Style.STROKE);//空心效果
        paint2.setAntiAlias(true);//抗锯齿
        paint2.setStrokeWidth(1);
        
        // A rounded rect whose radius is half its side is a circle; this fill only serves as the
        // mask for the bitmap draw.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // Smooths the scaled bitmap draw below.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
                Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        // SRC_IN keeps bitmap pixels only where the circle was drawn and takes their alpha from
        // it, so the fill colour never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return output;
    }
}
