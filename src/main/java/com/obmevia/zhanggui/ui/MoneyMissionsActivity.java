/*
 * Shows the user's money missions as five swipeable pages, each holding a pull-to-refresh list.
 * Page 0 lists tasks the user can take, loaded from "/task/list" by getDataAndRefreshList. Pages 1
 * to 4 list the user's orders, loaded from "/order/list/user" by getDataAndRefreshListInteger,
 * with the page index sent as the order status. A load starts when a page is selected, on each
 * onResume, on a pull gesture, or when a detail screen returns with isFinish. Each load passes
 * through an AsyncTask whose onPostExecute sends the request, and one shared progress dialog is
 * shown before each request and hidden in each callback branch.
 */
package com.obmevia.zhanggui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadMoneyResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.MoneyMissionsAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;
import com.obmevia.zhanggui.ui.view.PagerSlidingTabStrip;
import com.obmevia.zhanggui.util.DeviceUuidFactory;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows store ids such as taskId and orderId in their TextViews, and the click handlers read them
 * back from those views to fill the detail Intent.
 */
public class MoneyMissionsActivity extends ActivityBase {

    /**
     * Holds the five pages; for pages 1 to 4 the current index is also the order status that gets
     * requested.
     */
    private ViewPager viewpager;
    /**
     * Shared pointer to the list of whichever status was requested last.
     * getDataAndRefreshListInteger reassigns it, and its callbacks keep the list chosen by their
     * own call.
     */
    private PullToRefreshListView listView;
    /**
     * Page 0 list; only getDataAndRefreshList fills it.
     */
    private PullToRefreshListView listView1;
    /**
     * listView2 to listView5 show order statuses 1 to 4 in that order, matching the switch in
     * getDataAndRefreshListInteger.
     */
    private PullToRefreshListView listView2;
    private PullToRefreshListView listView3;
    private PullToRefreshListView listView4;
    private PullToRefreshListView listView5;
    /**
     * Row on page 0 that opens MoneyMissionLianMengActivity when tapped.
     */
    private RelativeLayout lianmengRelativeLayout;
    private TextView tv_lianmeng;
    /**
     * Notice on page 0, made visible when the task list has no entries and hidden when it has
     * some.
     */
    private TextView tv_notice;

