/*
 * Base activity for dialog-style screens that drops the title bar and offers initDialog to size,
 * centre and animate the window. For example, initDialog on a display 1080 pixels wide sets the
 * window width to 580.
 */
package com.obmevia.zhanggui.ui;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.obmevia.zhanggui.ui.base.ActivityBase;

public class DialogActivity extends ActivityBase 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 初始化dialog窗口
	 */
	protected void initDialog()
	{
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = d.getWidth() - 500;
        this.getWindow().setAttributes(p);       
        this.getWindow().setGravity(Gravity.CENTER);
        this.getWindow().setGravity(Gravity.CENTER);
        this.getWindow().setWindowAnimations(R.style.dialogstyle);
	}
}
