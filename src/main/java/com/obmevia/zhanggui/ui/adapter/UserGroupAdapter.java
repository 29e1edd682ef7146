/*
 * A SimpleAdapter over a list it keeps a reference to, so new rows are copied into that same list.
 */
package com.obmevia.zhanggui.ui.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.widget.SimpleAdapter;

/**
 * 群组成员列表
 */
public class UserGroupAdapter extends SimpleAdapter {
	private final List<Map<String, Object>> listdata;

	public UserGroupAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.listdata = data;
	}

	/** 换成新的数据；调用者随后自己调用 notifyDataSetChanged() */
	public void setListdata(List<Map<String, Object>> list) {
		// Passing the held list itself is skipped, because clearing it first would leave it empty.
		if (list != listdata) {
			listdata.clear();
			listdata.addAll(list);
		}
	}
}
