/*
 * Shows an existing coupon loaded from the server by id and lets the user switch into an edit mode
 * to change its name, validity dates, usable hours, circulation, cover color, rules and, for
 * group-buy coupons, goods, then save, delete, freeze or unfreeze it. onCreate reads the coupon
 * id, editKind and the previous page's CouponBean from the Intent, then a detail request fills
 * couponBean and initUI copies its values into the superclass's shared fields and views.
 * setViewModel and setEditModel switch between the read-only and editable layouts, and the
 * overridden hooks such as setCouponName, setCouponRule and saveCouponSuccess write popup and save
 * results back into this page's state. On exit, gotoFinish returns a rebuilt CouponBean to the
 * caller only when isModify was set by a successful save or freeze change.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.CouponBean;
import com.obmevia.zhanggui.bean.CouponContactBean;
import com.obmevia.zhanggui.bean.CouponLinksBean;
import com.obmevia.zhanggui.bean.MakeCouponBean;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.MakeCouponAdapter;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.StringUtils;
import com.obmevia.zhanggui.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: EditCouponActivity 
 * @Description: 优惠券编辑页面
 */
public class EditCouponActivity extends MakeGroupCouponBaseActivity {
	private ImageView editImageView;//编辑按钮
	private ImageView deleteImageView;//删除按钮
	private ImageView frozenImageView;//冻结/解冻按钮
	private ImageView labelImageView;//标签按钮
	/**
	 * Container for the edit, delete, freeze and label buttons; it is shown in read-only mode and
	 * hidden in edit mode.
	 */
	private RelativeLayout editRelativeLayout;
	
	private TextView  numTextView;//数量
	private TextView  sendNumTextView;//发放数量
	private TextView  useNumTextView;//使用数量
	 
	/**
	 * Holds the server copy of the coupon. It starts empty (from initViews) and gets contact,
	 * links and rules only after the detail response is parsed. The delete, freeze and settings
	 * actions read their links from it.
	 */
	private CouponBean couponBean;//数据
	/**
	 * 1 means frozen, 0 means not frozen. initUI loads it from the server, configFrozen flips it
	 * on success, and the freeze button uses it to pick the freeze link or the unfreeze link.
	 */
	private int frozen = 0;//冻结状态
	/**
	 * Read from the Intent. initUI uses it to choose which buttons and label to show; the value 4
	 * is also handled and hides the freeze, delete and edit buttons. It is returned unchanged in
	 * the result intents.
	 */
	private int editKind = 0;//0-表示编辑状态 1-冻结状态 2-完成 3-失效
	/**
	 * Index into couponColors and couponColorNames; the color button cycles it through 0 to 4.
	 */
	private int currentColor = 0;//当前点击的颜色
	
	//规则相关
	private int guiZeKind = 0;//0-表示添加 1-表示点击
	/**
	 * Index of the tapped rule in makeCouponList. It stays -1 while adding, and in that case
	 * setCouponRule does not read it.
	 */
	private int guiZePosition = -1;//当前点击的优惠券位置
	private ScrollView scrollView1;
	/**
	 * Appended as the id parameter of the coupon-detail request.
	 */
	private String couponId = "";
	
	/**
	 * The coupon handed over by the previous page. After an unfreeze, its editKind decides which
	 * status label reappears.
	 */
	private CouponBean couponBeanLast;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the content view already exists when the
		// superclass's onCreate runs.
		setContentView(R.layout.edit_coupon_activity_view);
		super.onCreate(savedInstanceState);
		
		scrollView1 = (ScrollView)findViewById(R.id.scrollView1);
		editImageView = (ImageView)findViewById(R.id.editImageView);
		deleteImageView = (ImageView)findViewById(R.id.deleteImageView);
		frozenImageView = (ImageView)findViewById(R.id.frozenImageView);
		labelImageView = (ImageView)findViewById(R.id.labelImageView);
		editRelativeLayout = (RelativeLayout)findViewById(R.id.editRelativeLayout);
		numTextView = (TextView)findViewById(R.id.numTextView);
		sendNumTextView = (TextView)findViewById(R.id.sendNumTextView); 
		useNumTextView = (TextView)findViewById(R.id.useNumTextView);
		
