/*
 * A plain SimpleAdapter: each map's values under the keys in from are bound to the views whose ids
 * are in to.
 */
package com.obmevia.zhanggui.ui.adapter;

import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.widget.SimpleAdapter;

/**
 * 店铺信息的键值列表
 */
public class ActionInfoAdapter extends SimpleAdapter {

	public ActionInfoAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
