/*
 * Share panel with two WeChat targets. Tapping one calls the Umeng social service's postShare for
 * WEIXIN or WEIXIN_CIRCLE with the host activity. The panel is dismissed right after that call and
 * again when the share reports completion. Tapping anywhere else on the root view also dismisses
 * it.
 */
package com.obmevia.zhanggui.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.obmevia.zhanggui.ui.R;

public class CustomShareBoard extends PopupWindow implements View.OnClickListener{

	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Kept because postShare takes an Activity, while initView only needs a Context.
	 */
	private Activity mActivity;

	public CustomShareBoard(Activity activity) {
		super(activity);
		mActivity = activity;
		initView(activity);
	}

	private void initView(Context cxt) {
		View rootView = LayoutInflater.from(cxt).inflate(R.layout.custom_board, null);
		
		rootView.findViewById(R.id.wechat).setOnClickListener(this);
		rootView.findViewById(R.id.wechat_circle).setOnClickListener(this);
		
		setContentView(rootView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A background drawable lets the focusable popup be dismissed by outside touches and the
		// back key.
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		
		// The two share views consume their own clicks, so only taps on the rest of the root reach
		// this dismiss.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wechat_circle:
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.wechat:
			performShare(SHARE_MEDIA.WEIXIN);
			break;
		}
	}
	
	private void performShare(SHARE_MEDIA platform){
		mController.postShare(mActivity, platform,new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				dismiss();
			}
		});
		// The panel closes as soon as the share starts, without waiting for onComplete. The later
		// dismiss then finds it already closed.
		dismiss();
	}
	
}
