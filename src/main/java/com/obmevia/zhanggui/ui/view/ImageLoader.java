package com.obmevia.zhanggui.ui.view;

import java.util.Observable;
import java.util.Observer;

/**
 * Description: 图片加载任务，加载结果通知给观察者
 */
public class ImageLoader extends Observable implements Runnable {

	/** 图片的Url **/
	private String imageUrl;

	/** 私有的无参构造函数 **/
	private ImageLoader() {

	}

	/**
	 * 有参构造
	 * 
	 * @param imageUrl
	 *            图片地址
	 * @param observer
	 *            观察者
	 */
	public ImageLoader(String imageUrl, Observer observer) {
		// The observer is bound at construction, so each loader reports only to the view that
		// created it.
		this.addObserver(observer);
		this.imageUrl = imageUrl;
	}



	@Override
	public void run() {
	}
}