		//获取上个页面传递过来的参数
		couponId = getIntent().getStringExtra("couponId");
		editKind = getIntent().getIntExtra("editKind", 0);
		// frozenKind starts as the incoming editKind. The freeze handlers later set it to 1 or 0,
		// and gotoFinish returns it as the bean's editKind.
		frozenKind = editKind;
		couponBeanLast = (CouponBean)getIntent().getSerializableExtra("couponBean");
		currentUsePage = 1;
		// The order matters here: initViews creates makeCouponAdapter, and initClicks registers a
		// listener on that adapter, so initClicks must run after initViews. initDatas only starts
		// the request; the views are filled later, when the response arrives.
		initViews();
		initDatas();
		initClicks();
		//优惠券名称弹出窗口
		initPopEditCouponName();
		//商品规则弹出窗口
		initPopCouponRule();
		//添加商品弹出窗口
		initPopCouponAddRule(); 
	} 
	
	/**
	 * @Title: initViews 
	 * @Description: 初始化控件
	 */
	private void initViews(){
		// An empty placeholder until getDataAndRefresh fills it from the response.
		couponBean = new CouponBean();
		// The adapter shares makeCouponList with the rest of the page, so every later add, remove
		// or swap on that list becomes visible after notifyDataSetChanged.
		makeCouponAdapter = new MakeCouponAdapter(this, makeCouponList);
		guizeListViewCompat.setAdapter(makeCouponAdapter);
		// The page always opens read-only; the edit button switches it to edit mode.
		setViewModel();
	}
	
	/**
	 * @Title: initClicks 
	 * @Description: 各个控件的监听事件
	 */
	private void initClicks(){
		//编辑优惠券按钮
		editImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setEditModel();
			}
		});
		
		//优惠券名称-弹出优惠券弹出窗口
		couponNameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the name toggles the name popup: a second tap closes it.
				if (popEditCouponName.isShowing()) {
					popEditCouponName.dismiss();
				} else {
                    //设置弹出窗口的父view
					popEditCouponName.showAtLocation(parentLinearLayout, Gravity.FILL, 0, 0);
					UIUtils.callSoftInput(et_add_coupon_name);
					
					// Pre-fills the editor with the current name and puts the cursor at the end.
					// An empty name leaves the editor unchanged.
					String str = couponNameTextView.getText().toString();
					if(str != null && !str.isEmpty()){
						et_add_coupon_name.setText(str);
						et_add_coupon_name.setSelection(str.length());
					}
				}
			}
		});
		
		//有效日期-弹出生效日期弹出窗口
		effectiveDateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popEffectCouponDate != null && popEffectCouponDate.isShowing()) {
					popEffectCouponDate.dismiss();
				} else {
					// initPopEffectCouponDate is called before each show. The null check above
					// covers the first tap, before the popup has ever been set up.
					initPopEffectCouponDate(false);
					//设置弹出窗口的父view
					popEffectCouponDate.showAtLocation(parentLinearLayout, Gravity.FILL, 0, 0);
				}
			} 
		});
		
		//可用时间-弹出使用日期弹出窗口
		useDateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popUseCouponDate != null && popUseCouponDate.isShowing()) {
					popUseCouponDate.dismiss();
				} else {
					// Built the same way as the date popup: it is set up again on every opening
					// tap.
					initPopUseCouponDate(false);
					//设置弹出窗口的父view
					popUseCouponDate.showAtLocation(parentLinearLayout, Gravity.FILL, 0, 0);
				}
			}
		});
		
		//流通数量-弹出使用流通数量窗口
		circulationTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (popMaxCirculationCoupon != null && popMaxCirculationCoupon.isShowing()) {
					popMaxCirculationCoupon.dismiss();
				} else {
					// The circulation popup is also set up on each opening tap, before it is
					// shown.
					initPopMaxCirculationCoupon(false);
					//设置弹出窗口的父view
					popMaxCirculationCoupon.showAtLocation(parentLinearLayout, Gravity.FILL, 0, 0);
				}
			}
		});
		
		//修改颜色
		bianjiColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cycles through five colors: at index 4 it wraps to 0, otherwise it adds 1. For
				// example, 3 goes to 4, then to 0, then to 1.
				if(currentColor >= 4){
					currentColor = 0;
				}else{
					currentColor = currentColor + 1;					
				}
				topRelativeLayout.setBackgroundColor(Color.parseColor(couponColors[currentColor]));
				// Stores the color's name, not its value. gotoFinish and saveCouponSuccess copy
				// this name into the bean as the cover color.
				default_image_color = couponColorNames[currentColor];
			}
		});
		
		//添加规则
		addGuiRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 // Puts the rule popup into add mode, so the text it returns is appended as a new
				 // rule.
				 guiZeKind = 0;
				 guiZePosition = -1;
				 // The same control toggles: if the add popup is already showing, a tap closes it
				 // instead of reopening it.
				 if(popCouponAddRule.isShowing()){
					 popCouponAddRule.dismiss();
				 }else{
					 popCouponAddRule.showAtLocation(parentLinearLayout,
								Gravity.FILL, 0, 0);
					 UIUtils.callSoftInput(et_add_coupon_rule);
				 }
			}
		});
		
		//点击已存在的规则-修改规则
		guizeListViewCompat
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long positon) {
						// Puts the popup into edit mode and records which rule to replace when
						// setCouponRule receives the new text.
						guiZeKind = 1;
						guiZePosition = position;
						String contentString = makeCouponList.get(position).getName();
						if(popCouponAddRule.isShowing()){
							popCouponAddRule.dismiss();
						}else{
							popCouponAddRule.showAtLocation(parentLinearLayout,
									Gravity.FILL, 0, 0);
							// Pre-fills the editor with the tapped rule's text and puts the cursor
							// at the end.
							et_add_coupon_rule.setText(contentString);
							et_add_coupon_rule.setSelection(contentString.length());
							 UIUtils.callSoftInput(et_add_coupon_rule);
						}
					}
				});
		
		//规则编辑
		makeCouponAdapter.setOnClickListener(new MakeCouponAdapter.OnClickListener() {
			@Override
			public void onDeleteClick(BaseAdapter adapter, View view,
					final int position) {
				// Removes the rule directly from the shared list; the adapter is then given the
				// same list and redrawn.
				makeCouponList.remove(position);
                makeCouponAdapter.setListdata(makeCouponList);
				makeCouponAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNextClick(BaseAdapter adapter, View view,
					final int position) {
				// Opens the move/delete menu next to the tapped row, shifted by the fixed offsets.
				popCouponRule.showAsDropDown(view, -30, -80);
				// The first rule cannot move up, so tv_1 is hidden; the last rule cannot move
				// down, so tv_2 is hidden. With three rules, position 2 shows only up and delete.
				// With one rule, only delete remains.
				if(position == 0){
					tv_1.setEnabled(false);
					tv_1.setTextColor(ColorUtils.getTextGrey());
					tv_1.setVisibility(View.GONE);
					
				}else{
					tv_1.setEnabled(true);
					tv_1.setTextColor(ColorUtils.getBlace());
					tv_1.setVisibility(View.VISIBLE);
				}
				
				if(position == (makeCouponList.size() - 1)){
					tv_2.setEnabled(false);
					tv_2.setTextColor(ColorUtils.getTextGrey());
					tv_2.setVisibility(View.GONE);
				}else{
					tv_2.setEnabled(true);
					tv_2.setTextColor(ColorUtils.getBlace());
					tv_2.setVisibility(View.VISIBLE);
				}
				
				// All three listeners are attached again each time the menu opens, so they capture
				// the position of the row that opened it.
				tv_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Moves the rule up by swapping it with the one before it. Position 0
						// never reaches this, because tv_1 is hidden for it.
						Collections.swap(makeCouponList, position, (position - 1));
		                makeCouponAdapter.setListdata(makeCouponList);
		                
		                makeCouponAdapter.notifyDataSetChanged();
		                popCouponRule.dismiss();
					}
				});
				
				tv_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Moves the rule down by swapping it with the next one. The last position
						// never reaches this, because tv_2 is hidden for it.
						Collections.swap(makeCouponList, position, (position + 1));
		                makeCouponAdapter.setListdata(makeCouponList);
		                makeCouponAdapter.notifyDataSetChanged();
		                popCouponRule.dismiss();
					}
				});
				
				tv_3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes the rule this menu was opened for and closes the menu.
						makeCouponList.remove(position);
		                makeCouponAdapter.setListdata(makeCouponList);
		                makeCouponAdapter.notifyDataSetChanged();
		                popCouponRule.dismiss();
					}
				});
			}
		});
		
		//设置
		setRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The contact-settings link comes from the loaded coupon's links.
				String linkStr = couponBean.getLinks().getConfigureContact();
				gotoSetPage(linkStr);
			}
		});
		
		//保存
		saveImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//检测通过后保存
				if(checkSaveCoupon()){
					saveMakeCoupon();
				}
			}
		});
		
		//左上角返回
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible save button means the page is in edit mode, so going back asks the
				// user to confirm discarding the edits instead of leaving.
				if(saveImageView.getVisibility() == View.VISIBLE){
					// showSavePop builds a new window each time, so the isShowing check that
					// follows is false and the popup is shown.
					showSavePop();
					if (popCouponSave != null && popCouponSave.isShowing()) {
						popCouponSave.dismiss();
					} else {
						//设置弹出窗口的父view
						popCouponSave.showAtLocation(parentLinearLayout, Gravity.FILL, 0, 0);
					}
				}else{
					// In read-only mode, back leaves the page at once.
					gotoFinish();
				}
			}
		});
		
		//删除
		deleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String titleText = getResources().getString(R.string.mc_delete_config);
				// Builds the shared confirmation popup with the delete message, then shows it.
				showCommonPop(titleText);
				if (popCommon != null && popCommon.isShowing()) {
					popCommon.dismiss();
				} else {
					//设置弹出窗口的父view
					popCommon.showAtLocation(parentLinearLayout, Gravity.FILL, 0, 0);
				}
			}
		});
		
		//冻结/解冻
		frozenImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current frozen state decides which server link is posted.
				if(frozen == 0){
					//点击冻结时
					configFrozen(couponBean.getLinks().getFreeze());
				}else{
					//点击解冻时
					configFrozen(couponBean.getLinks().getUnfreeze());
				}
			}
		});
	}
	
	/**
	 * @Title: gotoFinish 
	 * @Description: 关闭页面
	 */
	private void gotoFinish(){
		//结束当前页面,返回对应值  
		Intent intent = new Intent();
		// isModify is set only after a successful save or freeze change; otherwise the caller gets
		// RESULT_CANCELED and no data.
		if(isModify){
			String title = couponNameTextView.getText().toString().trim();
			// This local bean shadows the field. It is built from the superclass's current field
			// values rather than from the server copy, so the caller receives the edited state.
			CouponBean couponBean = new CouponBean();
			couponBean.setCoverColor(default_image_color);
			couponBean.setName(title);
			couponBean.setValidityClass(period_class_of_validity);
			couponBean.setFixedEndDate(fixed_expiration_date);
			couponBean.setFixedStartDate(fixed_starting_date);
			couponBean.setMaxIssueVolume(max_issue_volume);
			couponBean.setRelativeValidDays(relative_valid_days);
			couponBean.setHasShopHours(has_valid_period_of_time);
			couponBean.setOpeningHour(opening_time);
			couponBean.setClosingHour(closing_time);
			couponBean.setRules(makeCouponList);
			couponBean.setFrozen(frozen);
			// The bean's editKind is frozenKind, which reflects any freeze or unfreeze done on
			// this page. The plain editKind extra carries the value the page was opened with.
			couponBean.setEditKind(frozenKind);
			
			Bundle bundle = new Bundle();
            bundle.putSerializable("couponBean", couponBean);
            intent.putExtras(bundle);
			intent.putExtra("editKind", editKind);
			
			// isModifyKind and modifyKind are set by saveCouponSuccess when an expired coupon is
			// saved.
			intent.putExtra("isModifyKind", isModifyKind);//表示失效状态下是否被修改过
			intent.putExtra("modifyKind", modifyKind);
			setResult(RESULT_OK, intent);  
		}else{
			setResult(RESULT_CANCELED, intent);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rule as the top-left back button. A repeat count
		// of 0 ignores the key's auto-repeat events, and returning true stops the default finish.
		// Other keys, and repeated back events, go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try{
				if (event.getRepeatCount() == 0 && this != null) {
					if(saveImageView.getVisibility() == View.VISIBLE){
						showSavePop();
						if (popCouponSave != null && popCouponSave.isShowing()) {
							popCouponSave.dismiss();
						} else {
							//设置弹出窗口的父view
							popCouponSave.showAtLocation(parentLinearLayout, Gravity.FILL, 0, 0);
						}
					}else{
						gotoFinish(); 
					}
					return true;
				}
			}catch(Exception e){
				
			}
		}
		return super.onKeyDown(keyCode, event);
	} 

	private void initDatas(){
		// isLoading is set true when a request starts and reset only on failure or a parse error.
		// After a successful load, later calls return here.
		if (isLoading){
			return;
		}
		new GetDataTask().execute();
	}
	
	/**
	 * The task does no background work. Its only effect is to run getDataAndRefresh in
	 * onPostExecute, on the UI thread, after one pass through the AsyncTask executor.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefresh();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}
	}
	
	/**
	 * @Title: getDataAndRefresh 
	 * @Description: 获取数据
	 */
	private void getDataAndRefresh() {
		// A white progress overlay covers the content while the detail request runs.
		isLoading = true;
		processRelativeLayout.setBackgroundColor(ColorUtils.getWhite());
		processRelativeLayout.setVisibility(View.VISIBLE);
		
		final RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		// The detail URL is the client's base URL plus the coupon-detail path and the id from the
		// Intent.
		String url = getBaseUrl(mRequstClient) + "page/coupon-detail?id="+couponId;
		LoadDatahandler dataHandler = new LoadDatahandler(){
			@Override
			public void onSuccess(int arg0, String data, String arg2) {
				ArrayList<Integer> depIdLists = new ArrayList<Integer>();
				((ZGApplication) getApplication())
						.getSession().getAccount().getContracts();
				try {
					JSONObject jsonObject = new JSONObject(data);
					// A response that has an error object shows its message and hides both the
					// progress overlay and the content.
					if (jsonObject.has("error")) {
						JSONObject errorMessage = jsonObject.getJSONObject("error");
						String errorMsg = errorMessage.getString("message");
					    Toast.makeText(EditCouponActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					    processRelativeLayout.setVisibility(View.GONE);
					    contentLinearLayout.setVisibility(View.GONE);
					}else{
						JSONObject dataResponse = jsonObject.getJSONObject("data");
						//优惠券
						JSONObject couponResponseObject = dataResponse.getJSONObject("coupon");
						couponBean.setCouponId(couponResponseObject.getString("couponId"));
						couponBean.setCoverColor(couponResponseObject.getString("coverColor"));
						couponBean.setName(couponResponseObject.getString("name"));
						couponBean.setValidityClass(couponResponseObject.getString("validityClass"));
						couponBean.setFixedEndDate(couponResponseObject.getLong("fixedEndDate"));
						couponBean.setFixedStartDate(couponResponseObject.getLong("fixedStartDate"));
						couponBean.setMaxIssueVolume(couponResponseObject.getInt("maxIssueVolume"));
						couponBean.setNumberOfSent(couponResponseObject.getInt("numberOfSent"));
						couponBean.setNumberOfUsed(couponResponseObject.getInt("numberOfUsed"));
						couponBean.setRelativeValidDays(couponResponseObject.getInt("relativeValidDays"));
						// frozen is the only optional coupon key here. When it is absent, the bean
						// keeps its own default.
						if(couponResponseObject.has("frozen")){
							couponBean.setFrozen(couponResponseObject.getInt("frozen"));
						}
						couponBean.setHasShopHours(couponResponseObject.getInt("hasShopHours"));
						couponBean.setOpeningHour(couponResponseObject.getString("openingHour"));
						couponBean.setClosingHour(couponResponseObject.getString("closingHour"));
						couponBean.setNumberOfReceived(couponResponseObject.getInt("numberOfReceived"));
						//规则
						ArrayList<MakeCouponBean> makeCouponList = new ArrayList<MakeCouponBean>();
						// rules is an array of plain strings. Each string becomes a MakeCouponBean
						// that carries only a name.
						JSONArray rulesArray = couponResponseObject.getJSONArray("rules");
						for(int i=0;i<rulesArray.length();i++){
							MakeCouponBean makeCouponBean = new MakeCouponBean();
							String rulesName = rulesArray.getString(i);
							makeCouponBean.setName(rulesName);
							makeCouponList.add(makeCouponBean);
						}
						couponBean.setRules(makeCouponList);
						//联系人
						CouponContactBean couponContactBean = new CouponContactBean();
						JSONObject contactObject = dataResponse.getJSONObject("contact");
						couponContactBean.setAddress(contactObject.getString("address"));
						couponContactBean.setFullName(contactObject.getString("fullName"));
						couponContactBean.setShortNameL(contactObject.getString("shortName"));
						couponContactBean.setTel(contactObject.getString("tel"));
						couponBean.setContact(couponContactBean);
						//Link
						CouponLinksBean couponLinksBean = new CouponLinksBean();
						JSONObject linksObject = dataResponse.getJSONObject("links");
						couponLinksBean.setConfigureContact(linksObject.getString("configureContact"));
						couponLinksBean.setDelete(linksObject.getString("delete"));
						couponLinksBean.setFreeze(linksObject.getString("freeze"));
						couponLinksBean.setSave(linksObject.getString("save"));
						couponLinksBean.setUnfreeze(linksObject.getString("unfreeze"));
						couponBean.setLinks(couponLinksBean);
						//商品-针对团购优惠券
						if(couponResponseObject.has("goods")){
							isGroup = true;
							JSONArray jsonArray = couponResponseObject.getJSONArray("goods");
							ArrayList<MakeCouponBean> list1 = new ArrayList<MakeCouponBean>();
							for(int i=0;i<jsonArray.length();i++){ 
								JSONObject jsonObject1 = jsonArray.getJSONObject(i);
								MakeCouponBean bean = new MakeCouponBean();
								bean.setName(jsonObject1.getString("name"));
								String quantity = jsonObject1.getString("quantity");
								bean.setNumber(quantity);
								bean.setPrice(jsonObject1.getDouble("price"));
								list1.add(bean);
							}
							couponBean.setGoods(list1);
						}
						
						if(couponResponseObject.has("goods_price")){
							couponBean.setGoods_price(couponResponseObject.getDouble("goods_price"));
						}
						
						// initUI runs only after the bean has its contact and links, because it
						// returns early without them.
						initUI();
						processRelativeLayout.setVisibility(View.GONE);
						contentLinearLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					Log.d(TAG, "e ... =" + e);
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
					contentLinearLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				try {
					// The failure body is parsed as JSON to find an error message. A body that is
					// not JSON is only logged.
					JSONObject jsonObject = new JSONObject(errorMessage);
					if(jsonObject.has("error")){
						JSONObject errorObject = jsonObject.getJSONObject("error");
						String errorDesc = errorObject.getString("message");
						showToast(errorDesc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				isLoading = false;
				processRelativeLayout.setVisibility(View.GONE);
				contentLinearLayout.setVisibility(View.GONE);
				super.onFailure(errorCode, errorMessage);
			}
		};
		// The request is a GET, with the data handler wrapped in LoadNewCacheResponsehandler.
		mRequstClient.get(url, new LoadNewCacheResponsehandler(dataHandler));
	}
	
	/**
	 * @Title: initUI 
	 * @Description: 初始化UI
	 */
	private void initUI(){
		// The contact is set only when a response is parsed successfully, so a null contact means
		// there is no loaded data to show.
		if(couponBean == null || couponBean.getContact() == null){
			return;
		}
		
		// The first string is formatted with both the sent and the used counts; the next two show
		// each count on its own.
		String alreadyReceived = getResources().getString(R.string.mc_edit_num, couponBean.getNumberOfSent(),couponBean.getNumberOfUsed());
		numTextView.setText(alreadyReceived);
		
		sendNumTextView.setText(getResources().getString(R.string.mc_edit_send_num, couponBean.getNumberOfSent()));
		useNumTextView.setText(getResources().getString(R.string.mc_edit_use_num, couponBean.getNumberOfUsed())); 
		
		CouponContactBean contact = couponBean.getContact();
		sNameTextView.setText(contact.getShortName());
		couponNameTextView.setText(couponBean.getName());
		
		// These superclass fields hold the working values that the popups change and that the save
		// and gotoFinish code reads.
		period_class_of_validity = couponBean.getValidityClass();
		fixed_starting_date = couponBean.getFixedStartDate();
		fixed_expiration_date = couponBean.getFixedEndDate();
		relative_valid_days = couponBean.getRelativeValidDays();
		has_valid_period_of_time = couponBean.getHasShopHours();
		// For a fixed validity period, the start and end values are stored in seconds and
		// multiplied by 1000 before formatting, so 1,000 seconds becomes 1,000,000 ms. Any other
		// class shows the relative number of valid days.
		if(period_class_of_validity.equals("fixed")){
			String val1 = StringUtils.convertSecondsToYYMMDDString(fixed_starting_date*1000L);
			val1 = StringUtils.parseTime(val1);
			String val2 = StringUtils.convertSecondsToYYMMDDString(fixed_expiration_date*1000L);
			val2 = StringUtils.parseTime(val2);
			effectiveDateTextView.setText(getResources().getString(R.string.mc_edit_date, val1,val2));			
		}else{
			String dateStr = relative_valid_days+"";
			effectiveDateTextView.setText(getResources().getString(R.string.mc_edit_date_no, dateStr));
		}
		
		opening_time = couponBean.getOpeningHour();
		closing_time = couponBean.getClosingHour();
		// 0 means the coupon has no shop-hours setting and gets the mc_edit_hour_no text; any
		// other value shows the opening and closing times.
		if(has_valid_period_of_time == 0){
			useDateTextView.setText(getResources().getString(R.string.mc_edit_hour_no));
		}else{
			useDateTextView.setText(getResources().getString(R.string.mc_edit_hour, opening_time,closing_time));
		}
		
		max_issue_volume = couponBean.getMaxIssueVolume();
		// A maximum issue volume of 0 uses the separate mc_edit_cir_no text instead of a number.
		if(max_issue_volume == 0){
			circulationTextView.setText(getResources().getString(R.string.mc_edit_cir_no));
		}else{
			circulationTextView.setText(getResources().getString(R.string.mc_edit_cir, max_issue_volume+""));
		}
		
		//数据
		makeCouponList.clear();
		ArrayList<MakeCouponBean> couponList = couponBean.getRules();
		
		for(int i=0;i<couponList.size();i++){
			MakeCouponBean makeCouponBean = new MakeCouponBean();
			makeCouponBean.setName(couponList.get(i).getName());
			makeCouponList.add(makeCouponBean);
		}
		makeCouponAdapter.setListdata(makeCouponList);
		makeCouponAdapter.notifyDataSetChanged();
		
		setPhoneTextView.setText(contact.getTel());
		setAdressTextView.setText(contact.getAddress());
		setNameTextView.setText(contact.getFullName());
		
		String colorName = couponBean.getCoverColor();
		int position = 0; 
		// Finds the index of the stored cover color name. If no name matches, position stays 0 and
		// the first color is used.
		for(int i=0;i<couponColorNames.length;i++){
			if(colorName.equals(couponColorNames[i])){
				position  = i;
				break;    
			}    
		}
		 
		//颜色
		currentColor = position;
		default_image_color = couponColorNames[position];
		topRelativeLayout.setBackgroundColor(Color.parseColor(couponColors[position]));
		
		//状态
		frozen = couponBean.getFrozen();
		// Once any coupon has been sent, the edit and delete buttons are hidden. The editKind
		// switch below may hide more buttons.
		int alreadyReceived2 = couponBean.getNumberOfSent();
		if(alreadyReceived2 > 0){
			editImageView.setVisibility(View.GONE);
			deleteImageView.setVisibility(View.GONE);
		}else{
			editImageView.setVisibility(View.VISIBLE);
			deleteImageView.setVisibility(View.VISIBLE);
		}
		
		// The save link is needed to build make_coupon_uri, so without links the state buttons and
		// goods below are left as they are.
		if(couponBean.getLinks() == null){
			return;
		}
		
		RequstClient mRequstClient = new RequstClient();
		// make_coupon_uri is the superclass field that holds the URL the save request posts to.
		make_coupon_uri = getBaseUrl(mRequstClient) + couponBean.getLinks().getSave();
		
		// Values not listed here, including 0, keep the button visibility set above.
		switch (editKind) {
		case 1:{
			//冻结状态
			if(frozen == 1){
				labelImageView.setVisibility(View.VISIBLE);
				labelImageView.setImageResource(R.drawable.coupon_edit_freeze);
				frozenImageView.setImageResource(R.drawable.coupon_unfreeze);
			}else{
				labelImageView.setVisibility(View.GONE);
				frozenImageView.setImageResource(R.drawable.coupon_freeze);
			}
			editImageView.setVisibility(View.GONE);
			break;
		}
		case 2:{
			//完成状态
			frozenImageView.setVisibility(View.GONE);
			editImageView.setVisibility(View.GONE);
			labelImageView.setVisibility(View.VISIBLE);
			labelImageView.setImageResource(R.drawable.coupon_edit_finishx);
			break;
		}
		case 3:{
			//失效状态
			frozenImageView.setVisibility(View.GONE);
			editImageView.setVisibility(View.GONE);
			labelImageView.setVisibility(View.VISIBLE);
			labelImageView.setImageResource(R.drawable.coupon_edit_overdue);
			break;
		}
		case 4:{
			//设置联系人状态
			frozenImageView.setVisibility(View.GONE);
			deleteImageView.setVisibility(View.GONE);
			editImageView.setVisibility(View.GONE);
			break;
		}
		}
		
		// For a group-buy coupon, the goods are copied into goodsList and pageKind is set to 1.
		// saveCouponSuccess checks pageKind to write the edited goods back into couponBean.
		if(isGroup){
	    	//商品-针对团购优惠券
	    	goodsList.clear();
			ArrayList<MakeCouponBean> list = couponBean.getGoods();
			for(int i=0;i<list.size();i++){
				MakeCouponBean bean = new MakeCouponBean();
				MakeCouponBean bean2 = list.get(i);
				bean.setId(bean2.getId());
				bean.setName(bean2.getName());
				bean.setNumber(bean2.getNumber());
				bean.setPrice(bean2.getPrice());
				goodsList.add(bean);
			}
			pageKind = 1;
			goodTotalPrice = couponBean.getGoods_price();
			goodLinearLayout.setVisibility(View.VISIBLE);
			goodsAdapter.setListdata(goodsList);
			goodsAdapter.notifyDataSetChanged();
			
			totalPriceTextView.setVisibility(View.GONE);
			totalPriceRelativeLayout.setVisibility(View.VISIBLE);
			totalPriceTextView1.setText(goodTotalPrice+""); 
			
			// Shows the sum from getTotalPrice, and its difference from goodTotalPrice computed by
			// StringUtils.sub, in the total and cut price texts.
			double totalPrice1 = getTotalPrice();
			double cutPrice1 = StringUtils.sub(totalPrice1, goodTotalPrice);
			allPriceTextView.setText(getResources().getString(R.string.coupon_group_total_price, totalPrice1+""));
			cutPriceTextView.setText(getResources().getString(R.string.coupon_group_cut_price, cutPrice1+""));
			newGoodTextView.setVisibility(View.GONE);
			goodsListViewCompat.setVisibility(View.VISIBLE);
		}else{
			goodLinearLayout.setVisibility(View.GONE);
		}
		
		// Scrolling is delayed by 200 ms and posted on mHandler, so it runs after the lists just
		// filled have had a chance to lay out; the page then starts at the top.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView1.scrollTo(0, 0);
			}
		}, 200);
	}
	
	@Override
	protected void setViewModel() {
		//不可编辑状态
		couponNameTextView.setEnabled(false);
		effectiveDateTextView.setEnabled(false);
		circulationTextView.setEnabled(false);
		useDateTextView.setEnabled(false);
		
		bianjiColor.setEnabled(false);
		colorTextView.setVisibility(View.GONE);
		
		
		setRelativeLayout.setVisibility(View.GONE);
		addGuiRelativeLayout.setVisibility(View.GONE);
		makeCouponAdapter.setDel(false);
		makeCouponAdapter.notifyDataSetChanged();
		goodsAdapter.setDel(false);
		goodsAdapter.notifyDataSetChanged();
		
		saveImageView.setVisibility(View.GONE);
		editRelativeLayout.setVisibility(View.VISIBLE);
		guizeListViewCompat.setEnabled(false);
		iv_back.setImageResource(R.drawable.common_back);  
		
		addGoodsRelativeLayout.setVisibility(View.GONE);
		goodsListViewCompat.setEnabled(false);
		totalPriceRelativeLayout.setEnabled(false);
		useNumTextView.setVisibility(View.VISIBLE);
		sendNumTextView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setEditModel() {
		//可编辑状态
		couponNameTextView.setEnabled(true);
		effectiveDateTextView.setEnabled(true);
		useDateTextView.setEnabled(true);
		circulationTextView.setEnabled(true);
		
		bianjiColor.setEnabled(true);
		colorTextView.setVisibility(View.VISIBLE);
		
		
		setRelativeLayout.setVisibility(View.VISIBLE);
		addGuiRelativeLayout.setVisibility(View.VISIBLE);
		makeCouponAdapter.setDel(true);
		makeCouponAdapter.notifyDataSetChanged();
		goodsAdapter.setDel(true);
		goodsAdapter.notifyDataSetChanged();
		
		saveImageView.setVisibility(View.VISIBLE);
		editRelativeLayout.setVisibility(View.GONE);
		guizeListViewCompat.setEnabled(true);
		iv_back.setImageResource(R.drawable.coupon_cancel);  
		
		addGoodsRelativeLayout.setVisibility(View.VISIBLE);
		goodsListViewCompat.setEnabled(true);
		totalPriceRelativeLayout.setEnabled(true);
		useNumTextView.setVisibility(View.GONE);
		sendNumTextView.setVisibility(View.GONE);
	}
	
	@Override
	protected void setCouponName(String couponName) {
		// The name popup's result is shown directly; it reaches the saved bean later, when the
		// save code reads the text view.
		couponNameTextView.setText(couponName);
	}

	@Override
	protected void setCouponEffectDate(String effectDate) {
		effectiveDateTextView.setText(getResStringOne(R.string.mc_coupon_date, effectDate));
	}

	@Override
	protected void setCouponUseDate(String useDate) {
		useDateTextView.setText(getResStringOne(R.string.mc_coupon_time, useDate));
	}

	@Override
	protected void setCouponCirculation(String cirStr) {
		circulationTextView.setText(getResStringOne(R.string.mc_coupon_circulate, cirStr));
	}

	@Override
	protected void setCouponRule(String couonName) {
		// In add mode the text is appended as a new rule. Otherwise the rule at guiZePosition,
		// recorded when the row was tapped, is renamed in place.
		if(guiZeKind == 0){
			//添加
			MakeCouponBean bean = new MakeCouponBean();
			bean.setName(couonName);
			makeCouponList.add(bean);
		    makeCouponAdapter.setListdata(makeCouponList);
			makeCouponAdapter.notifyDataSetChanged();
		}else{
			//修改
			MakeCouponBean bean = makeCouponList.get(guiZePosition);
			bean.setName(couonName); 
			makeCouponAdapter.setListdata(makeCouponList);
			makeCouponAdapter.notifyDataSetChanged();
		} 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int intentCode, Intent data) {
		// Only successful results are handled. PAGE_ACTION_INFO is the request that returns contact
		// details for setContact.
		if(intentCode == RESULT_OK) {
			switch (requestCode) {
			case AppConstant.PAGE_ACTION_INFO:			
				// The contact details come back as the result's extras, and setContact applies
				// them.
				Bundle action_info = data.getExtras();
				setContact(action_info);
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	protected void saveCouponSuccess(JSONObject json){
		// After a successful save, the edited values are copied into couponBean. The discard
		// action in showSavePop reloads the page from couponBean through initUI, so it then
		// returns to the saved values.
		showToast("保存优惠券成功！");
		String title = couponNameTextView.getText().toString().trim();
		couponBean.setName(title);
		couponBean.setValidityClass(period_class_of_validity);
		couponBean.setCoverColor(default_image_color);
		couponBean.setFixedStartDate(fixed_starting_date);
		couponBean.setFixedEndDate(fixed_expiration_date);
		couponBean.setRelativeValidDays(relative_valid_days);
		couponBean.setHasShopHours(has_valid_period_of_time);
		couponBean.setOpeningHour(opening_time);
		couponBean.setClosingHour(closing_time);
		couponBean.setMaxIssueVolume(max_issue_volume);
		//优惠券规则
		ArrayList<MakeCouponBean> couonList = new ArrayList<MakeCouponBean>();
		for(int i=0;i<makeCouponList.size();i++){
			// Inside the loop this local couponBean shadows the field. The setRules call after the
			// loop therefore targets the field.
			MakeCouponBean couponBean = new MakeCouponBean();
			couponBean.setName(makeCouponList.get(i).getName());
			couonList.add(couponBean);
		}
		couponBean.setRules(couonList);
		// Marks the page as changed, so gotoFinish returns RESULT_OK with the new bean.
		isModify = true;
		
		// Saving an expired coupon (EDIT_COUPON_EXPIRED) records that it was modified and removes
		// the expired label.
		if(editKind == AppConstant.EDIT_COUPON_EXPIRED){
			isModifyKind = true;//表示失效状态下是否被修改过
			modifyKind = 0;
			labelImageView.setVisibility(View.GONE);
		}
		
		// pageKind 1 is set in initUI for group-buy coupons. Only then are the goods and the group
		// price copied back.
		if(pageKind == 1){
			//团购优惠券
			ArrayList<MakeCouponBean>  list1 = new ArrayList<MakeCouponBean>();
			for(int i=0;i<goodsList.size();i++){
				MakeCouponBean bean = new MakeCouponBean();
				MakeCouponBean bean2 = goodsList.get(i);
				bean.setId(bean2.getId());
				bean.setName(bean2.getName());
				bean.setNumber(bean2.getNumber());
				bean.setPrice(bean2.getPrice()); 
				list1.add(bean);
			}
			couponBean.setGoods(list1);
			couponBean.setGoods_price(goodTotalPrice);
		}
		
		// Records a coupon-modified analytics event.
		MobclickAgent.onEvent(this, "modify_coupon");
	}
	
	@Override
	protected void configDeletd() {
		// A transparent overlay blocks input while the delete request runs, without hiding the
		// content.
		processRelativeLayout.setVisibility(View.VISIBLE);
		processRelativeLayout.setBackgroundColor(ColorUtils.getTransparent());
		
		final RequstClient mRequstClient = new RequstClient();
		String urlString = couponBean.getLinks().getDelete();
		
		String url = getBaseUrl(mRequstClient) + urlString;
		mRequstClient.setNormalAuth(this);
		LoadDatahandler dataHandler = new LoadDatahandler(){
			@Override
			public void onSuccess(int arg0, String data1, String arg2) {
				try {
					// On success, the page returns the deleteSucess flag and its editKind to the
					// caller and finishes.
					Intent intent = new Intent();
					intent.putExtra("deleteSucess", true);
					intent.putExtra("editKind", editKind);
					setResult(RESULT_OK, intent); 
					finish();
					
					processRelativeLayout.setVisibility(View.GONE);
					MobclickAgent.onEvent(EditCouponActivity.this, "delete_coupon");
				} catch (Exception e) {
					processRelativeLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				super.onFailure(errorCode, errorMessage);
				try {
					JSONObject jsonObject = new JSONObject(errorMessage);
					if(jsonObject.has("error")){
						JSONObject errorObject = jsonObject.getJSONObject("error");
						String errorDesc = errorObject.getString("message");
						showToast(errorDesc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				processRelativeLayout.setVisibility(View.GONE);
			}
		};
		// The delete link is sent as a POST.
		mRequstClient.post(url, new LoadNewCacheResponsehandler(dataHandler));
	}
	
	/**
	 * @Title: configFrozen 
	 * @Description: 冻结和解冻
	 * @param urlString 
	 * @return void
	 */
	private void configFrozen(String urlString){
		// A transparent overlay blocks input during the freeze or unfreeze request.
		processRelativeLayout.setVisibility(View.VISIBLE);
		processRelativeLayout.setBackgroundColor(ColorUtils.getTransparent());
		
		final RequstClient mRequstClient = new RequstClient();
		String url = getBaseUrl(mRequstClient) + urlString;
		mRequstClient.setNormalAuth(this);
		LoadDatahandler dataHandler = new LoadDatahandler(){
			@Override
			public void onSuccess(int arg0, String data1, String arg2) {
				try {
					// frozen still holds the state from before the request: 0 here means the
					// coupon has just been frozen, so the frozen label and the unfreeze icon are
					// shown.
					if(frozen == 0){
						labelImageView.setVisibility(View.VISIBLE);
						labelImageView.setImageResource(R.drawable.coupon_edit_freeze);
						frozenImageView.setImageResource(R.drawable.coupon_unfreeze);
						frozen = 1;
						frozenKind = 1;
						MobclickAgent.onEvent(EditCouponActivity.this, "freeze_coupon");
					}else{
						//解冻
						int kind = couponBeanLast.getEditKind();
						switch (kind) {
						case 0:{
							//状态不变，只改修改状态
							labelImageView.setVisibility(View.GONE);
							break;
						}
						case 1:{
							//状态不变，只改修改状态
							labelImageView.setVisibility(View.GONE);
							break;
						}
						case 2:{
							//完成状态
							labelImageView.setVisibility(View.VISIBLE);
							labelImageView.setImageResource(R.drawable.coupon_edit_finishx);
							break;
						}
						case 3:{
							//失效状态
							labelImageView.setVisibility(View.VISIBLE);
							labelImageView.setImageResource(R.drawable.coupon_edit_overdue);
							break;
						}
						default:
							break;
						}
						frozenImageView.setImageResource(R.drawable.coupon_freeze);
						frozen = 0;
						frozenKind = 0;
						MobclickAgent.onEvent(EditCouponActivity.this, "unfreeze_coupon");
					}
					// Keeps the bean in step with the new state and marks the page as changed, so
					// the caller learns of the freeze change.
					couponBean.setFrozen(frozen);
					isModify = true;
					processRelativeLayout.setVisibility(View.GONE);
				} catch (Exception e) {
					processRelativeLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				super.onFailure(errorCode, errorMessage);
				try {
					JSONObject jsonObject = new JSONObject(errorMessage);
					if(jsonObject.has("error")){
						JSONObject errorObject = jsonObject.getJSONObject("error");
						String errorDesc = errorObject.getString("message");
						showToast(errorDesc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				processRelativeLayout.setVisibility(View.GONE);
			}
		};
		// The freeze and unfreeze links are sent as a POST.
		mRequstClient.post(url, new LoadNewCacheResponsehandler(dataHandler));
	}
	
	/**
	 * 
	 * @Title: showSavePop 
	 * @Description: 显示保存弹窗
	 * @return void
	 */
	private void showSavePop(){
		// A new full-screen, focusable popup is inflated on every call, and its buttons get fresh
		// listeners.
		LayoutInflater inflaterPop = LayoutInflater.from(EditCouponActivity.this);
		View viewPop = inflaterPop.inflate(R.layout.macoupon_save_pop_view, null);
		popCouponSave = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		initPopWindow(popCouponSave);
		
		//所有控件
		TextView titleTextView = (TextView)viewPop.findViewById(R.id.titleTextView);
		TextView desTextView = (TextView)viewPop.findViewById(R.id.desTextView);
		Button btnCancel = (Button)viewPop.findViewById(R.id.btn_cancel);
		Button btnOK = (Button)viewPop.findViewById(R.id.btn_ok);
		titleTextView.setText("提示");
		desTextView.setText("确定要放弃本次编辑吗?");
		btnCancel.setText("取消");
		btnOK.setText("确定");
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popCouponSave.dismiss();
			}
		});
		
		// Confirming discards the edits: initUI rebuilds the views and working fields from
		// couponBean, which holds the last loaded or saved values, and the page returns to
		// read-only mode.
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//返回优惠券详情页面
				initUI();
				setViewModel();
				popCouponSave.dismiss();
			}
		});
	}

	@Override
	protected void setCouponGood(String title, String shuliangString) {
		// goodKind 0 appends a new good; any other value updates the good at goodPosition. Both
		// use the superclass's goodPrice, and initPrice recalculates the totals afterwards.
		if(goodKind == 0){
			//添加
			MakeCouponBean bean = new MakeCouponBean();
			bean.setName(title);
			bean.setNumber(shuliangString);
			bean.setPrice(goodPrice);
		    goodsList.add(bean);
		    goodsAdapter.setListdata(goodsList);
		    goodsAdapter.notifyDataSetChanged();
		}else{
			//修改
			MakeCouponBean bean = goodsList.get(goodPosition);
			bean.setName(title);
			bean.setNumber(shuliangString);
			bean.setPrice(goodPrice);
			goodsAdapter.setListdata(goodsList);
		    goodsAdapter.notifyDataSetChanged();
		}
		initPrice();
	}

	@Override
	protected void setCouponGoodPrice(String totalPriceStr, double totalPrice, double cutPrice) {
		// The plain total text is hidden in favor of the price block, which shows the entered
		// group price, the goods total and the cut price.
		totalPriceTextView.setVisibility(View.GONE);
		totalPriceRelativeLayout.setVisibility(View.VISIBLE);
		totalPriceTextView1.setText(totalPriceStr); 
		allPriceTextView.setText(getResources().getString(R.string.coupon_group_total_price, totalPrice+""));
		cutPriceTextView.setText(getResources().getString(R.string.coupon_group_cut_price, cutPrice+""));
	}
}
