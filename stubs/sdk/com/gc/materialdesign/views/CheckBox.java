// Stand-in for the material-design library's check box: a framework check box that reports each change to an OnCheckListener.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CheckBox extends android.widget.CheckBox {

	public interface OnCheckListener {
		void onCheck(boolean check);
	}

	private OnCheckListener onCheckListener;

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (onCheckListener != null) {
					onCheckListener.onCheck(isChecked);
				}
			}
		});
	}

	public void setOncheckListener(OnCheckListener l) {
		onCheckListener = l;
	}
}
