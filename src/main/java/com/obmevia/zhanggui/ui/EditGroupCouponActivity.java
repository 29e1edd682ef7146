/*
 * Shows one existing combined coupon, fetched from the server by the id passed in the intent, and
 * lets the user view, edit, save, freeze, unfreeze or delete it. GetDataTask only defers
 * getDataAndRefresh to the UI thread. That method parses the detail JSON into couponBean, and
 * initUI then copies couponBean into the base-class fields and widgets that the popups, save and
 * gotoFinish read. The screen starts read-only through setViewModel, and the edit button switches
 * to setEditModel. The visibility of saveImageView then serves as the edit-mode flag for back
 * handling. Freeze and delete post to paths from the loaded links. On leaving, gotoFinish reports
 * the current values to the caller only when isModify is set.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.CouponBean;
import com.obmevia.zhanggui.bean.CouponContactBean;
import com.obmevia.zhanggui.bean.CouponLinksBean;
import com.obmevia.zhanggui.bean.MakeCouponBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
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
 * 组合卡券编辑界面
 */

public class EditGroupCouponActivity extends MakeGroupCouponBaseActivity {

	// 控件
	private ImageView editImageView; // 编辑按钮
	private ImageView deleteImageView; // 删除按钮
	private ImageView frozenImageView; // 冻结按钮
	private ImageView labelImageView; // 标签
	private RelativeLayout editRelativeLayout; // 编辑按钮的容器 
	private TextView numTextView; // 数量
	/**
	 * couponBean is filled from the detail response; couponBeanLast is the bean the caller put in
	 * the intent, and only its edit kind is read, when unfreezing, to restore the status label.
	 */
	private CouponBean couponBean, couponBeanLast;
	/**
	 * Mirrors the server's frozen flag (0 or 1); it selects the freeze or unfreeze link on click
	 * and is flipped only after that request succeeds.
	 */
	private int frozen = 0; // 默认没有冻结
	/**
	 * Read from the "editKind" extra (default 0); initUI uses it to pick the status label and
	 * hidden buttons, and it is returned to the caller unchanged.
	 */
	private int editKind = 0;
	
	/**
	 * Index into couponColors and couponColorNames; the colour button cycles it and initUI sets it
	 * from the loaded cover colour.
	 */
	private int currentColor = 0;
	private int guiZeKind = 0 ; // 1 为编辑，0为添加。guiZePosition:修改了第几个
	/**
	 * -1 means no rule row is selected; the add button and the rule-row click set both fields
	 * before opening the rule popup, so setCouponRule knows whether to append or replace.
	 */
	private int guiZePosition = -1;
	
	/**
	 * Sent as the id query parameter of the coupon-detail request.
	 */
	private String couponId = "" ; // 卡劵id
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already runs with
		// this layout in place.
		setContentView(R.layout.edit_group_coupon_activity_view);
		super.onCreate(savedInstanceState);
		editImageView = (ImageView) findViewById(R.id.editImageView);
		deleteImageView = (ImageView) findViewById(R.id.deleteImageView);
		frozenImageView = (ImageView) findViewById(R.id.frozenImageView);
		labelImageView = (ImageView) findViewById(R.id.labelImageView);
		editRelativeLayout = (RelativeLayout) findViewById(R.id.editRelativeLayout);
		numTextView = (TextView) findViewById(R.id.numTextView);
		
		couponId = getIntent().getStringExtra("couponId");
		editKind = getIntent().getIntExtra("editKind", 0);
		// frozenKind starts as the incoming edit kind, is reported back through the bean's edit
		// kind in gotoFinish, and configFrozen overwrites it with 1 or 0.
		frozenKind = editKind ;
		couponBeanLast = (CouponBean)getIntent().getSerializableExtra("couponBean");
		
