package com.obmevia.zhanggui.ui;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 应用内网页：地址在 "uri"，标题（可选）在 "title"
 */
public class WebViewActivity extends AdWebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// AdWebViewActivity loads the address it finds under "mUri".
		getIntent().putExtra("mUri", getIntent().getStringExtra("uri"));
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			((TextView) findViewById(R.id.titleTextView)).setText(title);
		}
	}
}