    /**
     * Tab titles in page order; getPageTitle indexes this list by position, so it must stay the
     * same length as viewList.
     */
    private List<String> titleList;
    /**
     * The five pre-inflated pages; the pager adapter returns these exact views, so each page keeps
     * its list and listeners for the life of the activity.
     */
    private List<View> viewList = null;
    private View mView1;
    private View mView2;
    private View mView3;
    private View mView4;
    private View mView5;
    private PagerSlidingTabStrip tabs;
    /**
     * Created lazily by showCustomProgrssDialog and set back to null by hideCustomProgressDialog,
     * so the next show builds a new dialog.
     */
    private LProgrssDialog m_customProgrssDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_my_missions);
        initView();
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode) {
			case RESULT_OK:
				if(data!= null && data.hasExtra("isFinish")){
					boolean isFinish = data.getBooleanExtra("isFinish", false);
					if(isFinish){
						// 完成任务跳转到待审核界面进行下拉刷新
						viewpager.setCurrentItem(2);
		            	GetDataTaskInteger mGetDataTaskInteger = new GetDataTaskInteger();
		        		mGetDataTaskInteger.execute(2);
					}
				}
				break;
		}
		
	}
    @Override
    public void onResume() {
    	super.onResume();
    	int position = viewpager.getCurrentItem();
    	if (position>0) {
    		GetDataTaskInteger mGetDataTaskInteger = new GetDataTaskInteger();
    		mGetDataTaskInteger.execute(position);
		}else{
			new GetDataTask().execute();
    	}
    }

    /**
     * Inflates the five page layouts, wires each list's pull gesture to reload its own data, then
     * builds the pager. The pull listeners map list2 to status 1, list3 to 2, list4 to 3 and list5
     * to 4, the same mapping used when a page is selected.
     */
    private void initView() {

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        LayoutInflater mLayoutInflater = getLayoutInflater();
        mView1 = mLayoutInflater.inflate(R.layout.money_my_mission1, null);
        tv_notice = (TextView)mView1.findViewById(R.id.tv_notice);
        listView1 = (PullToRefreshListView) mView1.findViewById(R.id.listView1);
        tv_lianmeng = (TextView)mView1.findViewById(R.id.tv_lianmeng);
        lianmengRelativeLayout = (RelativeLayout)mView1.findViewById(R.id.lianmengRelativeLayout);
        lianmengRelativeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        			Intent intent = new Intent();
        			intent.setClass(MoneyMissionsActivity.this, MoneyMissionLianMengActivity.class);
        			startActivity(intent);
			}
		});

        // Pulling page 0 reloads the task list, not an order status.
        listView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	GetDataTask mGetDataTask = new GetDataTask();
        		mGetDataTask.execute();
            }
        });

        mView2 = mLayoutInflater.inflate(R.layout.money_my_mission2, null);
        listView2 = (PullToRefreshListView) mView2.findViewById(R.id.listView2);



        // Pulling page 1 reloads orders with status 1.
        listView2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                GetDataTaskInteger mGetDataTaskInteger = new GetDataTaskInteger();
        		mGetDataTaskInteger.execute(1);
            }
        });


        mView3 = mLayoutInflater.inflate(R.layout.money_my_mission3, null);
        listView3 = (PullToRefreshListView) mView3.findViewById(R.id.listView3);

        // Pulling page 2 reloads orders with status 2.
        listView3.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	GetDataTaskInteger mGetDataTaskInteger = new GetDataTaskInteger();
        		mGetDataTaskInteger.execute(2);
            }
        });
        


        mView4 = mLayoutInflater.inflate(R.layout.money_my_mission4, null);
        listView4 = (PullToRefreshListView) mView4.findViewById(R.id.listView4);
        // Pulling page 3 reloads orders with status 3.
        listView4.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	GetDataTaskInteger mGetDataTaskInteger = new GetDataTaskInteger();
        		mGetDataTaskInteger.execute(3);
            }
        });


        mView5 = mLayoutInflater.inflate(R.layout.money_my_mission5, null);
        listView5 = (PullToRefreshListView) mView5.findViewById(R.id.listView5);
        // Pulling page 4 reloads orders with status 4.
        listView5.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	GetDataTaskInteger mGetDataTaskInteger = new GetDataTaskInteger();
        		mGetDataTaskInteger.execute(4);
            }
        });

        // Must run after all five inflations above, because initPagerView copies the mView1 to
        // mView5 references into viewList.
        initPagerView();

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MoneyMissionsActivity.this.finish();
            }
        });
    }

    /**
     * Fills the title and view lists in matching order, attaches an adapter that serves the
     * pre-built views, and binds the tab strip to the pager.
     */
    public void initPagerView() {
        titleList = new ArrayList<String>();
        titleList.add("领任务");
        titleList.add("进行中");
        titleList.add("审核中");
        titleList.add("已完成");
        titleList.add("已失败");

        viewList = new ArrayList<View>();
        viewList.add(mView1);
        viewList.add(mView2);
        viewList.add(mView3);
        viewList.add(mView4);
        viewList.add(mView5);

        // Each position maps to one fixed view from viewList, so destroying and re-instantiating a
        // page brings back the same view with its adapter and listeners intact.
        PagerAdapter mViewPagerAdapter = new PagerAdapter() {

            // 当滑动或则切换对象的时候，用来保存页卡对象
            private SparseArray<View> mPageViews = new SparseArray<View>();

            // 保存被删除的tabview if needed for reusing by sub
            // class-extensions.
            private List<View> mPageViewPool = new ArrayList<View>();

            // convertView is not used; the result depends only on position.
            protected View getView(View convertView, int position) {
                return viewList.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE tells ViewPager to re-create every page whenever the adapter
                // reports a data change.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A pooled view, if any, is taken out of the pool but then replaced by the view
                // getView returns for this position.
                View convertView = pullViewFromPool();
                convertView = getView(convertView, position);
                mPageViews.put(position, convertView);
                container.addView(convertView);
                return convertView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is looked up by position in mPageViews, not taken from the object
                // argument.
                View convertView = mPageViews.get(position);
                pushViewToPool(convertView);
                container.removeView(convertView);
            }

            // Takes the first pooled view and removes it from the pool; returns null when the pool
            // is empty.
            private View pullViewFromPool() {
                View convertView = null;
                for (View tmp : mPageViewPool) {
                    convertView = tmp;
                    break;
                }
                if (null != convertView) {
                    mPageViewPool.remove(convertView);
                }
                return convertView;
            }

            // The contains check keeps a view from being pooled twice when the same page is
            // destroyed more than once.
            private void pushViewToPool(View view) {
                if (!mPageViewPool.contains(view)) {
                    mPageViewPool.add(view);
                }
            }

            @Override
            public int getCount() {
                // Five pages, one for each view added in initPagerView.
                return viewList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titleList.get(position);
            }
        };

        viewpager.setAdapter(mViewPagerAdapter);
        // Binding the tabs to the pager makes the tab strip read titles from getPageTitle.
        tabs.setViewPager(viewpager);
        // The listener is given to the tab strip rather than to the pager directly.
        tabs.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Reloads the newly selected page; scroll events are ignored.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        // 当前界面内容发生改变时候重新载入数据，要去更新内容重新加载
        public void onPageSelected(int arg0) {
            // arg0 is the page index: 0 reloads the task list, and 1 to 4 are passed on as the
            // order status.
            if(arg0 > 0){
            	GetDataTaskInteger mGetDataTaskInteger = new GetDataTaskInteger();
        		mGetDataTaskInteger.execute(arg0);
            }else{
            	new GetDataTask().execute();
            }
        }

    }


    /**
     * Builds a GET-style URL with query parameters and sends it with post: base URL from
     * getMoneyUrl(0), then "/task/list" with userId from getAid, _version=2, osId=1, mtId from
     * getSid and this device's UUID. With aid "7" and sid "3" the tail reads
     * "/task/list?userId=7&_version=2&osId=1&mtId=3&deviceId=" followed by the UUID.
     */
    protected void getDataAndRefreshList() {
    	showCustomProgrssDialog();
        RequstClient mRequstClient = new RequstClient();

        // Falls back to a new AccountPreferences built on this activity when getInstance returns
        // null.
        AccountPreferences mAreference = AccountPreferences.getInstance();
        if (mAreference == null) {
            mAreference = new AccountPreferences(MoneyMissionsActivity.this);
        }

        String mUrl = mRequstClient.getMoneyUrl(0);
        mUrl += "/task/list?userId=" + mAreference.getAid();
        mUrl += "&_version=2";
        mUrl += "&osId=1&mtId=" + mAreference.getSid();
        Context context = getApplicationContext();
    DeviceUuidFactory mfactory = new DeviceUuidFactory(context);
    UUID deviceid = mfactory.getDeviceUuid();
    mUrl += "&deviceId=" + deviceid.toString();

        LoadDatahandler mLoadDataHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(int statusCode, final String response, final String responseString) {
                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    // A reply without a "data" key counts as an empty task list.
                    if(!jsonObject1.has("data")){
                    	tv_notice.setVisibility(View.VISIBLE);
                        ArrayList<Map<String, String>> mData = new ArrayList<Map<String, String>>();
                        MoneyMissionsAdapter adapter = new MoneyMissionsAdapter(
                                MoneyMissionsActivity.this,
                                mData,
                                R.layout.money_mission_item,
                                new String[]{"taskTitle", "credits", "endTime", "taskId", "taskType"},
                                new int[]{R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView8});
                        listView1.setAdapter(adapter);
                        listView1.onRefreshComplete();
                        hideCustomProgressDialog();
                    }else{
                        JSONArray mJSONArrayData = jsonObject1.getJSONArray("data");
                  
                        if (mJSONArrayData.length() != 0) {
                        	tv_notice.setVisibility(View.GONE);
                            ArrayList<Map<String, String>> mData = new ArrayList<Map<String, String>>();

                            for (int i = 0; i < mJSONArrayData.length(); i++) {
                                JSONObject jsonObject2 = (JSONObject) mJSONArrayData.get(i);

                                Map<String, String> map = new HashMap<String, String>();
                                map.put("taskId", jsonObject2.getString("taskId"));
                                map.put("taskTitle", jsonObject2.getString("taskTitle"));
                                map.put("taskType", jsonObject2.getString("taskType"));
                                // credits comes as a string in hundredths and is shown in yuan:
                                // "1250" becomes 12.5 and then "奖励: 12.5元", and "100" becomes "奖励:
                                // 1.0元".
                                double credits = Double.valueOf(jsonObject2.getString("credits"));
                				credits = credits/100;
                                map.put("credits", "奖励: " + credits + "元");

                                // endTime is read as a long and formatted with the pattern
                                // "yyyy-MM-dd HH:mm".
                                map.put("endTime", "任务到期时间: " + StringUtils.getDateFromLong1(jsonObject2.getLong("endTime"), "yyyy-MM-dd HH:mm"));

                                mData.add(map);
                            }
                            // Keys and view ids are paired by index: taskTitle to textView1,
                            // credits to textView2, endTime to textView3, taskId to textView4,
                            // taskType to textView8.
                            MoneyMissionsAdapter adapter = new MoneyMissionsAdapter(
                                    MoneyMissionsActivity.this,
                                    mData,
                                    R.layout.money_mission_item,
                                    new String[]{"taskTitle", "credits", "endTime", "taskId", "taskType"},
                                    new int[]{R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView8});
                            listView1.setAdapter(adapter);

                            ILoadingLayout startLabels = listView1.getLoadingLayoutProxy(true, false);
                            startLabels.setPullLabel("下拉可以刷新");
                            startLabels.setRefreshingLabel(" 正在刷新数据...");
                            startLabels.setReleaseLabel("松开立即刷新");

                            // A tap reads taskId and taskType back from the row's textView4 and
                            // textView8. The detail screen is started for a result so that
                            // onActivityResult can jump to page 2 once the task is finished.
                            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                	TextView textView4 = (TextView) view.findViewById(R.id.textView4);
                                    TextView textView8 = (TextView) view.findViewById(R.id.textView8);
                                    Intent intent = new Intent(MoneyMissionsActivity.this,MoneyMissionDetailActivity.class); 
                                    intent.putExtra("tid", textView4.getText().toString());
                                    intent.putExtra("type", textView8.getText().toString());
                                    startActivityForResult(intent,0);
                                }
                            });
                            listView1.onRefreshComplete();
                        } else {
                        	tv_notice.setVisibility(View.VISIBLE);
                            ArrayList<Map<String, String>> mData = new ArrayList<Map<String, String>>();
                            MoneyMissionsAdapter adapter = new MoneyMissionsAdapter(
                                    MoneyMissionsActivity.this,
                                    mData,
                                    R.layout.money_mission_item,
                                    new String[]{"taskTitle", "credits", "endTime", "taskId", "taskType"},
                                    new int[]{R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView8});
                            listView1.setAdapter(adapter);
                            listView1.onRefreshComplete();
                        }
                        hideCustomProgressDialog();
                    }
                } catch (Exception e) {
                    listView1.onRefreshComplete();
                    Toast.makeText(MoneyMissionsActivity.this, "用户信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    hideCustomProgressDialog();
                }
            }

            @Override
            public void onFailure(final String error, final String msg) {
                // Closes the dialog and the pull refresh first, then hands the failure on to the
                // base LoadDatahandler.
                hideCustomProgressDialog();
                listView1.onRefreshComplete();
                super.onFailure(error, msg);
            }

        };

        mRequstClient.post(mUrl, new LoadMoneyResponsehandler(mLoadDataHandler));
    }

    /**
     * taskSet 1 to 4 picks listView2 to listView5 and is sent as the status parameter; any other
     * value leaves the listView field as it was.
     */
    public void getDataAndRefreshListInteger(final Integer taskSet) {
    	showCustomProgrssDialog();
        switch (taskSet) {
            case 1:
                listView = listView2;
                break;
            case 2:
                listView = listView3;
                break;
            case 3:
                listView = listView4;
                break;
            case 4:
                listView = listView5;
                break;
        }
        final PullToRefreshListView listView = this.listView;
        RequstClient mRequstClient = new RequstClient();

        AccountPreferences mAreference = AccountPreferences.getInstance();
        if (mAreference == null) {
            mAreference = new AccountPreferences(MoneyMissionsActivity.this);
        }

        String mUrl = mRequstClient.getMoneyUrl(0);
        // No device id or osId is sent here; for taskSet 3 the tail reads
        // "/order/list/user?userId=7&_version=2&status=3" when aid is "7".
        mUrl += "/order/list/user?userId=" + mAreference.getAid();
        mUrl += "&_version=2";
        mUrl += "&status=" + taskSet;
        // These callbacks use the page chosen by this call, even if another call to this method
        // changes the listView field in the meantime.
        LoadDatahandler mLoadDataHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(int statusCode, final String response, final String responseString) {
                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    // Without a "data" key the list keeps its old rows and only the refresh and
                    // the dialog are closed, unlike page 0, which clears its list.
                    if(jsonObject1.has("data")){
                        JSONArray mJSONArrayData = jsonObject1.getJSONArray("data");

                            ArrayList<Map<String, String>> mData = new ArrayList<Map<String, String>>();

                            for (int i = 0; i < mJSONArrayData.length(); i++) {
                                JSONObject jsonObject2 = (JSONObject) mJSONArrayData.get(i);

                                Map<String, String> map = new HashMap<String, String>();
                                map.put("taskId", jsonObject2.getString("taskId"));
                                map.put("taskTitle", jsonObject2.getString("taskTitle"));
                                map.put("taskType", jsonObject2.getString("taskType"));
                                // checkStatus, status and orderId are stored so that the row views
                                // can hand them to the detail screen when tapped.
                                map.put("checkStatus", jsonObject2.getString("checkStatus"));
                                map.put("status", jsonObject2.getString("status"));
                             // 订单编号
                                map.put("orderId", jsonObject2.getString("orderId"));
                             // 奖励
                                double credits = Double.valueOf(jsonObject2.getString("credits"));
                				// Same cents-to-yuan step as the task list: "300" is shown as "奖励:
                				// 3.0元".
                				credits = credits/100;
                                map.put("credits", "奖励: " + credits + "元");
                                map.put("endTime", "任务到期时间: " + StringUtils.getDateFromLong1(jsonObject2.getLong("endTime"), "yyyy-MM-dd HH:mm"));
                                // remark is optional in the reply; an empty string is stored when
                                // it is missing so that every row has all nine keys.
                                if (jsonObject2.has("remark")) {
                                    map.put("remark", jsonObject2.getString("remark"));
                                } else {
                                    map.put("remark", "");
                                }
                                mData.add(map);
                            }
                            // Nine keys are paired with nine view ids by index: orderId to
                            // textView5, checkStatus to textView6, status to textView7, taskType
                            // to textView8 and remark to textView9, with the first four as on page
                            // 0.
                            MoneyMissionsAdapter adapter = new MoneyMissionsAdapter(
                                    MoneyMissionsActivity.this,
                                    mData,
                                    R.layout.money_mission_item,
                                    new String[]{"taskTitle", "credits", "endTime", "taskId", "orderId", "checkStatus", "status", "taskType", "remark"},
                                    new int[]{R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5,R.id.textView6, R.id.textView7, R.id.textView8 ,R.id.textView9});
                            listView.setAdapter(adapter);

                            ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
                            startLabels.setPullLabel("下拉可以刷新");
                            startLabels.setRefreshingLabel(" 正在刷新数据...");
                            startLabels.setReleaseLabel("松开立即刷新");

                            //判断类型输入参数
                            if(taskSet == 3){
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        TextView textView4 = (TextView) view.findViewById(R.id.textView4);
                                        TextView textView5 = (TextView) view.findViewById(R.id.textView5);
                                        TextView textView6 =  (TextView) view.findViewById(R.id.textView6);
                                        TextView textView7 =  (TextView) view.findViewById(R.id.textView7);
                                        TextView textView8=  (TextView) view.findViewById(R.id.textView8);
                                        Intent intent = new Intent(MoneyMissionsActivity.this,MoneyMissionDetailActivity.class); 
                                        intent.putExtra("tid", textView4.getText().toString());
                                        intent.putExtra("oid", textView5.getText().toString());
                                        intent.putExtra("checkStatus", textView6.getText().toString());
                                        intent.putExtra("status", textView7.getText().toString());
                                        intent.putExtra("type", textView8.getText().toString());
                                        startActivity(intent);
                                    }
                                });
                            }else if(taskSet == 4){
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        TextView textView4 = (TextView) view.findViewById(R.id.textView4);
                                        TextView textView5 = (TextView) view.findViewById(R.id.textView5);
                                        TextView textView6 =  (TextView) view.findViewById(R.id.textView6);
                                        TextView textView7 =  (TextView) view.findViewById(R.id.textView7);
                                        TextView textView8=  (TextView) view.findViewById(R.id.textView8);
                                        TextView textView9 =  (TextView) view.findViewById(R.id.textView9);
                                        Intent intent = new Intent(MoneyMissionsActivity.this,MoneyMissionDetailActivity.class); 
                                        intent.putExtra("tid", textView4.getText().toString());
                                        intent.putExtra("oid", textView5.getText().toString());
                                        intent.putExtra("checkStatus", textView6.getText().toString());
                                        intent.putExtra("status", textView7.getText().toString());
                                        intent.putExtra("type", textView8.getText().toString());
                                        intent.putExtra("remark", textView9.getText().toString());
                                        startActivity(intent);
                                    }
                                });
                            }else{
                            	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        TextView textView4 = (TextView) view.findViewById(R.id.textView4);
                                        TextView textView5 = (TextView) view.findViewById(R.id.textView5);
                                        TextView textView6 =  (TextView) view.findViewById(R.id.textView6);
                                        TextView textView7 =  (TextView) view.findViewById(R.id.textView7);
                                        TextView textView8=  (TextView) view.findViewById(R.id.textView8);
                                        Intent intent = new Intent(MoneyMissionsActivity.this,MoneyMissionDetailActivity.class); 
                                        intent.putExtra("tid", textView4.getText().toString());
                                        intent.putExtra("oid", textView5.getText().toString());
                                        intent.putExtra("checkStatus", textView6.getText().toString());
                                        intent.putExtra("status", textView7.getText().toString());
                                        intent.putExtra("type", textView8.getText().toString());
                                        startActivityForResult(intent,0);
                                    }
                                });
                            }

                            // The refresh is closed before the dialog is hidden, as in every other
                            // branch.
                            listView.onRefreshComplete();
                        hideCustomProgressDialog();
                    } else {
                        listView.onRefreshComplete();
                        hideCustomProgressDialog();
                    }
                } catch (Exception e) {
                    // Parse errors, including a bad credits number or a missing required field,
                    // close this call's list and the dialog and show the message.
                    listView.onRefreshComplete();
                    Toast.makeText(MoneyMissionsActivity.this, "用户信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    hideCustomProgressDialog();
                }


            }

            @Override
            public void onFailure(final String error, final String msg) {
                // Uses the list captured by this call, so the refresh that gets closed is the one
                // this request belongs to.
                listView.onRefreshComplete();
                hideCustomProgressDialog();
                super.onFailure(error, msg);
            }

        };
            mRequstClient.post(mUrl, new LoadMoneyResponsehandler(mLoadDataHandler));
    }

    /**
     * doInBackground does nothing; the request is sent from onPostExecute on the UI thread, so the
     * load starts after the caller's current work has finished.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            getDataAndRefreshList();
            super.onPostExecute(result);
        }

    }
    /**
     * Passes the status through unchanged: execute(3) returns 3 from doInBackground, and
     * onPostExecute then calls getDataAndRefreshListInteger(3) on the UI thread.
     */
    private class GetDataTaskInteger extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return params[0];
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			getDataAndRefreshListInteger(result);
			super.onPostExecute(result);
		}
	}
    /**
     * Reuses the current dialog if there is one, shows it only if one exists, and makes it
     * non-cancelable so that only hideCustomProgressDialog can close it.
     */
    final void showCustomProgrssDialog() {
		if (null == m_customProgrssDialog) {
			m_customProgrssDialog = LProgrssDialog.createProgrssDialog(this);
		}
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}
	}

	/**
	 * Dismisses the dialog and drops the reference. Because all loads share this field, the first
	 * callback to finish closes the dialog even if other requests are still pending.
	 */
	final void hideCustomProgressDialog() {
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}

}
