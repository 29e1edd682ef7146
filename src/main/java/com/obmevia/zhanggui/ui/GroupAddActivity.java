/*
 * Shows a full-screen popup that fetches the user's groups from the server, lets the user toggle
 * any of them, and sends the chosen group ids when OK is tapped. The page argument picks what is
 * sent: page 0 posts the selected ids in the query string to join member mId to them, and page 1
 * sends a JSON PATCH that pairs the selected ids with a list of members. A second popup creates a
 * new group by name, and on success the new group is put at the top of the same list. The shared
 * groupList links the list fetch, the item toggles, the OK handler and group creation. onCreate
 * must run before the popup is built, and subclasses set mId and join_in_groups and fill the empty
 * addGroupPop and getGroupData hooks.
 */
package com.obmevia.zhanggui.ui;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.bean.GroupChooseBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandlerNoRet;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.adapter.GroupChooseAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.util.UIUtils;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员添加基本界面
 */
public class GroupAddActivity extends ActivityBase {

	/**
	 * popGroupChoice is the group picker and addGroupPop is the new-group name dialog; both are
	 * rebuilt each time their init method runs.
	 */
	protected PopupWindow popGroupChoice, addGroupPop;

	/**
	 * This one list instance is handed to the adapter, so toggles and insertions made on it show
	 * up after notifyDataSetChanged.
	 */
	protected ArrayList<GroupChooseBean> groupList;

	protected GroupChooseAdapter groupChooseAdapter;

	protected RelativeLayout processRelativeLayout;

	protected TextView btnTextView;
	
