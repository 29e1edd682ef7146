/*
 * Shared base for the coupon edit screens. After a subclass sets its layout, onCreate finds the
 * cancel, save and title views, picks a title from the kind extra, and routes the two clicks to
 * initCancel and initSave, which subclasses override. showKeyboard focuses a field and opens the
 * soft keyboard for it.
 */
package com.obmevia.zhanggui.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.ui.base.ActivityBase;

public class MakeCouponEditBaseActivity extends ActivityBase {
	
	protected TextView cancelCouponTextView;
	protected TextView saveCounponTextView;
	protected TextView titleCounponTextView;
	protected int kind;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        
        cancelCouponTextView = (TextView)this.findViewById(R.id.cancelCouponTextView);
        saveCounponTextView = (TextView)this.findViewById(R.id.saveCounponTextView);
        titleCounponTextView = (TextView)this.findViewById(R.id.titleCounponTextView);
        
        // kind defaults to 0 when the extra is absent. A value that matches none of the cases
        // leaves the title text as the layout set it.
        kind = getIntent().getIntExtra("kind", 0);
        initTitle();
        initClicks();
        
	}
	
	private void initTitle(){
		switch (kind) {
		case AppConstant.KIND_PAIXU:
			titleCounponTextView.setText("长按拖动排序");
			break;
		case AppConstant.KIND_ADD_GUIZE:
			titleCounponTextView.setText("编辑使用规则");
			break;
		case AppConstant.KIND_ADD_COUPON_NAME:
			titleCounponTextView.setText("编辑优惠券名称");
			break;
		case AppConstant.KIND_EFFECTIVE_DATE:
			titleCounponTextView.setText("编辑有效期");
			break;
		case AppConstant.KIND_USE_DATE:
			titleCounponTextView.setText("编辑使用时间");
			break;
		default:
			break;
		}
	}
	
	private void initClicks(){
		cancelCouponTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initCancel();
			}
		});
		
		saveCounponTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initSave();
			}
		});
		
		
	}
	
	/**
	 * Empty by default, so a subclass that does not override it does nothing on cancel, and the
	 * same holds for save.
	 */
	protected void initCancel(){
		
	}
	
	protected void initSave(){
		
	}

	/**
	 * A null field is ignored. The field is made focusable first, because requestFocus has no
	 * effect on a view that cannot take focus.
	 */
	public void showKeyboard(EditText editText) {
		if (editText != null) {

			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			InputMethodManager inputManager =
					(InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(editText, 0);
		}
	}

}
