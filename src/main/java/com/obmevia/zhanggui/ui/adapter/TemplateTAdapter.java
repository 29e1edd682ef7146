/*
 * Binds groups and their child rows as SimpleExpandableListAdapter does. It then gives each child
 * an edit and a delete button that call back into the hosting TemplateActivity with that row's
 * values.
 */
package com.obmevia.zhanggui.ui.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;

import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.ui.TemplateActivity;

/**
 * 一个模板分类（组）及其短信模板（子项）；非预置的模板可修改、删除
 */
public class TemplateTAdapter extends SimpleExpandableListAdapter {
	private TemplateActivity activity;

	public TemplateTAdapter(Context context, List<Map<String, String>> groupData, int groupLayout, String[] groupFrom,
			int[] groupTo, List<List<Map<String, String>>> childData, int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
		// The context must be a TemplateActivity; any other context throws ClassCastException
		// here.
		activity = (TemplateActivity) context;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		final Map<String, String> t = (Map<String, String>) getChild(groupPosition, childPosition);
		// Rows whose "res" value is "1" hide both buttons; any other value, or none, shows them.
		// Visibility is set either way because a recycled view may still carry the previous row's
		// state.
		int visibility = "1".equals(t.get("res")) ? View.GONE : View.VISIBLE;
		view.findViewById(R.id.tv_edit).setVisibility(visibility);
		view.findViewById(R.id.tv_del).setVisibility(visibility);
		// Listeners are rebound on every call so that a reused view acts on its current row.
		view.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.EditTemplate(t.get("id"), t.get("item"));
			}
		});
		view.findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.DelTemplate(t.get("id"));
			}
		});
		return view;
	}
}
