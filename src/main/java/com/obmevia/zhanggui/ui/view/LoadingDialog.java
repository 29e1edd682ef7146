/*
 * A progress dialog whose setTitile sets the message text rather than the dialog title.
 */
package com.obmevia.zhanggui.ui.view;

import android.content.Context;

import com.obmevia.zhanggui.ui.dialog.MyProgressDialog;

/**
 * 带提示文字的加载对话框
 */
public class LoadingDialog extends MyProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	public void setTitile(String title) {
		setMessage(title);
	}
}