	protected ImageView groupNonImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here because initGroupChoiceView and its callbacks clear and fill this list and
		// never create it.
		groupList = new ArrayList<GroupChooseBean>();
	}

	/**
	 * Member id used by addToUserGroups in the mid query parameter.
	 */
	protected String mId = "";

	/**
	 * Path appended to the base URL to list groups; if left null, the string concatenation puts
	 * the text "null" into the URL.
	 */
	protected String join_in_groups;

	/**
	 * 更新分组列表视图
	 * @param page 1,添加到其他分组
	 */
	protected void initGroupChoiceView(final int page, final ArrayList<CharSequence> members) {

		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.group_add_view, null);

		// The last argument false makes the popup unfocusable at first; setFocusable(true) below
		// changes that.
		popGroupChoice = new PopupWindow(viewPop, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
		popGroupChoice.setOutsideTouchable(true);
		popGroupChoice.setFocusable(true);
		// PopupWindow needs a background drawable for setOutsideTouchable to dismiss it on an
		// outside tap.
		popGroupChoice.setBackgroundDrawable(new BitmapDrawable());

		groupNonImageView = (ImageView) viewPop.findViewById(R.id.groupNonImageView);
		processRelativeLayout = (RelativeLayout) viewPop.findViewById(R.id.processRelativeLayout);
		ListView groupListView = (ListView) viewPop.findViewById(R.id.groupListView);
		ImageView iv_back = (ImageView) viewPop.findViewById(R.id.iv_back);
		ImageView imageView1 = (ImageView) viewPop.findViewById(R.id.imageView1);
		RelativeLayout addGroupRel = (RelativeLayout) viewPop.findViewById(R.id.addGroupRel);
		TextView titleTextView = (TextView) viewPop.findViewById(R.id.titleTextView);
		/**
		 * 确定提交按钮
		 */
		btnTextView = (TextView) viewPop.findViewById(R.id.btnTextView);

		imageView1.setVisibility(View.GONE);
		titleTextView.setText(getString(R.string.group_add));
		btnTextView.setVisibility(View.VISIBLE);
		btnTextView.setText(getString(R.string.common_ok));

		// Starts the async fetch. The adapter is set only once the fetch succeeds, so until then
		// the list has no rows.
		initGroupListview(groupListView);

		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes groupList directly, which works because the adapter is built
				// over that same list.
				GroupChooseBean groupChooseBean = groupList.get(position);

				boolean selected = groupChooseBean.getSelected();
				groupChooseBean.setSelected(!selected);
				groupChooseAdapter.setListdata(groupList);
				groupChooseAdapter.notifyDataSetChanged();
			}
		});

		btnTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// For example, with groups 3 and 7 selected on page 0, the loop builds "3,7," and
				// the trailing comma is cut, giving gids=3,7.
				switch (page) {
				case 0:
					String gIds = "";
					for (int i = 0; i < groupList.size(); i++) {

						GroupChooseBean groupChooseBean = groupList.get(i);
						if (groupChooseBean.getSelected()) {

							gIds = gIds + groupChooseBean.getId() + ",";
						}
					}
					// With nothing selected on page 0, a toast is shown and the early return keeps
					// the popup open.
					if (gIds.isEmpty()) {
						showToast(getString(R.string.group_add_choose));
						return;
					}

					gIds = gIds.substring(0, gIds.length() - 1);
					addToUserGroups(gIds);
					break;
				case 1:
					ArrayList<String> groups = new ArrayList<String>();
					for (int i = 0; i < groupList.size(); i++) {

						GroupChooseBean groupChooseBean = groupList.get(i);
						if (groupChooseBean.getSelected()) {
							groups.add(groupChooseBean.getId() + "");
						}
					}
					addToOtherGroups(groups,members);
					break;

				}

				// Reached after either case and for any other page value, because the switch has
				// no default branch that returns.
				popGroupChoice.dismiss();
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				popGroupChoice.dismiss();
			}
		});

		addGroupRel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The name dialog is built fresh, then handed to the addGroupPop hook, which is
				// where it is shown.
				initAddGroupPop();
				addGroupPop();
			}
		});

	}

	/**
	 * Empty hook, called right after the name dialog is built.
	 */
	protected void addGroupPop() {

	}

	private void initGroupListview(final ListView groupListView) {

		// The progress overlay stays up until one of the callbacks hides it.
		processRelativeLayout.setVisibility(View.VISIBLE);

		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(GroupAddActivity.this);
		String mUri = getBaseUrl(mRequstClient) + join_in_groups;
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String extra) {

				try {
					// Cleared first so a repeated fetch replaces the old rows and does not add to
					// them.
					groupList.clear();

					// Expects {"data":{"groups":[{name, detailURL, ID, numberOfMembers}]}}. A
					// missing key or a wrong type throws and goes to the catch below.
					JSONObject jsonData = new JSONObject(data);
					JSONObject jsonMember = (JSONObject) jsonData.get("data");
					JSONArray jsonGroupsArray = jsonMember.getJSONArray("groups");

					for (int index = 0; index < jsonGroupsArray.length(); index++) {
						JSONObject json = (JSONObject) jsonGroupsArray.get(index);
						GroupChooseBean groupChooseBean = new GroupChooseBean();
						groupChooseBean.setName(json.getString("name"));
						groupChooseBean.setDetailURL(json.getString("detailURL"));
						groupChooseBean.setId(json.getInt("ID"));
						groupChooseBean.setNumberOfMembers(json.getInt("numberOfMembers"));
                        groupChooseBean.setSelected(false);
						groupList.add(groupChooseBean);
					}

					// With an empty list, the placeholder image is shown and OK is disabled, so
					// there is nothing to submit.
					if (groupList.size() == 0) {
						groupNonImageView.setVisibility(View.VISIBLE);
						btnTextView.setEnabled(false);
					}else{
						groupNonImageView.setVisibility(View.GONE);
						btnTextView.setEnabled(true);						
					}
					groupChooseAdapter = new GroupChooseAdapter(GroupAddActivity.this, groupList);
					groupListView.setAdapter(groupChooseAdapter);

					processRelativeLayout.setVisibility(View.GONE);
				} catch (Exception e) {
					// Any parse or cast error hides the spinner and shows the exception message in
					// the toast.
					processRelativeLayout.setVisibility(View.GONE);
					showToast(getResources().getString(R.string.user_detail_fail, e.getMessage()));
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				processRelativeLayout.setVisibility(View.GONE);
				try {
					// The error message is shown only when the body is JSON with an error.message
					// field. A body that is not JSON is only logged.
					JSONObject jsonData = new JSONObject(message);

					// 判断是否有服务器返回的错误信息
					if (jsonData.has("error")) {
						JSONObject errorObject = jsonData.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		mRequstClient.get(mUri, new LoadNewCacheResponsehandlerNoRet(handler));
	}

	protected void addToUserGroups(String gIds) {

		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(GroupAddActivity.this);
		// The comma-joined ids go into the query string unchanged, and the request is a POST with
		// no body.
		String mUri = getBaseUrl(mRequstClient) + "cmd/edit-member-groups?mid=" + mId + "&op=join&gids=" + gIds;
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String extra) {

				showToast(getResources().getString(R.string.user_group_addsuc));
				//刷新其它 加入其他分组
				getGroupData(true);
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				try {
					JSONObject jsonData = new JSONObject(message);

					// 判断是否有服务器返回的错误信息
					if (jsonData.has("error")) {
						JSONObject errorObject = jsonData.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(getString(R.string.user_group_addfai, msg));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		mRequstClient.post(mUri, new LoadNewCacheResponsehandlerNoRet(handler));
	}

	/**
	 * Empty hook, called after a successful join.
	 */
	protected void getGroupData(boolean isFresh){
		
	}
	

	/**
	 * Unlike page 0, an empty selection is not stopped here; the list is passed to the request
	 * builder as it is.
	 */
	protected void addToOtherGroups(ArrayList<String> groups, ArrayList<CharSequence> members) {

		StringEntity entity;
		try {
			// If building the JSON body throws, a toast is shown and no request is sent.
			entity = ZmHttpRequest.setInsertGroupsRequest(groups, members);
		} catch (Exception e) {
			showToast(getString(R.string.common_http_error, e.getMessage()));
			return;
		}
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(GroupAddActivity.this);
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		// Falls back to a new instance when the shared one is null, so getGroups() always has an
		// object to read from.
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		// The groups endpoint comes from account preferences, not from getBaseUrl.
		String mUri = accountPreferences.getGroups();
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String extra) {

				showToast(getResources().getString(R.string.user_group_addsuc));
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				// The raw failure message is put into the toast without parsing it.
				showToast(getString(R.string.user_group_addfai, message));
			}
		};
		mRequstClient.patchjson(GroupAddActivity.this, mUri, entity, new LoadCacheResponsehandler(handler));
	}

	private void initAddGroupPop() {

		LayoutInflater inflaterPop = LayoutInflater.from(this);

        View viewPop = inflaterPop.inflate(R.layout.add_group_pop, null);

        // Built only; the addGroupPop hook decides how it is shown.
        addGroupPop = new PopupWindow(viewPop, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, false);

        final EditText add_group = (EditText) viewPop.findViewById(R.id.et_add_group);
        Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The text is cleared before dismissing so a later open of this same popup starts
                // empty.
                add_group.setText("");
                addGroupPop.dismiss();
				UIUtils.callSoftInput(add_group);
            }
        });
        Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String name = add_group.getText().toString();
                // The field is cleared even when the name is rejected, and the popup then stays
                // open.
                add_group.setText("");
                // Only an exactly empty string is rejected; a name made only of spaces is sent.
                if ("".equals(name)) {
                    showToast(getString(R.string.group_add_name));
                } else {
                    addNewGroup(name);
                    addGroupPop.dismiss();
					UIUtils.callSoftInput(add_group);
                }
            }
        });
        addGroupPop.setOutsideTouchable(true);
        addGroupPop.setFocusable(true);
    }

	/**
	 * POSTs the name as JSON to the groups endpoint, then puts the returned group at index 0 of
	 * the list.
	 */
	protected void addNewGroup(String name) {


        StringEntity entity;
        try {
            entity = ZmHttpRequest.setGroupRequest(name);
        } catch (Exception e) {
            showToast(getString(R.string.common_parser_error, e.getMessage()));
            return;
        }

        RequstClient mRequstClient = new RequstClient();
        mRequstClient.setNormalAuth(GroupAddActivity.this);
        AccountPreferences accountPreferences = AccountPreferences.getInstance();
        if (accountPreferences == null) {
            accountPreferences = new AccountPreferences(this);
        }
        String mUri = accountPreferences.getGroups();
        LoadDatahandler handler = new LoadDatahandler() {
            @Override
            public void onSuccess(int statusCode, String data, String extra) {


                showToast(getString(R.string.group_add_success));
                try {
                    JSONObject jsonData = new JSONObject(data);
                    // The response keys here are id, count and uri, not the ID, numberOfMembers
                    // and detailURL used by the list fetch.
                    JSONObject jsonMember = (JSONObject) jsonData.get("data");
                    JSONObject json = (JSONObject) jsonMember.get("group");
					GroupChooseBean groupChooseBean = new GroupChooseBean();
					groupChooseBean.setId(json.getInt("id"));
					groupChooseBean.setNumberOfMembers(json.getInt("count"));
					groupChooseBean.setName(json.getString("name"));
					groupChooseBean.setDetailURL(json.getString("uri"));
					groupList.add(0,groupChooseBean);
					// Having at least one group now, the screen hides the placeholder and
					// re-enables OK, reversing the empty-list state.
					groupNonImageView.setVisibility(View.GONE);
					btnTextView.setEnabled(true);

					// If the list fetch never succeeded, groupChooseAdapter is still null, and
					// this line throws into the catch below.
					groupChooseAdapter.setListdata(groupList);
					groupChooseAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    showToast(getString(R.string.common_parser_error, e.getMessage()));
                }
            }

            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);
                showToast(getString(R.string.group_add_fail, message));
            }
        };
        mRequstClient.postjson(GroupAddActivity.this, mUri, entity, new LoadCacheResponsehandler(handler));
    
	}
}