		currentUsePage = 1 ;
		// initViews must run before initClicks, which registers a listener on the adapter that
		// initViews creates; initDatas only starts the load, so the widgets are filled later by
		// initUI.
		initViews();
		initDatas();
		initClicks();
		initPopEditCouponName();
		initPopCouponRule();
		initPopCouponAddRule();
	}

	private void initViews() {
		// Starts empty; the click handlers that read couponBean.getLinks() depend on the detail
		// response having been parsed into it first.
		couponBean = new CouponBean();
		makeCouponAdapter = new MakeCouponAdapter(this, makeCouponList);
		guizeListViewCompat.setAdapter(makeCouponAdapter);
		// The screen opens in read-only mode until the edit button is tapped.
		setViewModel();
	}

	private void initClicks() {
		// 编辑
		editImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setEditModel();
			}

		});
		
		// 优惠券名字
		couponNameTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popEditCouponName.isShowing()) {
					popEditCouponName.dismiss();
				} else {
					// The popup opens prefilled with the current name, with the cursor placed at
					// the end, so an edit starts from the existing text.
					popEditCouponName.showAtLocation(parentLinearLayout,
							Gravity.FILL, 0, 0);
					UIUtils.callSoftInput(et_add_coupon_name);
					// 预先填充值
					String content = couponNameTextView.getText().toString();
					if (content != null && !content.isEmpty()) {
						et_add_coupon_name.setText(content);
						et_add_coupon_name.setSelection(content.length());
					}
				}
			}
		});

		// 优惠券生效时间
		effectiveDateTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popEffectCouponDate != null && popEffectCouponDate.isShowing()) {
					popEffectCouponDate.dismiss();
				} else {
					// The date popup is rebuilt on every open before it is shown.
					initPopEffectCouponDate(false);
					popEffectCouponDate.showAtLocation(parentLinearLayout,
							Gravity.FILL, 0, 0);
				}
			}
		});

		// 优惠券可用时间
		useDateTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popUseCouponDate != null && popUseCouponDate.isShowing()) {
					popUseCouponDate.dismiss();
				} else {
					initPopUseCouponDate(false);
					popUseCouponDate.showAtLocation(parentLinearLayout,
							Gravity.FILL, 0, 0);
				}
			}
		});
		
		// 发行总量
				circulationTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popMaxCirculationCoupon != null&& popMaxCirculationCoupon.isShowing()) {
							popMaxCirculationCoupon.dismiss();
						} else {
							initPopMaxCirculationCoupon(false);
							popMaxCirculationCoupon.showAtLocation(parentLinearLayout,
									Gravity.FILL, 0, 0);
						}
					}
				});
		
		// 编辑优惠券颜色
		bianjiColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cycles 0,1,2,3,4 and back to 0, so couponColors and couponColorNames need at
				// least five entries; default_image_color keeps the name, which gotoFinish reports
				// as the cover colour.
				if (currentColor >= 4) {
					currentColor = 0;
				} else {
					currentColor = currentColor + 1;
				}
				topRelativeLayout.setBackgroundColor(Color
						.parseColor(couponColors[currentColor]));

				default_image_color = couponColorNames[currentColor];

			}
		});

		
		addGuiRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets to add mode, so a rule committed from this popup is appended instead of
				// overwriting the last row that was edited.
				guiZeKind = 0 ;
				guiZePosition = -1 ;
				
				if (popCouponAddRule.isShowing()) {
					popCouponAddRule.dismiss();
				} else {
					popCouponAddRule.showAtLocation(parentLinearLayout,
							Gravity.FILL, 0, 0);
					UIUtils.callSoftInput(et_add_coupon_rule);
					
				}
			}
			
		});
		
		
		//修改规则
		guizeListViewCompat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Switches to replace mode for the tapped row and prefills the popup with that
				// rule's text.
				guiZeKind = 1 ;
				guiZePosition = position ;
				
				String content = makeCouponList.get(position).getName();
				if (popCouponAddRule.isShowing()) {
					popCouponAddRule.dismiss();
				} else {
					popCouponAddRule.showAtLocation(parentLinearLayout,
							Gravity.FILL, 0, 0);
			     	et_add_coupon_rule.setText(content);
			     	et_add_coupon_rule.setSelection(content.length());
			     	UIUtils.callSoftInput(et_add_coupon_rule);
				}
			}
		});
		
		
		// 编辑适配器的事件
		makeCouponAdapter.setOnClickListener(new MakeCouponAdapter.OnClickListener() {

			@Override
			public void onDeleteClick(BaseAdapter adapter, View v,
					int position) {
				// Removes the row directly; the list is then handed back to the adapter so the
				// list view redraws.
				makeCouponList.remove(position);

				makeCouponAdapter.setListdata(makeCouponList);
				makeCouponAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNextClick(BaseAdapter adapter, View v, int position) {
                // 展示组合优惠券操作Pop
				final int position1 = position;
				popCouponRule.showAsDropDown(v, -30, -80);
				// Move-up is hidden on the first row and move-down on the last, so the swaps below
				// never leave the list bounds. With three rows, row 0 offers only down, row 2 only
				// up and row 1 both; a single row leaves only delete.
				if (position1 == 0) {
					tv_1.setEnabled(false);
					tv_1.setTextColor(ColorUtils.getTextGrey());
					tv_1.setVisibility(View.GONE);
				} else {
					tv_1.setEnabled(true);
					tv_1.setTextColor(ColorUtils.getBlace());
					tv_1.setVisibility(View.VISIBLE);
				}
                
				if (position1 == makeCouponList.size() - 1) {
					tv_2.setEnabled(false);
					tv_2.setTextColor(ColorUtils.getTextGrey());
					tv_2.setVisibility(View.GONE);
				} else {
					tv_2.setEnabled(true);
					tv_2.setTextColor(ColorUtils.getBlace());
					tv_2.setVisibility(View.VISIBLE);
				}
				
				tv_1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Swaps the row with the one above it, e.g. rows 2 and 1.
						Collections.swap(makeCouponList, position1,
								position1 - 1);
						makeCouponAdapter.setListdata(makeCouponList);
						makeCouponAdapter.notifyDataSetChanged();
						popCouponRule.dismiss();
						
					}
				});
				
				tv_2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Collections.swap(makeCouponList, position1,
								position1 + 1);
						makeCouponAdapter.setListdata(makeCouponList);
						makeCouponAdapter.notifyDataSetChanged();
						popCouponRule.dismiss();
						
					}
				});

				tv_3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						makeCouponList.remove(position1);
						makeCouponAdapter.setListdata(makeCouponList);
						makeCouponAdapter.notifyDataSetChanged();
						popCouponRule.dismiss();
					}
				});
			}
		});
		
		
		// 设置联系人信息的跳转
		setRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the contact setup page with the configure-contact path from the loaded
				// links; the returned extras reach setContact in onActivityResult.
				String configureContact = couponBean.getLinks().getConfigureContact();
				gotoSetPage(configureContact);
			}
		});

		// 保存
		 saveImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Saving only starts after checkSaveCoupon passes; a successful save then
						// calls saveCouponSuccess.
						if (checkSaveCoupon()) {
							saveMakeCoupon();
						}
					}
		});
		
		 
		// 返回
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A visible save button means edit mode, so back asks whether to discard the
				// edits; in read-only mode it leaves at once through gotoFinish.
				if (saveImageView.getVisibility() == View.VISIBLE) {
					showSavePop();
					if (popCouponSave != null && popCouponSave.isShowing()) {
						popCouponSave.dismiss();
					} else {
						popCouponSave.showAtLocation(parentLinearLayout,
								Gravity.FILL, 0, 0);

					}
				} else {
					gotoFinish();
				}

			}
		});

		
		// 删除
		deleteImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showCommonPop(getResources().getString(R.string.mc_delete_config));
				if (popCommon != null && popCommon.isShowing()) {
					popCommon.dismiss();
				} else {
					popCommon.showAtLocation(parentLinearLayout,
							Gravity.FILL, 0, 0);
				}

			}
		});
		

		// 冻结 
		frozenImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// frozen 0 sends the freeze link and 1 sends the unfreeze link; the icons and flag
				// change only in configFrozen's success handler.
				if (frozen == 0) {
					configFrozen(couponBean.getLinks().getFreeze());
				} else {
					configFrozen(couponBean.getLinks().getUnfreeze());
				}

			}
		});
	}

	/**
	 * isModify is set by a successful save or freeze toggle. In that case a fresh CouponBean is
	 * built from the current base-class fields and makeCouponList and returned with RESULT_OK. It
	 * carries no id, contact or links. Otherwise RESULT_CANCELED is set with an empty intent.
	 */
	private void gotoFinish() {
		Intent intent = new Intent();
		if (isModify) {
			String title = couponNameTextView.getText().toString()
					.trim();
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
			// The bean's edit kind carries frozenKind (1 after freezing, 0 after unfreezing),
			// while the "editKind" extra keeps the value this screen was opened with.
			couponBean.setEditKind(frozenKind);
			Bundle bundle = new Bundle();
			bundle.putSerializable("couponBean",couponBean);
			intent.putExtras(bundle);
			intent.putExtra("editKind",editKind) ;
			intent.putExtra("isModifyKind", isModifyKind) ;
			intent.putExtra("modifyKind", modifyKind) ;
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);

		}
		finish();
	}

	/**
	 * Only the first back press (repeat count 0) is handled, the same way as the back button, and
	 * consumed by returning true; other keys, and any exception thrown here, fall through to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				if (this != null) {
			
					if (saveImageView.getVisibility() == View.VISIBLE) {
						showSavePop();
						if (popCouponSave != null && popCouponSave.isShowing()) {
							popCouponSave.dismiss();
						} else {
							popCouponSave.showAtLocation(parentLinearLayout,
									Gravity.FILL, 0, 0);
						}
					} else {
						gotoFinish();
					}
					return true;
				}
			}
		} catch (Exception e) {
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * isLoading is set once a request starts and is cleared on the failure paths, so a second call
	 * skips the request while it is set.
	 */
	private void initDatas() {
		if (!isLoading) {
			new GetDataTask().execute();
		}
	}

	/**
	 * The background step does nothing; the task only defers getDataAndRefresh to onPostExecute,
	 * which runs on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefresh();
			super.onPostExecute(result);
		}

	}

	private void getDataAndRefresh() {
		

		isLoading = true;
		// The initial load uses an opaque white cover, while the freeze and delete requests use a
		// transparent one.
		processRelativeLayout.setBackgroundColor(ColorUtils.getWhite());
		processRelativeLayout.setVisibility(View.VISIBLE);
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		// With couponId "42" the request goes to the getBaseUrl result followed by
		// page/coupon-detail?id=42.
		String BaseURL  = getBaseUrl(mRequstClient) + "page/coupon-detail?id=" + couponId ;

		LoadDatahandler datahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String content, String url) {
				((ZGApplication) getApplication()).getSession().getAccount().getContracts();
				try {
					// 注意这里，要加try{}catch()
					JSONObject jsonObject = new JSONObject(content);

					// An error body shows the server message and hides both the loading cover and
					// the content.
					if (jsonObject.has("error")) {
						JSONObject error_object = (JSONObject) jsonObject.get("error");
						String errmsg = error_object.getString("message");
						Toast.makeText(EditGroupCouponActivity.this, errmsg, Toast.LENGTH_SHORT).show();
						processRelativeLayout.setVisibility(View.GONE);
						contentLinearLayout.setVisibility(View.GONE);

					} else {
						// Expects data.coupon, data.contact and data.links; any missing required
						// key or wrong type throws and is handled by the catch below. Only
						// "frozen" is optional.
						JSONObject data_object = (JSONObject) jsonObject.get("data");
						
						JSONObject coupon_object = (JSONObject) data_object.get("coupon"); 
						couponBean.setCouponId(coupon_object.getString("couponId"));
						couponBean.setCoverColor(coupon_object.getString("coverColor"));
						couponBean.setName(coupon_object.getString("name"));
						couponBean.setValidityClass(coupon_object.getString("validityClass"));
						couponBean.setFixedEndDate(coupon_object.getLong("fixedEndDate"));
						couponBean.setFixedStartDate(coupon_object.getLong("fixedStartDate"));
						couponBean.setMaxIssueVolume(coupon_object.getInt("maxIssueVolume"));
						couponBean.setNumberOfSent(coupon_object.getInt("numberOfSent"));
						couponBean.setNumberOfUsed(coupon_object.getInt("numberOfUsed"));
						couponBean.setRelativeValidDays(coupon_object.getInt("relativeValidDays"));
						if (coupon_object.has("frozen")) {
							couponBean.setFrozen(coupon_object.getInt("frozen"));
						}
						
						couponBean.setHasShopHours(coupon_object.getInt("hasShopHours"));
						couponBean.setOpeningHour(coupon_object.getString("openingHour"));
						couponBean.setClosingHour(coupon_object.getString("closingHour"));
						couponBean.setNumberOfReceived(coupon_object.getInt("numberOfReceived"));
						
						
						// 规则处理
						ArrayList<MakeCouponBean> couponRulesList = new ArrayList<MakeCouponBean>();
						// Rules come as an array of strings, and each is wrapped in a
						// MakeCouponBean in the same order.
						JSONArray defaultRulesArray = coupon_object.getJSONArray("rules");
						for (int i = 0; i < defaultRulesArray.length(); i++) {
							MakeCouponBean defaultRuleBean = new MakeCouponBean();
							defaultRuleBean.setName(defaultRulesArray.getString(i));
							couponRulesList.add(defaultRuleBean);
						}
						couponBean.setRules(couponRulesList);
						
						// 联系人
						CouponContactBean couponContactBean = new CouponContactBean();
						JSONObject contact_object = (JSONObject) data_object.get("contact");
						couponContactBean.setAddress(contact_object.getString("address"));
						couponContactBean.setFullName(contact_object.getString("fullName"));
						couponContactBean.setShortNameL(contact_object.getString("shortName"));
						couponContactBean.setTel(contact_object.getString("tel"));
						couponBean.setContact(couponContactBean);
						
						// url链接
						CouponLinksBean couponLinksBean = new CouponLinksBean();
						// Each link is a path that is later appended to getBaseUrl for configuring
						// the contact, deleting, freezing, saving and unfreezing.
						JSONObject link_object = (JSONObject) data_object.get("links");
						couponLinksBean.setConfigureContact(link_object.getString("configureContact"));
						couponLinksBean.setDelete(link_object.getString("delete"));
						couponLinksBean.setFreeze(link_object.getString("freeze"));
						couponLinksBean.setSave(link_object.getString("save"));
						couponLinksBean.setUnfreeze(link_object.getString("unfreeze"));
						couponBean.setLinks(couponLinksBean);
						
						//更新ui
						initUI();
						
						processRelativeLayout.setVisibility(View.GONE);
						contentLinearLayout.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					// Any parse or cast failure leaves the content hidden and allows another load
					// attempt.
					Log.d(TAG, "e ... =" + e);
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
					contentLinearLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(String error, String content) {
				isLoading = false;
				processRelativeLayout.setVisibility(View.GONE);
				contentLinearLayout.setVisibility(View.GONE);
				super.onFailure(error, content);
			}

		};
		mRequstClient.get(BaseURL, new LoadCacheResponsehandler(datahandler));
	}
	
	/**
	 * Copies couponBean into the base-class fields that the popups and gotoFinish use, and into
	 * the widgets. The discard dialog runs it again to restore the loaded values. It does nothing
	 * until the contact has been parsed.
	 */
	private void initUI() {
		
		if (couponBean == null || couponBean.getContact() == null) {
			return ;
		}
		
		// mc_edit_num is formatted with the sent count first and the used count second.
		String num = getResources().getString(R.string.mc_edit_num, couponBean.getNumberOfSent(),couponBean.getNumberOfUsed());
		numTextView.setText(num);
		
		// 商户名字
		CouponContactBean couponContactBean = couponBean.getContact();
		sNameTextView.setText(couponContactBean.getShortName());
		
		couponNameTextView.setText(couponBean.getName());

		period_class_of_validity = couponBean.getValidityClass();
		fixed_starting_date = couponBean.getFixedStartDate();
		fixed_expiration_date = couponBean.getFixedEndDate();
		relative_valid_days = couponBean.getRelativeValidDays();
		has_valid_period_of_time = couponBean.getHasShopHours() ;
		
		// For "fixed" validity the start and end values are seconds, so they are multiplied by
		// 1000L to get milliseconds before formatting; any other class shows the relative day
		// count, e.g. 30 becomes "30" in mc_edit_date_no.
		if (period_class_of_validity.equals("fixed")) {
			String startTime = StringUtils.convertSecondsToYYMMDDString(fixed_starting_date * 1000L) ;
			startTime = StringUtils.parseTime(startTime);
			
			String endTime = StringUtils.convertSecondsToYYMMDDString(fixed_expiration_date * 1000L) ;
			endTime = StringUtils.parseTime(endTime);
			
			effectiveDateTextView.setText(getResources().getString(
					R.string.mc_edit_date, startTime,endTime));
		}else {
			String day = relative_valid_days + "";
			effectiveDateTextView.setText(getResources().getString(
					R.string.mc_edit_date_no,day));
		}
		
		opening_time = couponBean.getOpeningHour();
		closing_time = couponBean.getClosingHour();
		// hasShopHours 0 selects the text with no hour range; otherwise the opening and closing
		// hours are formatted in.
		if (has_valid_period_of_time == 0) {
			useDateTextView.setText(getResources().getString(
					R.string.mc_edit_hour_no));
		} else {
			useDateTextView.setText(getResources().getString(
					R.string.mc_edit_hour, opening_time, closing_time));
		}
		
		
		max_issue_volume = couponBean.getMaxIssueVolume();
		// A maximum issue volume of 0 selects mc_edit_cir_no instead of a formatted number.
		if (max_issue_volume == 0) {
			circulationTextView.setText(getResources().getString(
					R.string.mc_edit_cir_no));
		} else {
			String maxIssueVolume = max_issue_volume + "";
			circulationTextView.setText(getResources().getString(
					R.string.mc_edit_cir, maxIssueVolume));
		}
		
	 
		// 规则处理
		makeCouponList.clear();
		ArrayList<MakeCouponBean> couponRulesList = couponBean.getRules();
		for (int i = 0; i < couponRulesList.size(); i++) {
			makeCouponList.add(couponRulesList.get(i));
		}
		makeCouponAdapter.setListdata(makeCouponList);
		makeCouponAdapter.notifyDataSetChanged();
		
		setPhoneTextView.setText(couponContactBean.getTel());
		setAdressTextView.setText(couponContactBean.getAddress());
		setNameTextView.setText(couponContactBean.getFullName());
		
		
	    String coverColor = couponBean.getCoverColor();
	    // Finds the index whose colour name equals the loaded cover colour; an unknown name falls
	    // back to index 0. The local variable shadows the field and is stored into it below, so
	    // the colour button cycles on from the loaded colour.
	    int currentColor = 0 ;
	    for (int i = 0 ; i < couponColorNames.length ; i ++) {
	    	if (coverColor.equals(couponColorNames[i])) {
	    		currentColor = i ;
	    		break;
	    	}
	    }
	    
		this.currentColor = currentColor;
		default_image_color = couponColorNames[currentColor];
		topRelativeLayout.setBackgroundColor(Color.parseColor(couponColors[currentColor]));
		
		frozen = couponBean.getFrozen();

		int numberOfSent = couponBean.getNumberOfSent();
		// Once any coupon has been sent, the edit and delete buttons are hidden.
		if (numberOfSent > 0) {
			editImageView.setVisibility(View.GONE);
			deleteImageView.setVisibility(View.GONE);
		}else {
			editImageView.setVisibility(View.VISIBLE);
			deleteImageView.setVisibility(View.VISIBLE);
		}
		
		
		// Without links there is no save path, so the URL and the status-specific buttons below
		// are skipped.
		if (couponBean.getLinks() == null) {
			return ;
		}
 
		RequstClient mRequstClient = new RequstClient();
		// make_coupon_uri, a base-class field, becomes the base URL plus the save path.
		make_coupon_uri = getBaseUrl(mRequstClient)+ couponBean.getLinks().getSave()  ;  
		
		    // This switch runs after the sent-count check, so case 4 hides edit and delete even
		    // when no coupon has been sent. Case 1 shows the freeze label and unfreeze icon only
		    // when frozen is 1. Cases 2 and 3 hide the freeze button and show the finished or
		    // overdue label.
		    switch (editKind) {
			case 1:
				if (frozen == 1) {
					labelImageView.setVisibility(View.VISIBLE);
					labelImageView.setImageResource(R.drawable.coupon_edit_freeze);
					frozenImageView.setImageResource(R.drawable.coupon_unfreeze); // 解冻
				} else {
					labelImageView.setVisibility(View.GONE);
					frozenImageView.setImageResource(R.drawable.coupon_freeze);  //冻结
				}
				break;
			case 2:
				frozenImageView.setVisibility(View.GONE);
				labelImageView.setVisibility(View.VISIBLE);
	   			labelImageView.setImageResource(R.drawable.coupon_edit_finishx);
				break;
			case 3:
				frozenImageView.setVisibility(View.GONE);
				labelImageView.setVisibility(View.VISIBLE);
				labelImageView.setImageResource(R.drawable.coupon_edit_overdue);
				break;	
			case 4:  //不能删除，不能编辑
				frozenImageView.setVisibility(View.GONE);
				deleteImageView.setVisibility(View.GONE); 
				editImageView.setVisibility(View.GONE);
				break;	
			default:
				break;
			}
	    
	    
	    
	}
	
	/**
	 * Read-only mode: disables the fields, the colour button and rule clicks, hides the editing
	 * controls and the save button, and shows the container of the edit, delete and freeze
	 * buttons.
	 */
	@Override
	protected void setViewModel() {
		// 禁止输入框的输入
		couponNameTextView.setEnabled(false);
		effectiveDateTextView.setEnabled(false);
		circulationTextView.setEnabled(false);
		useDateTextView.setEnabled(false);

		// 禁止规则操作
		bianjiColor.setEnabled(false);
		colorTextView.setVisibility(View.GONE);
		setRelativeLayout.setVisibility(View.GONE);
		addGuiRelativeLayout.setVisibility(View.GONE);
		makeCouponAdapter.setDel(false);
		makeCouponAdapter.notifyDataSetChanged();
		
		saveImageView.setVisibility(View.GONE);
		editRelativeLayout.setVisibility(View.VISIBLE);
		
		guizeListViewCompat.setEnabled(false);
		
		iv_back.setImageResource(R.drawable.common_back);
	}

	/**
	 * Reverses setViewModel; the visible save button is what back handling reads as being in edit
	 * mode.
	 */
	@Override
	protected void setEditModel() {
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
		saveImageView.setVisibility(View.VISIBLE);
		editRelativeLayout.setVisibility(View.GONE);
		guizeListViewCompat.setEnabled(true);
		
		iv_back.setImageResource(R.drawable.coupon_cancel);
	}

	@Override
	protected void setCouponName(String name) {
		couponNameTextView.setText(name);
	}

	@Override
	protected void setCouponEffectDate(String date) {
		effectiveDateTextView.setText(getResStringOne(R.string.mc_coupon_date,
				date));
	}

	@Override
	protected void setCouponUseDate(String time) {
		useDateTextView.setText(getResStringOne(R.string.mc_coupon_time, time));
	}

	@Override
	protected void setCouponCirculation(String circulation) {
		circulationTextView.setText(getResStringOne(
				R.string.mc_coupon_circulate, circulation));
	}

	/**
	 * guiZeKind 0 appends the rule; 1 replaces the row at guiZePosition with a new bean. From
	 * [A,B,C], committing "X" after tapping row 1 gives [A,X,C], and then adding "D" gives
	 * [A,X,C,D].
	 */
	@Override
	protected void setCouponRule(String rule) {
		if (guiZeKind == 0) {
			MakeCouponBean couponBean = new MakeCouponBean();
			couponBean.setName(rule);
			makeCouponList.add(couponBean);
			makeCouponAdapter.setListdata(makeCouponList);
			makeCouponAdapter.notifyDataSetChanged();
		}else {
			MakeCouponBean couponBean = new MakeCouponBean();
			couponBean.setName(rule);
			makeCouponList.set(guiZePosition, couponBean);
			makeCouponAdapter.setListdata(makeCouponList);
			makeCouponAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code PAGE_ACTION_INFO is handled, and only on RESULT_OK. Its extras go to
		// setContact.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case AppConstant.PAGE_ACTION_INFO:
				Bundle extras = data.getExtras();
				setContact(extras);
				break;

			default:
				break;
			}
		}
	}
	

	@Override
	protected void saveCouponSuccess(JSONObject jsonObject) {
		// Marks the coupon as modified so gotoFinish returns RESULT_OK. For edit kind 3 (overdue)
		// the label is hidden and isModifyKind and modifyKind 0 are sent back to the caller; the
		// response body is not read.
		isModify = true ;
		
		if (editKind == 3) {
			isModifyKind = true ;
			modifyKind = 0 ;
			labelImageView.setVisibility(View.GONE);
		} 
	}
	
	@Override
	protected void configDeletd() {
		processRelativeLayout.setVisibility(View.VISIBLE);
		processRelativeLayout.setBackgroundColor(ColorUtils.getTransparent());
		RequstClient mRequstClient = new RequstClient();
		
		
		String delete = couponBean.getLinks().getDelete();
		
		
		String configUri = getBaseUrl(mRequstClient) + delete;
		mRequstClient.setNormalAuth(this);
		LoadDatahandler datahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String content, String url) {
				
				try {
					
					Intent intent = new Intent() ;
					intent.putExtra("deleteSucess",true) ;
					intent.putExtra("editKind", editKind);
					setResult(RESULT_OK, intent) ;
					finish();
					
					processRelativeLayout.setVisibility(View.GONE);
				} catch (Exception e) {
					processRelativeLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(String error, String content) {
				super.onFailure(error, content);
				try {
					// A failure body may not be JSON; if it holds an error object its message is
					// toasted, and in every case the loading cover is hidden.
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.has("error")) {
						JSONObject errorObject = jsonObject.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();

				}
				processRelativeLayout.setVisibility(View.GONE);

			}

		};
		mRequstClient.post(configUri, new LoadNewCacheResponsehandler(datahandler));
	}

	
	/**
	 * Posts to the given freeze or unfreeze path; the status label, icon, frozen and frozenKind
	 * change only after the server reports success.
	 */
	private void configFrozen(String frozenUrl) {
		processRelativeLayout.setVisibility(View.VISIBLE);
		processRelativeLayout.setBackgroundColor(ColorUtils.getTransparent());
		RequstClient mRequstClient = new RequstClient();
		String configUri = getBaseUrl(mRequstClient) + frozenUrl ;
		mRequstClient.setNormalAuth(this);
		LoadDatahandler datahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String content, String url) {
				try {
					// Freezing succeeded: shows the frozen label, offers unfreeze, and sets both
					// frozen and frozenKind to 1.
					if (frozen == 0) { 
							labelImageView.setVisibility(View.VISIBLE);
							labelImageView.setImageResource(R.drawable.coupon_edit_freeze);
							frozenImageView.setImageResource(R.drawable.coupon_unfreeze);
							frozen = 1 ; 
							frozenKind = 1;
							 
					} else {   
						    // Unfreezing restores the label from the caller's edit kind: 0 and 1
						    // hide it, 2 shows finished and 3 shows overdue.
						    int kind = couponBeanLast.getEditKind(); 
						    
						    switch (kind) {
							case 0:
								labelImageView.setVisibility(View.GONE);
								break;
							case 1:
								labelImageView.setVisibility(View.GONE);
								break;
							case 2:
								labelImageView.setVisibility(View.VISIBLE);
					   			labelImageView.setImageResource(R.drawable.coupon_edit_finishx);
								break;
							case 3:
								labelImageView.setVisibility(View.VISIBLE);
								labelImageView.setImageResource(R.drawable.coupon_edit_overdue);
								break;
							default:
								break;
							}
						    
					 
							
						frozenImageView.setImageResource(R.drawable.coupon_freeze);
						frozen = 0 ; 
						frozenKind = 0;
					}
					
					// Keeps couponBean in step with the new state and marks the screen modified,
					// so gotoFinish reports the change.
					couponBean.setFrozen(frozen);
					isModify = true;
					processRelativeLayout.setVisibility(View.GONE);
				} catch (Exception e) {
					processRelativeLayout.setVisibility(View.GONE);

				}
			}

			@Override
			public void onFailure(String error, String content) {
				super.onFailure(error, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.has("error")) {
						JSONObject errorObject = jsonObject.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();

				}
				processRelativeLayout.setVisibility(View.GONE);

			}

		};
		mRequstClient.post(configUri, new LoadNewCacheResponsehandler(
				datahandler));
	}
	
	/**
	 * Builds a new confirmation popup on each call. Cancel only closes it and stays in edit mode.
	 * OK discards the edits by rerunning initUI from the loaded couponBean and returning to
	 * read-only mode, without leaving the screen.
	 */
	private void showSavePop() {

		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.macoupon_save_pop_view,null);
		popCouponSave = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		initPopWindow(popCouponSave);

		TextView titleTextView = (TextView) viewPop.findViewById(R.id.titleTextView);
		TextView desTextView = (TextView) viewPop.findViewById(R.id.desTextView);
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);

		titleTextView.setText("提示");
		desTextView.setText("确定要放弃本次编辑吗?");
		btnCancel.setText("取消");
		btnOK.setText("确定");

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popCouponSave.dismiss();
			}
		});

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initUI();
				setViewModel();
				popCouponSave.dismiss();
			}
		});
	}
}
