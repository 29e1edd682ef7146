package com.obmevia.zhanggui.ui;

import android.os.Bundle;

/**
 * Stand-in for the camera scan screen: a camera is a device that this build does not drive, so the
 * screen only opens, says so, and closes with its back button.
 */
public class CaptureActivity extends SimplePageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageTitle(getString(R.string.capture_title));
		addText(getString(R.string.capture_no_camera));
	}
}
