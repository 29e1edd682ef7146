/*
 * Shows a dialog listing groups fetched from the URL in the "groups_uri" extra, marks the groups
 * chosen last time, and returns the checked groups to the caller. onCreate reads the previous
 * choice as four parallel lists, then initDatas requests the groups and builds the adapter from
 * the response. The OK button reads the adapter's sparse arrays, keyed by row position, and sends
 * them back as the same four parallel lists. Back returns RESULT_CANCELED. OK does nothing until a
 * response has built the adapter.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.GroupCouponChooseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseGroupActivity extends DialogActivity{
	private GroupCouponChooseAdapter adapterGroup;
	private ListView lv_group;
	private ArrayList<Map<String, String>> mListGroup = new ArrayList<Map<String, String>>();
	private ArrayList<String> currentGroupIds = new ArrayList<String>();
	private String groups_uri = "";
	private ArrayList<String> groupLastIds = new ArrayList<String>();
	private ArrayList<String> groupLastNames = new ArrayList<String>();
	private ArrayList<String> groupLastCounts = new ArrayList<String>();
	/**
	 * Row positions of the previously checked groups; index i here pairs with index i of
	 * groupLastIds, groupLastNames and groupLastCounts.
	 */
	private ArrayList<Integer> groupLastCheckIds = new ArrayList<Integer>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_group_activity_view);
		lv_group = (ListView)findViewById(R.id.lv_group);
        groups_uri = getIntent().getStringExtra("groups_uri");
        // Only groupLastCheckIds is null-checked later, and the other three lists are read at its
        // indexes, so they must be at least as long.
        groupLastIds = getIntent().getStringArrayListExtra("groupIds");
        groupLastNames = getIntent().getStringArrayListExtra("groupNames");
        groupLastCounts = getIntent().getStringArrayListExtra("groupCounts");
        groupLastCheckIds = getIntent().getIntegerArrayListExtra("groupCheckIds");
		initViews();
		initDatas();
	}

	private void initViews() {
	    //返回
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent data = new Intent();
				// The result intent carries no group extras, so the caller gets no selection on
				// cancel.
				setResult(RESULT_CANCELED, data);
				finish();
			}
		});
		
		//确定选择分组
		TextView tv_ok = (TextView)findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ArrayList<Integer> groupCheckIds = new ArrayList<Integer>();
				ArrayList<String> groupIds = new ArrayList<String>();
				ArrayList<String> groupNames = new ArrayList<String>();
				ArrayList<String> groupCounts = new ArrayList<String>();
				
				// The adapter exists only after a successful response, so tapping OK before the
				// data arrives is ignored.
				if(adapterGroup == null){
					return;
				}
				SparseArray<String> idS = adapterGroup.getmId();
				SparseArray<String> nameS = adapterGroup.getmName();
				SparseArray<String> countS = adapterGroup.getmCount();
				if(idS.size() == 0){
					Toast.makeText(ChooseGroupActivity.this, "请至少选择一个分组!", Toast.LENGTH_SHORT).show();
				}else{
					// SparseArray keys come out in ascending order, so if rows 3 and 1 are
					// checked, groupCheckIds becomes [1, 3], with ids, names and counts at the
					// matching indexes.
					for(int i = 0; i < idS.size(); i++){
						int key = idS.keyAt(i);
						groupCheckIds.add(i, key);
						groupIds.add(i, idS.get(key));
						groupNames.add(i, nameS.get(key));
						groupCounts.add(i, countS.get(key));
					}
					Intent data = new Intent();
					data.putIntegerArrayListExtra("groupCheckIds", groupCheckIds);
					data.putStringArrayListExtra("groupIds", groupIds);
					data.putStringArrayListExtra("groupNames", groupNames);
					data.putStringArrayListExtra("groupCounts", groupCounts);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		
	}
	
	private void initDatas(){
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		String url = groups_uri;
		LoadDatahandler loadDatahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String response, String message) {
				String data = response;
				try {
					// Clearing first means a repeated onSuccess rebuilds the list instead of
					// appending duplicates.
					mListGroup.clear();
					JSONObject jsonData = new JSONObject(data);
					JSONObject jsonMember = (JSONObject) jsonData.get("data");
					JSONArray jsonGroupsArray = jsonMember.getJSONArray("groups");
					for (int i = 0; i < jsonGroupsArray.length(); i++) {
						JSONObject json = (JSONObject) jsonGroupsArray.get(i);
						// Groups whose id is in currentGroupIds are left out of the list.
						if(!currentGroupIds.contains(json.get("id").toString())){
							Map<String, String> group = new HashMap<String, String>();
							group.put("id", json.get("id").toString());
							group.put("name", json.get("name").toString());
							// The count gets the "人" suffix, so a count of 12 shows as "12人"; this
							// suffixed text is also what OK returns in groupCounts.
							group.put("count", json.get("count").toString() + "人");
							group.put("uri", json.get("uri").toString());
							mListGroup.add(group);
						}
					}
					
					// from and to pair by position: name, count, uri and id go to the four
					// matching text views.
					String[] from = new String[] { "name", "count", "uri", "id"};
					int[] to = new int[] { R.id.tv_user_group_name, R.id.tv_user_group_no, R.id.tv_user_group_uri, R.id.tv_user_group_id};
					SparseArray<String> mLastId = new SparseArray<String>();
					SparseArray<String> mLadtName = new SparseArray<String>();
					SparseArray<String> mLastCount = new SparseArray<String>();
					// Rebuilds the previous choice keyed by row position, the same form that OK
					// later reads back from the adapter.
					if(groupLastCheckIds != null){
						for(int i = 0; i < groupLastCheckIds.size(); i++){
							mLastId.put(groupLastCheckIds.get(i), groupLastIds.get(i));
							mLadtName.put(groupLastCheckIds.get(i), groupLastNames.get(i));
							mLastCount.put(groupLastCheckIds.get(i), groupLastCounts.get(i));
						}
					}

					adapterGroup = new GroupCouponChooseAdapter(ChooseGroupActivity.this, mListGroup, R.layout.user_group_choose_item, from, to, mLastId, mLadtName, mLastCount);
					lv_group.setAdapter(adapterGroup);
				} catch (Exception e) {
					// A missing key or wrong JSON type lands here, and the list gets no new
					// adapter.
					Toast.makeText(ChooseGroupActivity.this, "用户信息解析错误:" + e.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				// Failures go only to the base handler; this screen shows nothing extra.
				super.onFailure(error, message);
			}
		};
		mRequstClient.get(url, new LoadCacheResponsehandler(loadDatahandler));
	}

}
