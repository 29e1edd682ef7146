/*
 * Adds nothing to SimpleAdapter; it binds each row map's values, keyed by from, to the matching
 * view ids in to.
 */
package com.obmevia.zhanggui.ui.adapter;

import java.util.ArrayList;
import java.util.Map;

import android.content.Context;
import android.widget.SimpleAdapter;

/**
 * 任务列表
 */
public class MoneyMissionsAdapter extends SimpleAdapter {

	public MoneyMissionsAdapter(Context context, ArrayList<Map<String, String>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
