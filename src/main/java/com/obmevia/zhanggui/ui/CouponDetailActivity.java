/*
 * Shows one coupon in read-only form and reports back to the caller whether the user chose to go
 * on with it. onCreate binds the views and reads the coupon id, the commit-button flag and an
 * edit-state code from the launching Intent. It then wires the buttons, starts the load and locks
 * the editing controls. The load is deferred through an empty AsyncTask, and its handler parses
 * the JSON reply into a CouponBean. initUI then spreads that bean over the text views, the
 * coloured header, the rule list and, for group-buy coupons, the goods list with its price totals.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.bean.CouponBean;
import com.obmevia.zhanggui.bean.CouponContactBean;
import com.obmevia.zhanggui.bean.CouponLinksBean;
import com.obmevia.zhanggui.bean.MakeCouponBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.MakeCouponAdapter;
import com.obmevia.zhanggui.ui.adapter.MakeGroupCouponAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.NoScrollListview;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.DensityUtil;
import com.obmevia.zhanggui.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout's views and adapters are bound once in onCreate. The plain fields below hold values
 * that initUI copies out of couponBean, so the later steps of initUI can branch on them.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CouponDetailActivity extends ActivityBase {
	private NoScrollListview guizeListViewCompat;
	private NoScrollListview goodsListViewCompat;
	private ImageView editImageView,labelImageView;
	private LinearLayout contentLinearLayout,goodLinearLayout;
	private RelativeLayout processRelativeLayout,bianjiColor,setRelativeLayout
		,topRelativeLayout,topView,addGuiRelativeLayout,addGoodsRelativeLayout,totalPriceRelativeLayout,parentLinearLayout;
	private ScrollView scrollView1;
	private MakeCouponAdapter makeCouponAdapter;
	private MakeGroupCouponAdapter goodsAdapter;
	private TextView colorTextView;
	private TextView effectiveDateTextView,useDateTextView,circulationTextView,setNameTextView,
		setAdressTextView,setPhoneTextView,totalPriceTextView,totalPriceTextView1,allPriceTextView,cutPriceTextView,
		newGoodTextView,numTextView,sendNumTextView,useNumTextView;
	private TextView tv_commit;//提交
	/**
	 * Backing list of the rule adapter. initUI clears it, refills it in place and hands the same
	 * instance back to the adapter.
	 */
	private ArrayList<MakeCouponBean> makeCouponList;
	/**
	 * Backing list of the goods adapter. getTotalPrice sums this list, so it must be filled before
	 * the sum is taken.
	 */
	private ArrayList<MakeCouponBean> goodsList;
	private CouponBean couponBean;
	private String mUri;                         //Activity 的传输参数

	private TextView sNameTextView,couponNameTextView;
	

	private int currentUsePage;
	/**
	 * Parallel arrays from resources: the colour at an index in couponColors is used for the name
	 * at the same index in couponColorNames, so both arrays need the same length and order.
	 */
	private String[] couponColors;
	private String[] couponColorNames;
	/**
	 * Guards initDatas against starting a second load. It is set when the request is sent and
	 * cleared only on a network failure or a parse exception.
	 */
	private boolean isLoading = false;
	
	/**
	 * Set once the response contains a goods array and never cleared in this class. initUI reads
	 * it to decide whether the goods section is shown.
	 */
	private boolean isGroup = false;//是否是团购
	private boolean isCheck = true;//是否显示提交按钮
	
	private int frozen = 0;
	private int has_valid_period_of_time = 0;
	private int daynum =0,circulationNum=0,max_issue_volume = 0;
	private int relative_valid_days = 0;
	private int editKind = 0;//优惠券编辑状态  0未开始发放，1已开始，2已经结束，3已过期  4团购
	private int currentColor = 0;
	private long fixed_starting_date = 0;//优惠券发放开始时间
	private long fixed_expiration_date = 0;//优惠券发放结束时间
	
	private double goodTotalPrice = 0.0;//团购原价
	
	private boolean isNeedUse = false;//是否跳转团购
	private String period_class_of_validity = "";//有效期 fixed和其类型 
	private String opening_time= ""; //默认全时。
	private String closing_time= "";// 根据具体的时间而定。 
    private String saving_message= "";// 制定者的留言。
	private String default_image_color= "orange";// 默认的颜色。
	
    private String couponId = "";//优惠券id
	
	/**
	 * Order matters here. isCheck must be read before initTopView uses it, and initTopView creates
	 * goodsAdapter, which setViewModel calls. setViewModel runs before the response arrives, so it
	 * only fixes which controls are editable, not what they show.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_detail_view);
		editImageView = (ImageView) findViewById(R.id.editImageView);
		labelImageView = (ImageView) findViewById(R.id.labelImageView);
		contentLinearLayout = (LinearLayout) findViewById(R.id.contentLinearLayout);
		goodLinearLayout = (LinearLayout) findViewById(R.id.goodLinearLayout);
		topView = (RelativeLayout) findViewById(R.id.topView);
		
		guizeListViewCompat = (NoScrollListview) findViewById(R.id.guizeListViewCompat);
		goodsListViewCompat = (NoScrollListview) findViewById(R.id.goodsListViewCompat);
		processRelativeLayout = (RelativeLayout) findViewById(R.id.processRelativeLayout);
		topRelativeLayout = (RelativeLayout) findViewById(R.id.topRelativeLayout);
		bianjiColor = (RelativeLayout) findViewById(R.id.bianjiColor);
		processRelativeLayout = (RelativeLayout) findViewById(R.id.processRelativeLayout);
		addGuiRelativeLayout = (RelativeLayout) findViewById(R.id.addGuiRelativeLayout);
		setRelativeLayout = (RelativeLayout) findViewById(R.id.setRelativeLayout);
		addGoodsRelativeLayout = (RelativeLayout) findViewById(R.id.addGoodsRelativeLayout);
		totalPriceRelativeLayout = (RelativeLayout) findViewById(R.id.totalPriceRelativeLayout);
		
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		sNameTextView = (TextView) findViewById(R.id.sNameTextView);
		couponNameTextView = (TextView) findViewById(R.id.couponNameTextView);
		totalPriceTextView = (TextView) findViewById(R.id.totalPriceTextView);
		totalPriceTextView1 = (TextView) findViewById(R.id.totalPriceTextView1);
		effectiveDateTextView = (TextView) findViewById(R.id.effectiveDateTextView);
		useDateTextView = (TextView) findViewById(R.id.useDateTextView);
		circulationTextView = (TextView) findViewById(R.id.circulationTextView);
		colorTextView= (TextView) findViewById(R.id.colorTextView);
		setNameTextView= (TextView) findViewById(R.id.setNameTextView);
		setAdressTextView= (TextView) findViewById(R.id.setAdressTextView);
		setPhoneTextView = (TextView) findViewById(R.id.setPhoneTextView);
		allPriceTextView = (TextView) findViewById(R.id.allPriceTextView);
		cutPriceTextView = (TextView) findViewById(R.id.cutPriceTextView);
		newGoodTextView = (TextView) findViewById(R.id.newGoodTextView);
		numTextView = (TextView) findViewById(R.id.numTextView);
		sendNumTextView = (TextView) findViewById(R.id.sendNumTextView);
		useNumTextView = (TextView) findViewById(R.id.useNumTextView);
		
		makeCouponList = new ArrayList<MakeCouponBean>();
		goodsList = new ArrayList<MakeCouponBean>();
		couponBean = new CouponBean();
		makeCouponAdapter = new MakeCouponAdapter(this,makeCouponList);
		guizeListViewCompat.setAdapter(makeCouponAdapter);

		couponColors = getResources().getStringArray(R.array.coupon_color);
		couponColorNames = getResources().getStringArray(R.array.coupon_color_name);
		Intent intent = getIntent();
		mUri = intent.getStringExtra("uri");
		couponId = getIntent().getStringExtra("couponId");
		isCheck = getIntent().getBooleanExtra("isCheck", true);
		editKind = getIntent().getIntExtra("editKind", 0);
		
		// Records a view event with the Umeng analytics SDK each time the screen is created.
		MobclickAgent.onEvent(this, "view_coupon_detail_page");
		
		initTopView();
		initDatas();
		setViewModel();
	}
	
	/**
	 * Umeng session tracking is opened here and closed in onPause, so the two calls must stay
	 * paired.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	};

	@Override
	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	};
	
	/**
	 * The back icon and the commit text share one listener, and only a click on tv_commit sets
	 * isNeedUse to true. Both paths finish with RESULT_OK, so a caller must read the isNeedUse
	 * extra, not the result code, to tell them apart.
	 */
	private void initTopView(){
		goodsAdapter = new MakeGroupCouponAdapter(this,goodsList);
		goodsListViewCompat.setAdapter(goodsAdapter);
				
		ImageView mIVBack= (ImageView) findViewById(R.id.iv_user_detail_back);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		if (isCheck) {
			tv_commit.setVisibility(View.VISIBLE);
		}else {
			tv_commit.setVisibility(View.GONE);
		}
		
		View.OnClickListener oc = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (arg0.equals(tv_commit)) {
					isNeedUse = true;
				}
				Intent data = new Intent();
				data.putExtra("isNeedUse", isNeedUse);
				setResult(RESULT_OK, data);
				finish();
			}
		};
		mIVBack.setOnClickListener(oc);
		tv_commit.setOnClickListener(oc);
		// The top view is hidden on this screen whatever extras were passed.
		topView.setVisibility(View.GONE);
	}

	/**
	 * Does nothing while a load is in flight or after a successful one, because isLoading stays
	 * true on success.
	 */
	private void initDatas(){
		if (! isLoading){
			new GetDataTask().execute();
		}
	}
	
	/**
	 * doInBackground does no work. The task only makes getDataAndRefresh run later on the UI
	 * thread through onPostExecute, after onCreate has returned.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		//初始化完成则执行
		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefresh();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}
	
	/**
	 * Puts a white progress cover over the screen, then sends an authenticated GET for
	 * page/coupon-detail with couponId as the id parameter. The reply goes through
	 * LoadCacheResponsehandler to the handler o.
	 */
	private void getDataAndRefresh(){
		isLoading = true;         //加载数据，需放在UI线程中
		processRelativeLayout.setBackgroundColor(ColorUtils.getWhite());
		processRelativeLayout.setVisibility(View.VISIBLE);
		RequstClient mRequstClient = new RequstClient();
        mRequstClient.setNormalAuth(CouponDetailActivity.this);
        String uri = getBaseUrl(mRequstClient) + "page/coupon-detail?id=" +  couponId;
		
		LoadDatahandler o = new LoadDatahandler(){
			@Override
			public void onSuccess(int statusCode, String response, String extra) {
				String data = response;
				new ArrayList<MakeCouponBean>();
				try {
					JSONObject jsonData = new JSONObject(data);
					// This branch leaves isLoading true, so initDatas will not start another load
					// after a server error.
					if (jsonData.has("error")) {
						JSONObject jsonMembers = (JSONObject)jsonData.get("error");
						String errmsg = jsonMembers.getString("message");
						Toast.makeText(CouponDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
						processRelativeLayout.setVisibility(View.GONE);
						contentLinearLayout.setVisibility(View.GONE);
					}else {
						JSONObject jsonMembers = (JSONObject)jsonData.get("data");
						JSONObject couponObject = (JSONObject)jsonMembers.get("coupon");
						// getString, getLong and getInt throw when a key is absent, so every field
						// read here is required. Only goods and goods_price are checked with has()
						// first.
						couponBean.setCouponId(couponObject.getString("couponId"));
						couponBean.setCoverColor(couponObject.getString("coverColor"));
						couponBean.setName(couponObject.getString("name"));
						couponBean.setValidityClass(couponObject.getString("validityClass"));
						couponBean.setFixedEndDate(couponObject.getLong("fixedEndDate"));
						couponBean.setFixedStartDate(couponObject.getLong("fixedStartDate"));
						couponBean.setMaxIssueVolume(couponObject.getInt("maxIssueVolume"));
						couponBean.setNumberOfSent(couponObject.getInt("numberOfSent"));
						couponBean.setNumberOfUsed(couponObject.getInt("numberOfUsed"));
						couponBean.setRelativeValidDays(couponObject.getInt("relativeValidDays"));
						couponBean.setFrozen(couponObject.getInt("frozen"));
						couponBean.setHasShopHours(couponObject.getInt("hasShopHours"));
						couponBean.setOpeningHour(couponObject.getString("openingHour"));
						couponBean.setClosingHour(couponObject.getString("closingHour"));
						couponBean.setNumberOfReceived(couponObject.getInt("numberOfReceived"));
						
						ArrayList<MakeCouponBean> makeCouponBeans = new ArrayList<MakeCouponBean>();
						// Each rule arrives as a plain string and becomes a MakeCouponBean with
						// only its name set. An empty array gives an empty rule list.
						JSONArray defaultRulesArray = couponObject.getJSONArray("rules");
						for (int i = 0; i < defaultRulesArray.length(); i++) {
							MakeCouponBean makeCouponBean = new MakeCouponBean();
							makeCouponBean.setName(defaultRulesArray.getString(i));
							makeCouponBeans.add(makeCouponBean);
						}
						couponBean.setRules(makeCouponBeans);
						
						CouponContactBean contactBean = new CouponContactBean();
						JSONObject contactObject = (JSONObject)jsonMembers.get("contact");
						contactBean.setAddress(contactObject.getString("address"));
						contactBean.setFullName(contactObject.getString("fullName"));;
						contactBean.setShortNameL(contactObject.getString("shortName"));
						contactBean.setTel(contactObject.getString("tel"));
						couponBean.setContact(contactBean);
						
						CouponLinksBean linksBean = new CouponLinksBean();
						JSONObject linksObject = (JSONObject)jsonMembers.get("links");
						linksBean.setConfigureContact(linksObject.getString("configureContact"));
						linksBean.setDelete(linksObject.getString("delete"));
						linksBean.setFreeze(linksObject.getString("freeze"));
						linksBean.setSave(linksObject.getString("save"));
						linksBean.setUnfreeze(linksObject.getString("unfreeze"));
						couponBean.setLinks(linksBean);
						//团购的
						if (couponObject.has("goods")) {
							isGroup = true;
							
							JSONArray goodsArray = couponObject.getJSONArray("goods");
							ArrayList<MakeCouponBean> list = new ArrayList<MakeCouponBean>();
							for (int i = 0; i < goodsArray.length(); i++) {
								JSONObject goodObject = goodsArray.getJSONObject(i);
								MakeCouponBean goodBean = new MakeCouponBean();
								goodBean.setName(goodObject.getString("name"));
								String numString = goodObject.getString("quantity");
								goodBean.setNumber(numString);
								goodBean.setPrice(goodObject.getDouble("price"));
								list.add(goodBean);
							}
							couponBean.setGoods(list);
						
						}
						if (couponObject.has("goods_price")) {
							couponBean.setGoods_price(couponObject.getDouble("goods_price"));
						}
						
						// initUI runs inside the try, so a failure while filling the views is
						// handled the same way as a parse failure.
						initUI();
						processRelativeLayout.setVisibility(View.GONE);
						contentLinearLayout.setVisibility(View.VISIBLE);
					} 
				} catch (Exception e) {
					Log.d("ActivityBase", "e ... =" + e);
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
					contentLinearLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				isLoading = false;
				processRelativeLayout.setVisibility(View.GONE);
				contentLinearLayout.setVisibility(View.GONE);
				super.onFailure(error, message);
			}
		};
		mRequstClient.get(uri, new LoadCacheResponsehandler(o));
	}
	
	/**
	 * Copies couponBean into the views. It returns without touching anything if the contact is
	 * missing, and it relies on the parser having set the rules.
	 */
	private void initUI(){
		if(couponBean == null || couponBean.getContact() == null) return;
		String num = getResources().getString(R.string.mc_edit_num,couponBean.getNumberOfSent(),couponBean.getNumberOfUsed());
		sendNumTextView.setText(getResources().getString(R.string.mc_edit_send_num,couponBean.getNumberOfSent()));
		useNumTextView.setText(getResources().getString(R.string.mc_edit_use_num,couponBean.getNumberOfUsed()));
		numTextView.setText(num);
		CouponContactBean contactBean = couponBean.getContact();
		sNameTextView.setText(contactBean.getShortName());
		couponNameTextView.setText(couponBean.getName());
		
		period_class_of_validity = couponBean.getValidityClass();
		fixed_starting_date = couponBean.getFixedStartDate();
		fixed_expiration_date = couponBean.getFixedEndDate();
		relative_valid_days = couponBean.getRelativeValidDays();
		has_valid_period_of_time = couponBean.getHasShopHours();
		
		//赋值
		if (period_class_of_validity.equals("fixed")) {
			// Only the exact class "fixed" shows a start and end date; any other class shows the
			// relative day count. Each stored date is multiplied by 1000 before formatting, so a
			// stored 1 is passed as 1000.
			String startString = StringUtils.convertSecondsToYYMMDDString(fixed_starting_date * 1000);
			startString = StringUtils.parseTime(startString);
			String endString = StringUtils.convertSecondsToYYMMDDString(fixed_expiration_date * 1000);
			endString = StringUtils.parseTime(endString);
			effectiveDateTextView.setText(getResources().getString(
					R.string.mc_edit_date,startString,endString));
		}else {
			// For example, a relative_valid_days of 30 is passed as the text "30" into
			// mc_edit_date_no.
			String days = relative_valid_days+"";
			effectiveDateTextView.setText(getResources().getString(
					R.string.mc_edit_date_no,days));
		}
		
		opening_time = couponBean.getOpeningHour();
		closing_time = couponBean.getClosingHour();
		// A value of 0 selects the no-hours text. Any other value, not just 1, prints the opening
		// and closing hours.
		if (has_valid_period_of_time == 0) {
			useDateTextView.setText(getResources().getString(
					R.string.mc_edit_hour_no));
		}else {
			useDateTextView.setText(getResources().getString(
					R.string.mc_edit_hour,opening_time,closing_time));
		}
		
		max_issue_volume = couponBean.getMaxIssueVolume();
		// A maximum issue volume of 0 selects the mc_edit_cir_no text. Any other value, including
		// a negative one, is printed as a number.
		if (max_issue_volume == 0) {
			circulationTextView.setText(getResources().getString(
					R.string.mc_edit_cir_no));
		}else {
			circulationTextView.setText(getResources().getString(
					R.string.mc_edit_cir,(max_issue_volume+"")));
		}
		
		// Clearing first keeps a repeated initUI from duplicating the rules.
		makeCouponList.clear();
		ArrayList<MakeCouponBean> makeCouponBeans = couponBean.getRules();
		for (int i = 0; i < makeCouponBeans.size(); i++) {
			makeCouponList.add(makeCouponBeans.get(i));
		}
		makeCouponAdapter.setListdata(makeCouponList);
		makeCouponAdapter.notifyDataSetChanged();
		
		setPhoneTextView.setText(contactBean.getTel());
		setAdressTextView.setText(contactBean.getAddress());
		setNameTextView.setText(contactBean.getFullName());
		// Linear search for the cover colour's name. With no match, index stays 0 and the first
		// colour is used. For example, a name matching the third entry gives index 2, and
		// couponColors[2] becomes the header background.
		int index = 0;
		String coverColor = couponBean.getCoverColor();
		for (int i = 0; i < couponColorNames.length; i++) {
			if (coverColor.equals(couponColorNames[i])) {
				index = i;
				break;
			}
		}
		currentColor = index;
		// 未匹配时使用第一个颜色
		default_image_color = couponColorNames[index];
		// Adds 15dp of bottom padding, converted to pixels for the screen density. parseColor
		// below throws on a malformed colour string, and that exception ends in the onSuccess
		// catch.
		topRelativeLayout.setPadding(0, 0, 0,
				DensityUtil.dip2px(CouponDetailActivity.this, 15));
		topRelativeLayout.setBackgroundColor(Color
				.parseColor(couponColors[index]));
		
		frozen = couponBean.getFrozen();
		
		// The edit icon is shown only while no coupon has been sent. editKind 4 below hides it as
		// well.
		int i = couponBean.getNumberOfSent();
		if (i > 0) {
			editImageView.setVisibility(View.GONE);
		}else {
			editImageView.setVisibility(View.VISIBLE);
		}
		
		if (couponBean.getLinks() == null) return ;
		RequstClient mRequstClient = new RequstClient();
		
		// editKind comes from the Intent, not from the response. Case 1 shows the freeze label
		// only when the server reports frozen as 1. Code 0 and unknown codes leave the label as
		// the layout defines it.
		switch (editKind) {
		case 1:
			if (frozen == 1) {
				labelImageView.setVisibility(View.VISIBLE);
				labelImageView.setImageResource(R.drawable.coupon_edit_freeze);
			}else {
				labelImageView.setVisibility(View.GONE);
			}
			break;
		case 2://已经结束
			labelImageView.setVisibility(View.VISIBLE);
			labelImageView.setImageResource(R.drawable.coupon_edit_finishx);
			break;
			
		case 3://已过期
			labelImageView.setVisibility(View.VISIBLE);
			labelImageView.setImageResource(R.drawable.coupon_edit_overdue);
			break;
		case 4:
			editImageView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
		// Goods are copied into goodsList before getTotalPrice runs, because that method sums the
		// list. goodTotalPrice is the group price from goods_price and is shown as received. The
		// cut price is StringUtils.sub of the list total and that group price.
		if (isGroup) {//是团购
			goodsList.clear();
			for (int j = 0; j < couponBean.getGoods().size(); j++){
				goodsList.add(couponBean.getGoods().get(j));
			}
			goodTotalPrice= couponBean.getGoods_price();
			
			goodLinearLayout.setVisibility(View.VISIBLE);
			goodsAdapter.setListdata(goodsList);
			goodsAdapter.notifyDataSetChanged();
			totalPriceTextView.setVisibility(View.GONE);
			totalPriceRelativeLayout.setVisibility(View.VISIBLE);
			totalPriceTextView1.setText(goodTotalPrice + "");
			double totatlPrice = getTotalPrice();
			double cutPrice = StringUtils.sub(totatlPrice, goodTotalPrice);
			allPriceTextView.setText(getResources().getString(R.string.coupon_group_total_price, totatlPrice+""));
			cutPriceTextView.setText(getResources().getString(R.string.coupon_group_cut_price, cutPrice+""));
			newGoodTextView.setVisibility(View.GONE);			
			goodsListViewCompat.setVisibility(View.VISIBLE);
		}else {
			goodLinearLayout.setVisibility(View.GONE);
		}
		
		// mHandler is inherited from ActivityBase. The scroll runs 200 ms later and puts the page
		// back at the top after the lists have been refilled.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollView1.scrollTo(0, 0);
			}
		}, 200);
	}
	
	/**
	 * Locks the screen into view-only mode. Editing controls are disabled, the settings and add
	 * rows are hidden, and both adapters are told not to offer deletion. The sent and used counts
	 * are shown.
	 */
	private void setViewModel(){
		couponNameTextView.setEnabled(false);
		effectiveDateTextView.setEnabled(false);
		useDateTextView.setEnabled(false);
		bianjiColor.setEnabled(false);
		colorTextView.setVisibility(View.GONE);
		setRelativeLayout.setVisibility(View.GONE);
		addGuiRelativeLayout.setVisibility(View.GONE);
		makeCouponAdapter.setDel(false);
		makeCouponAdapter.notifyDataSetChanged();
		guizeListViewCompat.setEnabled(false);
		
		goodsAdapter.setDel(false);
		goodsAdapter.notifyDataSetChanged();
		
		addGoodsRelativeLayout.setVisibility(View.GONE);
		useNumTextView.setVisibility(View.VISIBLE);
		sendNumTextView.setVisibility(View.VISIBLE);
	}
	
	//获得总价格
	private double getTotalPrice(){
		// Adds each item's price once with StringUtils.add; the quantity set on the bean is not
		// used. If anything throws, the empty catch keeps the partial sum reached so far, and an
		// empty list gives 0.0.
		double total = 0.0;
		try {
			for (int i = 0; i < goodsList.size(); i++) {
				MakeCouponBean bean = goodsList.get(i);
				double item = bean.getPrice();
				total = StringUtils.add(total, item);
			}
		
		} catch (Exception e) {
		}
		// Truncates to two decimals rather than rounding, e.g. 12.349 becomes 12.34.
		total = BigDecimal.valueOf(total).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
		return total;
	}
}
