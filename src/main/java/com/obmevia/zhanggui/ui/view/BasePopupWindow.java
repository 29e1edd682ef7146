/*
 * Base for full-screen popups. initPopView sizes the window to its parent, makes it focusable and
 * closable by outside touch, and resizes it for the soft keyboard. setNumberLimit trims text typed
 * into an EditText.
 */
package com.obmevia.zhanggui.ui.view;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.obmevia.zhanggui.util.ColorUtils;

public class BasePopupWindow extends PopupWindow {
	protected boolean isNumChanged;

	protected int type = -1;
	protected int limit;
	protected int txtLenghLimit;

	public void setNumberLimit(String istr, int limit, EditText etInput,
			int txtLenghLimit) {
		String istrt = istr;
		// This is a reentrancy guard. If the caller invokes this from a TextWatcher, setText calls
		// back in, and the nested call does nothing while the flag is set.
		if (!isNumChanged) {
			isNumChanged = true;
			if (istrt.contains(".")) {
				String decimals = "";
				// The scan runs from the end, so the split is at the last dot. For example,
				// "12.3456" with limit 2 splits into "12" and "3456", and the text becomes
				// "12.34".
				for (int i = istrt.length() - 1; i >= 0; i--) {
					char c = istrt.charAt(i);
					if ('.' == c) {
						istrt = istrt.substring(0, i);
						decimals = istr.substring(i + 1);
						break;
					}
				}

				if (decimals.length() > limit) {
					istrt = istrt + "." + decimals.substring(0, limit);
					etInput.setText(istrt);
					// Moving the cursor to the end after setText lets typing continue after the
					// trimmed text.
					etInput.setSelection(etInput.length());
				}
			} else {
				// Without a dot, the whole string is capped at txtLenghLimit characters; "123456"
				// with limit 4 becomes "1234".
				if (istrt.length() > txtLenghLimit) {
					istrt = istrt.substring(0, txtLenghLimit);
					etInput.setText(istrt);
					etInput.setSelection(etInput.length());
				}
			}

			isNumChanged = false;
		}
	}

	protected void initPopView() {
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(ColorUtils.getpopWindowBg());
		this.setBackgroundDrawable(dw);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

}
