/*
 * A SimpleAdapter with no extra behaviour, binding each map's from keys to the views named in to.
 */
package com.obmevia.zhanggui.ui.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.widget.SimpleAdapter;

/**
 * 短信模板分类列表
 */
public class TemplateGroupAdapter extends SimpleAdapter {

	public TemplateGroupAdapter(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
