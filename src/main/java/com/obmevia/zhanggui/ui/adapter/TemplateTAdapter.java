package com.obmevia.zhanggui.ui.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.widget.SimpleExpandableListAdapter;

/**
 * 一个模板分类（组）及其短信模板（子项）
 */
public class TemplateTAdapter extends SimpleExpandableListAdapter {

	public TemplateTAdapter(Context context, List<Map<String, String>> groupData, int groupLayout, String[] groupFrom,
			int[] groupTo, List<List<Map<String, String>>> childData, int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
	}
}
