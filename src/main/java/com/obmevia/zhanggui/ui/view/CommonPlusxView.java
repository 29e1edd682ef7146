/*
 * Plus button that expands into sms and coupon actions plus a close button. Tapping plus reveals
 * the three views with an animation, and tapping close animates them back and restores the plus.
 * Clicks on sms and coupon go to the OnItemClickListener. The button that starts an animation is
 * made unclickable. The opposite button becomes clickable again only when the smsV animation ends,
 * so taps cannot overlap animations.
 */
package com.obmevia.zhanggui.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obmevia.zhanggui.ui.R;

public class CommonPlusxView extends RelativeLayout {
	/**
	 * Cached in initView for showToast.
	 */
	private Context context;
	/** 动画时间 单位 毫秒 */
	private static final long ANI_DURATION = 300;
	private ImageView plusV;
	private ImageView plus1V;
	private OnItemClickListener mListener;

	/**
	 * One listener serves all four child views; onClickItem tells them apart by id.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onClickItem(v);
		}
	};

	public CommonPlusxView(Context context) {
		super(context);
		initView();
	}

	public CommonPlusxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CommonPlusxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Every constructor ends here. It inflates the layout into this view and leaves it collapsed,
	 * with only the plus showing.
	 */
	private void initView() {
		context = getContext();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.common_plusx, this);
		plus1V = (ImageView) findViewById(R.id.plus1V);
		plusV = (ImageView) findViewById(R.id.plusV);
		// 初始隐藏展开项，只显示+号
		plusV.setVisibility(View.VISIBLE);
		findViewById(R.id.smsV).setVisibility(View.GONE);
		findViewById(R.id.couponV).setVisibility(View.GONE);
		plus1V.setVisibility(View.GONE);
		plusV.setOnClickListener(mOnClickListener);
		findViewById(R.id.smsV).setOnClickListener(mOnClickListener);
		findViewById(R.id.couponV).setOnClickListener(mOnClickListener);
		plus1V.setOnClickListener(mOnClickListener);
	}

	private void hides() {
		findViewById(R.id.smsV).setVisibility(View.GONE);
		findViewById(R.id.couponV).setVisibility(View.GONE);
		plus1V.setVisibility(View.GONE);
		plusV.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE keeps the plus occupying its layout space while hidden, unlike the GONE used for
	 * the other views in hides.
	 */
	private void shows() {
		findViewById(R.id.smsV).setVisibility(View.VISIBLE);
		findViewById(R.id.couponV).setVisibility(View.VISIBLE);
		plus1V.setVisibility(View.VISIBLE);
		plusV.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置点击监听
	 * 
	 * @param l
	 */
	public void setOnItemClickListener(OnItemClickListener l) {
		mListener = l;
	}

	/**
	 * 
	 * @param v
	 */
	@SuppressLint("NewApi")
	public void onClickItem(View v) {
		switch (v.getId()) {
		case R.id.plusV:
			// Blocks repeat taps until the expand animation's end callback re-enables the close
			// view.
			v.setClickable(false);
			onOutAnimaiton();
			break;
		case R.id.plus1V:
			v.setClickable(false);
			onInAnimaiton();
			break;
		case R.id.smsV:
			if (null != mListener) {
				mListener.onSmsVClick(v);
			}
			break;
		case R.id.couponV:
			if (null != mListener) {
				mListener.onCouponVClick(v);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 展开动画
	 */
	private void onOutAnimaiton() {
		Animation sms_ani_middle = AnimationUtils.loadAnimation(getContext(),
				R.anim.plus_middle_out);
		Animation coupon_ani_middle = AnimationUtils.loadAnimation(
				getContext(), R.anim.plus_middle_out);
		final View smsV = findViewById(R.id.smsV);
		final View couponV = findViewById(R.id.couponV);
		// Items are made visible before the animation starts so they are seen while animating in.
		// The end callback repeats this and unlocks the close view.
		shows();
		sms_ani_middle.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				shows();
				plus1V.setClickable(true);
			}
		});
		// Only the smsV animation carries a listener, and its end drives the state change for both
		// views.
		smsV.startAnimation(sms_ani_middle);
		couponV.startAnimation(coupon_ani_middle);
	}

	/**
	 * 收起动画
	 */
	private void onInAnimaiton() {
		Animation sms_ani_middle = AnimationUtils.loadAnimation(getContext(),
				R.anim.plus_middle_in);
		Animation coupon_ani_middle = AnimationUtils.loadAnimation(
				getContext(), R.anim.plus_middle_in);
		final View smsV = findViewById(R.id.smsV);
		final View couponV = findViewById(R.id.couponV);

		sms_ani_middle.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				hides();
				plusV.setClickable(true);
			}
		});
		// The collapse hides the views right after starting the animations. The end callback hides
		// them again and re-enables the plus.
		smsV.startAnimation(sms_ani_middle);
		couponV.startAnimation(coupon_ani_middle);
		hides();
	}

	/**
	 * 获取x可见性
	 * 
	 * @return
	 */
	public boolean getVisibile() {
		// True while expanded, because plus1V is VISIBLE only between shows() and hides().
		return View.VISIBLE == plus1V.getVisibility();
	}

	/**
	 * 关闭卡牌为+号
	 */
	public void close() {
		// Collapses immediately without animation and re-enables the plus, so it works even
		// mid-animation.
		hides();
		plusV.setClickable(true);
	}

	/**
	 * 关闭卡牌为“+”号动画
	 */
	public void closeAnimation() {
		// Same path as tapping the close view.
		plus1V.setClickable(false);
		onInAnimaiton();
	}

	public void show() {
		// Same path as tapping the plus.
		plusV.setClickable(false);
		onOutAnimaiton();
	}

	public interface OnItemClickListener {
		public void onSmsVClick(View v);

		public void onCouponVClick(View v);
	}
}
