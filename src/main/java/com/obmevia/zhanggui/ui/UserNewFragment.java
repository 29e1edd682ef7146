/*
 * Shows a paged list of members, first filling it from a locally saved copy of the first page when
 * caching is enabled and then fetching from the server. Every fetch goes through GetDataTask,
 * whose onPostExecute calls getDataAndRefreshList on the main thread. updateFlag decides whether a
 * request loads the first page with the chosen sort and order, or follows the next-page path taken
 * from the previous reply. The shared isLoading flag keeps refresh, load-more and sort changes
 * from starting a second request while one is pending, and the reply handler reads updateFlag to
 * either replace or extend userList. Scrolling slides the activity's header up to a fixed limit, a
 * popup picks the sort, and results from the member detail screen are written back into the
 * matching list entry.
 */
package com.obmevia.zhanggui.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.BeanUtil;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.UserAdapter;
import com.obmevia.zhanggui.ui.view.CommonPlusxView;
import com.obmevia.zhanggui.ui.view.xlistview.XListView;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.DeviceUuidFactory;
import com.obmevia.zhanggui.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserNewFragment extends BaseFragment {
    private ImageView freshImageView;
    private CommonPlusxView commonBottomPlus;
    /**
     * Backing list for the adapter; once an adapter exists, refreshes clear and refill this same
     * instance in place rather than replacing it.
     */
    private ArrayList<UserBean> userList;
    private UserAdapter userAdapter;
    private XListView userListView;
    private LinearLayout headerLinearLayout;
    private RelativeLayout processRelativeLayout;
    private TextView numTextView;
    private TextView sortTextView;
    /**
     * Read from each reply's data.phone_no_flag and passed to the adapter; the most recent reply's
     * value wins.
     */
    private int phone_no_flag;
    
    private boolean isLoading=false;//是否正在加载数据
    private boolean isUpdate=true;//是否需要从网络加载数据（未读取到缓存）

    /**
     * Footer state passed to XListView.setFooterState when no next page is available.
     */
    private final int STATE_NOMORE = 3;
    private int[] ITEM_DRAWABLES = {
    		R.drawable.user_coupon,
    		R.drawable.user_message
    		};
    
    public PopupWindow popSort;
    private int mHeaderHeight;
    /**
     * Lowest translationY the header may take: the negative of the header action height, so at
     * most that many pixels of the header slide off screen.
     */
    private int mMinHeaderTranslation;
    /**
     * Spacer header row at list position 0; getScrollY adds its height once the list has scrolled
     * past it.
     */
    private View mPlaceHolderView;
    
    private int updateFlag=0;//0 刷新，1读取下一页 进入页面时也应该使其为0
    /**
     * Offset computed by the previous getScrollY call; each call measures against it and then
     * overwrites it.
     */
    private int mScrollPosition =0;
    /**
     * Next-page path from the last reply, appended to the base URL for load-more; null or empty
     * means there is no further page.
     */
    private String strNextPageURI="";
    /**
     * Query values for first-page requests; set by initViews to the default and changed by
     * setSortData.
     */
    private String sort="default";
    private String order="asc";


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View m_view = inflater.inflate(R.layout.user_new, container,false);
        commonBottomPlus=(CommonPlusxView)m_view.findViewById(R.id.commonBottomPlus);
        freshImageView=(ImageView)m_view.findViewById(R.id.freshImageView);
        // These three views are looked up in the host activity's layout, not in the inflated
        // fragment view, so the activity must contain them.
        headerLinearLayout=(LinearLayout)getActivity().findViewById(R.id.headerLinearLayout);
        processRelativeLayout=(RelativeLayout)m_view.findViewById(R.id.processRelativeLayout);
        numTextView=(TextView)getActivity().findViewById(R.id.numTextView);
        sortTextView=(TextView)getActivity().findViewById(R.id.sortTextView);
        userListView = (XListView) m_view.findViewById(R.id.userListView);
        
        userList = new ArrayList<UserBean>();
        
        // Must run before initViews: a successful cache read sets isUpdate to false, which stops
        // initViews from showing the loading overlay.
        loadLastData();
        
        initViews();
        initClicks();
        initPopSort();

        // Detaches the view if it already has a parent, so the caller can attach it.
        ViewGroup p = (ViewGroup) m_view.getParent();
        if (p != null)
            p.removeView(m_view);
        return m_view;
    }
    
    @Override
    protected void lazyLoad(){
    	// Starts a request with whatever updateFlag currently holds, which initViews sets to 0, so
    	// this is a first-page load.
    	new GetDataTask().execute();
	}
    
    private void loadLastData(){
    	AccountPreferences accountPreferences = AccountPreferences.getInstance();
        if (accountPreferences == null) {
            accountPreferences = new AccountPreferences(getActivity());
        }
        boolean cache_enabled=accountPreferences.getSimple_page_data_cache_enabled();
        // With caching off nothing is read and isUpdate stays true, so the overlay is shown until
        // the network reply arrives.
        if(cache_enabled==false){
        	isUpdate=true;
        	return;
        }
        
        // Reads the first page that getDataAndRefreshList saves under the same "UserFragment" key.
        JSONObject jsonObject=FileUtils.getFileTxt("UserFragment", getActivity());
		if(jsonObject==null) return;//本地无缓存时跳过
		
		try{
			new ArrayList<UserBean>();
			// Expects the server reply's shape: "data" holding total_count, phone_no_flag and a
			// members array; a missing key or wrong type lands in the empty catch, leaving
			// isUpdate true.
			JSONObject jsonObject2 =(JSONObject)jsonObject.get("data");
			initMemberView(jsonObject2.get("total_count").toString());
			phone_no_flag=jsonObject2.getInt("phone_no_flag");
			JSONArray array = jsonObject2.getJSONArray("members");
			ArrayList<UserBean> userList_tmp = BeanUtil.fillUserBean(getActivity(), array,1);
			userList=userList_tmp;
			userAdapter = new UserAdapter(getActivity(), userList,phone_no_flag);
            userListView.setAdapter(userAdapter);
            isUpdate=false;
		}
		catch(Exception e){
			
		}
    }
    
    private void initMemberView(String strNumber){
    	// Fills the formatted count string with total_count exactly as it appears in the JSON.
    	numTextView.setText(getResources().getString(R.string.user_number,strNumber));
	}

    /**
     * doInBackground does nothing, so the task only runs getDataAndRefreshList from onPostExecute
     * on the main thread; the request and the view changes it starts therefore begin on the UI
     * thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	getDataAndRefreshList();
            super.onPostExecute(result);
        }
    }
    
    private void initViews(){
    	sortTextView.setText(getResources().getString(R.string.user_sort_item0));
        // Inflated with the list as parent for its layout params but not attached; addHeaderView
        // below makes it position 0.
        mPlaceHolderView = getActivity().getLayoutInflater().inflate(R.layout.view_header_user, userListView, false);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        int mActionHeight=getResources().getDimensionPixelSize(R.dimen.header_action_height1);
        mMinHeaderTranslation = - mActionHeight;
        
        // Pull-down refresh is off; reloads come from freshImageView, sort choices and lazyLoad,
        // and load-more is enabled by the success handler.
        userListView.setPullRefreshEnable(false);
        userListView.setXListViewListener(xlistener);
        userListView.addHeaderView(mPlaceHolderView);
        
        userListView.setSelection(0);
        
        updateFlag=0;
        // The overlay appears only when no cached page was shown, so cached rows stay visible
        // without a spinner while the network refresh runs.
        if(isUpdate==true){
        	processRelativeLayout.setVisibility(View.VISIBLE);
        }
        
        sort="default";
        order="asc";
    }
    
    protected void getDataAndRefreshList() {
    	// Cleared again in every outcome of the handler below: success, parse exception and
    	// onFailure.
    	isLoading=true;//开始加载数据
    	
    	RequstClient mRequstClient = new RequstClient();
        String url="";
        FragmentActivity activity=getActivity();
        UUID pid = new DeviceUuidFactory(activity).getDeviceUuid();
        final AccountPreferences accountPreferences = AccountPreferences.getInstance();
        
        if (accountPreferences == null) { // AccountPreferences.getInstance()可能为空
            new AccountPreferences(getActivity());
        }
        
        // First page: e.g. sort "arrival-times" and order "desc" give
        // .../page/members?sort=arrival-times&order=desc&pid=<device uuid>. Next page: the stored
        // path is appended as it is, so it must carry its own query.
        if(updateFlag==0){
        	url=getBaseUrl(mRequstClient)+"/page/members?sort="+sort+"&order="+order+"&pid="+pid;
        	mRequstClient.setMemberAuth(50, getActivity());
        }
        else if(updateFlag==1){
        	url=getBaseUrl(mRequstClient)+strNextPageURI;
        	mRequstClient.setNormalAuth(getActivity());
        }
        
        LoadDatahandler mLoadDatahandler=new LoadDatahandler(){
        	@Override
            public void onSuccess(int statusCode, String content, String head) {
        		// Stored before parsing, so even a reply that fails to parse replaces the path
        		// onLoadMore will use.
        		strNextPageURI=head;
        		
        		new ArrayList<UserBean>();
        		try{
        			JSONObject jsonObject=new JSONObject(content);
        			// updateFlag is read when the reply arrives; the isLoading guards on refresh,
        			// load-more and sort keep it from changing in between.
        			if(updateFlag==0){//保存第一页
        				// Only first-page replies are saved, and that saved page is what
        				// loadLastData shows the next time the view is created.
        				FileUtils.saveFileTxt("UserFragment", jsonObject, getActivity());
        			}
        			
        			JSONObject jsonObject2 =(JSONObject)jsonObject.get("data");
        			initMemberView(jsonObject2.get("total_count").toString());//刷新会员总人数
        			
        			phone_no_flag=jsonObject2.getInt("phone_no_flag");
        			
        			JSONArray array = jsonObject2.getJSONArray("members");
        			ArrayList<UserBean> userList_tmp = BeanUtil.fillUserBean(getActivity(), array,1);
        			
        			// Without an adapter the new list is used as it is; otherwise a refresh
        			// empties the list first, and a next page appends, e.g. 20 shown plus 20
        			// received gives 40.
        			if (userAdapter == null) {
        				userList=userList_tmp;
	                    userAdapter = new UserAdapter(getActivity(), userList,phone_no_flag);
	                    userListView.setAdapter(userAdapter);
	                } 
	                else {
	                	if(updateFlag==0){//刷新
	                		userList.clear();
	                	}
	                	for(int i=0;i<userList_tmp.size();i++){
	                		userList.add(userList_tmp.get(i));
	                	}
	                	// Reapplied because each reply may carry a different phone_no_flag.
	                	userAdapter.setFlag(phone_no_flag);
	                    userAdapter.setListdata(userList);
	                    userAdapter.notifyDataSetChanged();   
	                }
        			
        			if(updateFlag==0){//刷新时，列表定位到第一个item
        				userListView.setSelection(0);  
        			}

                    isLoading=false;//加载数据完成
        			userListView.stopRefresh();
                    userListView.stopLoadMore();
                    processRelativeLayout.setVisibility(View.GONE);
                    userListView.setPullLoadEnable(true);
                    userListView.setVisibility(View.VISIBLE);
                    
                	// An empty result hides the list but keeps its space; a total of 1 to 4
                	// entries turns load-more off, e.g. 3 disables it and 5 leaves it on.
                	if(userList==null || userList.size()==0){
            			userListView.setVisibility(View.INVISIBLE);
            		}
                	else if(userList.size()<5){//少于5个列表项时关闭上拉加载
                		userListView.setPullLoadEnable(false);
                	}
        		} catch (Exception e) {
        			// A parse failure leaves the list and adapter unchanged, ends the loading
        			// state and shows the exception message.
        			isLoading=false;
	            	userListView.stopRefresh();
	                userListView.stopLoadMore();
        			Toast.makeText(getActivity(), "用户信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        			processRelativeLayout.setVisibility(View.GONE);
        		} 
            }
        	
        	@Override  
            public void onFailure(String e, String throwable) {
        		// A network failure ends the loading state and hides the overlay without touching
        		// the list.
        		isLoading=false;
            	userListView.stopRefresh();
                userListView.stopLoadMore();
            	processRelativeLayout.setVisibility(View.GONE);
            	super.onFailure(e, throwable);
        	}
        	
        };
        
    	mRequstClient.get(url, new LoadCacheResponsehandler(mLoadDatahandler));
    }
    
    //被点击后的跳转视图
    private void initClicks() {
        // set_item 的点击事件
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // The member id comes from the tapped row's tv_user_mid text, not from position,
                // so the header row does not shift the mapping; an empty or "0" id shows a no-data
                // toast instead of opening details.
                try {
                	if(commonBottomPlus.getVisibile()){
            			commonBottomPlus.close();
            		}
                	
                    TextView tv_user_mid=(TextView)view.findViewById(R.id.tv_user_mid);
                    String mId=tv_user_mid.getText().toString();
                    if(mId==null||mId.isEmpty()||mId.equals("0")){
                    	showToast(getString(R.string.common_no_data));
                    	return;
                    }
                    Intent intent=new Intent(getActivity(),UserDetailNewActivity.class);
                    intent.putExtra("mId", mId);
                    // This request code is matched in onActivityResult to write the edited member
                    // back into the list.
                    startActivityForResult(intent, AppConstant.USER_FRAGMENG_MEMBER);
                } catch (Exception e) {
                }
            }
        });
        
      //滑动状态为1（触摸滑动）时：关闭底部发送栏，并清除当前焦点
      //onScroll时计算标题栏位移
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll closes the menu and clears focus; fling and idle
				// states are ignored.
				if(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL==scrollState){
					if(commonBottomPlus.getVisibile()==true){
	                    commonBottomPlus.closeAnimation();
	                }
					final View focused=getActivity().getCurrentFocus();
	                       if(focused!=null){
	                           focused.clearFocus();
	                       } 
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				int headerTranslation = getScrollY(userListView, mPlaceHolderView);
				// getScrollY returns a value of 0 or more, so negating it and clamping with
				// mMinHeaderTranslation keeps translationY between that minimum and 0.
				headerLinearLayout.setTranslationY(Math.max(-headerTranslation, mMinHeaderTranslation));
			}
        });

        freshImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Ignored while a request is pending; otherwise it forces a first-page reload
            	// behind a transparent overlay.
            	if(isLoading) return;
            	
            	updateFlag=0;
            	processRelativeLayout.setBackgroundColor(ColorUtils.getTransparent());
            	processRelativeLayout.setVisibility(View.VISIBLE);
            	new GetDataTask().execute();
            }
        });

        commonBottomPlus.setOnItemClickListener(new CommonPlusxView.OnItemClickListener() {
            @Override
            public void onSmsVClick(View arg0) {
            	AccountPreferences accountPreferences = AccountPreferences.getInstance();
                if (accountPreferences == null) { 
                    accountPreferences = new AccountPreferences(getActivity());
                }
                String level=accountPreferences.getLevel();
                // Accounts whose level is the string "3" get a toast and stay here; the coupon
                // action below applies the same check.
                if(level.equals("3")){
                	showToast(getResources().getString(R.string.main_more_toast));
                	return;
                }
                
                Intent intent=new Intent(getActivity(),SMSActivity.class);
                intent.putExtra("style", "action");
                intent.putExtra("isUserFragment", true);
                startActivity(intent);
            }

            @Override
            public void onCouponVClick(View arg0) {
            	AccountPreferences accountPreferences = AccountPreferences.getInstance();
                if (accountPreferences == null) { 
                    accountPreferences = new AccountPreferences(getActivity());
                }
                String level=accountPreferences.getLevel();
                if(level.equals("3")){
                	showToast(getResources().getString(R.string.main_more_toast));
                	return;
                }
            
            	Intent intent=new Intent(getActivity(),CouponActivity.class);
                intent.putExtra("style", "action");
                intent.putExtra("isUserFragment", true);
                startActivity(intent);
            }
        });
    }
    
    /**
     * Returns how far the header should be hidden, and updates mScrollPosition, so it must run
     * once per scroll event. Rows are assumed to match the first child's height. Example: first
     * position 2, child top -30, child height 100, placeholder 200 give nowScrollY 30+200+200=430;
     * with a previous 400, differ is 30; a header translationY of -20 gives 20+30=50, which
     * onScroll clamps to mMinHeaderTranslation if that is above -50.
     */
    public int getScrollY(ListView listView, View placeholder) {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();

        int top = c.getTop();

        int headerHeight = 0;
        // The placeholder's height counts only when it has scrolled out, i.e. the first visible
        // position is 1 or more.
        if (firstVisiblePosition >= 1) {
            headerHeight = placeholder.getHeight();
        }
        int nowScrollY = -top + firstVisiblePosition * c.getHeight() + headerHeight;
        int differ = nowScrollY - mScrollPosition;

        mScrollPosition = nowScrollY;
        int lastY = (int) headerLinearLayout.getTranslationY();

        // Adds this event's change to the header's current offset; scrolling back makes differ
        // negative so the header returns, floored at 0.
        int scrollY = -lastY + differ;
        return Math.max(0, scrollY);
    }
    
    /**
     * Builds the sort popup once; each row listener captures all six radio buttons so one choice
     * can be checked and the rest cleared.
     */
    public void initPopSort(){
    	LayoutInflater inflaterPop=LayoutInflater.from(getActivity());
    	View viewPop=inflaterPop.inflate(R.layout.user_sort_pop, null);
    	// Full screen and focusable, so taps on its root view reach the dismiss listener below.
    	popSort=new PopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
    	initPopWindow(popSort);
    	
    	final RadioButton userRadioButton0=(RadioButton)viewPop.findViewById(R.id.userRadioButton0);
    	final RadioButton userRadioButton1=(RadioButton)viewPop.findViewById(R.id.userRadioButton1);
    	final RadioButton userRadioButton2=(RadioButton)viewPop.findViewById(R.id.userRadioButton2);
    	final RadioButton userRadioButton3=(RadioButton)viewPop.findViewById(R.id.userRadioButton3);
    	final RadioButton userRadioButton4=(RadioButton)viewPop.findViewById(R.id.userRadioButton4);
    	final RadioButton userRadioButton5=(RadioButton)viewPop.findViewById(R.id.userRadioButton5);
    	
    	RelativeLayout userRel0=(RelativeLayout)viewPop.findViewById(R.id.userRel0);
    	RelativeLayout userRel1=(RelativeLayout)viewPop.findViewById(R.id.userRel1);
    	RelativeLayout userRel2=(RelativeLayout)viewPop.findViewById(R.id.userRel2);
    	RelativeLayout userRel3=(RelativeLayout)viewPop.findViewById(R.id.userRel3);
    	RelativeLayout userRel4=(RelativeLayout)viewPop.findViewById(R.id.userRel4);
    	RelativeLayout userRel5=(RelativeLayout)viewPop.findViewById(R.id.userRel5);
    	
    	Button btn_cancel=(Button)viewPop.findViewById(R.id.btn_cancel);
    	Button btn_ok=(Button)viewPop.findViewById(R.id.btn_ok);
    	
    	// Matches the default sort that initViews sets.
    	userRadioButton0.setChecked(true);
    	
    	viewPop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popSort.isShowing()){
           			popSort.dismiss();
           		}
			}
		});
    	userRel0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setSortData checks its first button and clears the other five, so each listener
				// passes its own button first; the default choice sends an empty order.
				setSortData(userRadioButton0, userRadioButton1, userRadioButton2, userRadioButton3, userRadioButton4, userRadioButton5, "default", "", R.string.user_sort_item0);
			}
		});
    	userRel1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
    	userRel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen button takes the first slot and button 0 takes the chosen button's
				// place among the five cleared ones.
				setSortData(userRadioButton2, userRadioButton1, userRadioButton0, userRadioButton3, userRadioButton4, userRadioButton5, "arrival-times", "desc", R.string.user_sort_item2);
			}
		});
    	userRel3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSortData(userRadioButton3, userRadioButton1, userRadioButton2, userRadioButton0, userRadioButton4, userRadioButton5, "arrival-times", "asc", R.string.user_sort_item3);
			}
		});
    	userRel4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSortData(userRadioButton4, userRadioButton1, userRadioButton2, userRadioButton3, userRadioButton0, userRadioButton5, "latest-arrival-time", "desc", R.string.user_sort_item4);
			}
		});
    	userRel5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSortData(userRadioButton5, userRadioButton1, userRadioButton2, userRadioButton3, userRadioButton4, userRadioButton0, "latest-arrival-time", "asc", R.string.user_sort_item5);
			}
		});
    	btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popSort.dismiss();
			}
		});
    	btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing a row already applies the sort, so OK only closes the popup.
				popSort.dismiss();
			}
		});
    }
    
    private void setSortData(RadioButton radioButton0, RadioButton radioButton1, RadioButton radioButton2, RadioButton radioButton3, RadioButton radioButton4, RadioButton radioButton5,String sort,String order,int resId){
    	// Ignored while loading, so the radio state, label and query fields never change under a
    	// pending request.
    	if(isLoading) return;
    	radioButton0.setChecked(true);
    	radioButton1.setChecked(false);
    	radioButton2.setChecked(false);
    	radioButton3.setChecked(false);
    	radioButton4.setChecked(false);
    	radioButton5.setChecked(false);
    	this.sort=sort;
    	this.order=order;
    	sortTextView.setText(getResources().getString(resId));
    	popSort.dismiss();
    	// A first-page load replaces the list, so the new order applies from the top.
    	updateFlag=0;
    	processRelativeLayout.setVisibility(View.VISIBLE);
    	new GetDataTask().execute();
    }
    
    private void initPopWindow(PopupWindow mpop) {
        // A background drawable is set so outside touches can dismiss the window; the drawable is
        // fully transparent.
        mpop.setOutsideTouchable(true);
        mpop.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00);  
        mpop.setBackgroundDrawable(dw);
    }

	private XListView.IXListViewListener xlistener=new XListView.IXListViewListener() {
		@Override
		public void onRefresh(XListView view) {
			// Only the member list reacts; any other XListView id falls through.
			switch (view.getId()) {
			case R.id.userListView:
				if(isLoading) return;
				updateFlag=0;
				new GetDataTask().execute();
				break;
			default:
				break;
			}
		}
    	
		@Override
		public void onLoadMore(XListView view) {//分页全部写在这里了
	        switch (view.getId()) {
	            case R.id.userListView:
	            	if(isLoading) return;
	            	// A non-empty path from the last reply switches to page mode; without one,
	            	// loading stops and the footer shows the no-more state.
	            	if(strNextPageURI!=null && !strNextPageURI.isEmpty()){
	            		updateFlag=1;
	                	new GetDataTask().execute();
	            	}
	            	else{
	            		showToast(getString(R.string.common_load_nomore));
						userListView.stopLoadMore();
						userListView.setFooterState(STATE_NOMORE);
	            	} 		
	            	break;
	            default:
	               break;
	        }
		}
	};
	
	protected String getBaseUrl(RequstClient mRequstClient) {

        AccountPreferences accountPreferences = AccountPreferences.getInstance();
        
        if (accountPreferences == null) { // AccountPreferences.getInstance()可能为空
            accountPreferences = new AccountPreferences(getActivity());
        }
        // Base path for both request kinds: the server root from getUrlNew(0), then the sid and
        // aid from the account preferences.
        String baseUrl = mRequstClient.getUrlNew(0) + "/sbe4m" + "/merchant/" + accountPreferences.getSid() + "/account/"
                + accountPreferences.getAid();
        return baseUrl;
    }
	
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is updated unless an intent comes back with RESULT_OK.
        if(data==null) return;
        getActivity();
        if(!(resultCode==Activity.RESULT_OK)) return;//RESULT_OK为成功
        
        switch (requestCode) { //requestCode为调用startActivityForResult()时传递的第二个参数
            case AppConstant.USER_FRAGMENG_MEMBER:
        		// Only the first entry with a matching id is updated. If the returned phone number
        		// is a key in the session's contact map, the contact's name replaces the returned
        		// name and the entry is marked as in contacts; otherwise the returned name is used
        		// and the mark is cleared.
        		if(data.hasExtra("userId")){
        			String userId=data.getStringExtra("userId");
        			String userName=data.getStringExtra("userName");
        			String userPno=data.getStringExtra("userPno");
        			
        			ZGApplication application = (ZGApplication) getActivity().getApplicationContext();
    				HashMap<String,String> hashMapContracts = application.getSession().getAccount().getContracts();
    				
    				for(int i=0;i<userList.size();++i){
    					UserBean userBean=userList.get(i);
    					if(userBean.getId().equals(userId)){
    						if(hashMapContracts!=null && hashMapContracts.containsKey(userPno)){
    							userBean.setName(hashMapContracts.get(userPno));
    							userBean.setInContracts(true);
    						}
    						else{
    							userBean.setName(userName);
    							userBean.setInContracts(false);
    						}
    						
    						userBean.setPhone_no(userPno);
    						break;
    					}
    				}
    				
    				// The entry was edited in place, so refreshing the adapter shows the change
    				// without a reload.
    				userAdapter.setListdata(userList);
    				userAdapter.notifyDataSetChanged(); 
        		}
            	break;
        }
    }
}
