/*
 * Builds progress dialogs with a custom style and layout, a window at 30% opacity over a 30%
 * background dim, centred on screen; createProgrssDialog is the only way to get one because the
 * constructor is private.
 */
package com.obmevia.zhanggui.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.obmevia.zhanggui.ui.R;

public class LProgrssDialog extends Dialog{
	
	private static LProgrssDialog m_progrssDialog = null;
	
	private LProgrssDialog(Context context) {
		super(context,R.style.SF_pressDialogCustom);
	}
	
	/**
	 * Every call builds a new dialog held only by the caller; earlier dialogs are not
	 * dismissed here.
	 */
	public static LProgrssDialog createProgrssDialog(Context context)
	{
		final LProgrssDialog m_progrssDialog = new LProgrssDialog(context);
		m_progrssDialog.setContentView(R.layout.custom_progress_dialog1);
		WindowManager.LayoutParams lp = m_progrssDialog.getWindow().getAttributes();
		// alpha sets the opacity of the dialog window itself, and dimAmount sets how much the
		// screen behind it darkens.
		lp.alpha = 0.3f;
		lp.dimAmount = 0.3f;
		m_progrssDialog.getWindow().setAttributes(lp);

		m_progrssDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		
		return m_progrssDialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (null == m_progrssDialog)
		{
			return;
		}
	}
		
}
