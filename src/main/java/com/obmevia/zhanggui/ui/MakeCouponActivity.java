/*
 * Screen for composing a coupon: it loads a creation-page description from the server, lets the
 * user edit the name, dates, circulation, colour and an ordered list of rule texts, then confirms
 * and saves. On start a deferred GetDataTask fetches JSON that fills the default rules, the
 * merchant contact fields, the save and contact-configuration links and the pre-save message.
 * Edits go through popups, and the overridden setCoupon* callbacks write each result back into its
 * view. setCouponRule reads guiZeKind and guiZePosition, set by the click handlers, to choose
 * between appending a rule and editing one in place. After a successful save the page extra
 * decides whether the coupon is returned to the caller or the coupon home screen opens, and a
 * ticked checkbox triggers a follow-up POST to the addToPortal link.
 */
package com.obmevia.zhanggui.ui;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.CouponBean;
import com.obmevia.zhanggui.bean.MakeCouponBean;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadMoneyResponsehandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.MakeCouponAdapter;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名:MakeCouponActivity
 * @描述:编辑优惠券
 */
public class MakeCouponActivity extends MakeCouponBaseActivity {

	
	/**
	 * Indicator images beside each editable row; each setCoupon* override hides its image once
	 * that row holds a real value.
	 */
	private ImageView couponNameImageView;
	private ImageView effectiveImageView;
	private ImageView useImageView;
	/**
	 * Indicator for the circulation row, hidden by setCouponCirculation.
	 */
	private ImageView faxingliangImageView;// 发行，流通量


	/** 保存完成后，是再去保存到cube */
	private boolean isCheck = true;

	/** 优惠券背景颜色分布 */
	private int currentColor = 0;

	/** 1表示是编辑优惠券规则 0表示新建 */
	private int guiZeKind = 0;
	/** 编辑规则的index */
	private int guiZePosition = -1;

	/**
	 * Caller-supplied mode from the "page" extra, default 0. saveCouponSuccess compares it with
	 * AppConstant.WIFI_COUPON_MAKE, and the success popup switches on the values 0 to 3.
	 */
	private int page = 0;

	/** 新建优惠券数据 */
	private String coupon_creation_page_uri = "";

	private String TAG = "MakeCouponBaseActivity";

	/** 商户联系信息设置页地址 */
	private String configureContact = "";

	/**
	 * Filled from data.links.addToPortal after a save; while it stays empty,
	 * saveLocationAndRefresh sends nothing.
	 */
	private String configure_coupon_uri = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs, so any view lookups the base class makes
		// in its own onCreate find this layout.
		setContentView(R.layout.make_coupon_activity_view);
		super.onCreate(savedInstanceState);
		
		initStatusBar();

		couponNameImageView = (ImageView) findViewById(R.id.couponNameImageView);
		effectiveImageView = (ImageView) findViewById(R.id.effectiveImageView);
		useImageView = (ImageView) findViewById(R.id.useImageView);
		faxingliangImageView = (ImageView) findViewById(R.id.faxingliangImageView);
		
		paixuList = new ArrayList<>();

		coupon_creation_page_uri = getIntent().getStringExtra(
				"coupon_creation_page_uri");
		// A missing or empty extra falls back to a URI built from the stored account's sid and
		// aid, so getDataAndRefresh always has a non-null address.
		if (coupon_creation_page_uri == null
				|| coupon_creation_page_uri.equals("")) {
			AccountPreferences accountPreferences = AccountPreferences
					.getInstance(MakeCouponActivity.this);
			coupon_creation_page_uri = String.format(
					"http://m.coupon-service.example:7023/sbe4m/merchant/%s/account/%s/",
					accountPreferences.getSid(), accountPreferences.getAid())
					+ "page/new-coupon";
		}
		page = getIntent().getIntExtra("page", 0);
		// Reset here, before any popup is built, so the use-date handling starts from its first
		// page.
		currentUsePage = 0;

		// Order matters: initViews creates makeCouponAdapter, and initClicks registers a listener
		// on that adapter, so swapping these two calls would dereference a null adapter.
		initViews();
		initClicks();
		initDatas();

		initPopEditCouponName();

		initPopCouponRule();

		initPopCouponAddRule();

	}

	private void initViews() {
		// The adapter is given makeCouponList itself; later edits to the list are pushed again
		// with setListdata and notifyDataSetChanged.
		makeCouponAdapter = new MakeCouponAdapter(MakeCouponActivity.this,
				makeCouponList);
		guizeListViewCompat.setAdapter(makeCouponAdapter);

	}

	/**
	 * isLoading is set by getDataAndRefresh and cleared in both of its callbacks, so this guard
	 * stops a second fetch from being queued while one is in flight.
	 */
	private void initDatas() {
		if (!isLoading) {
			// doInBackground of GetDataTask does nothing, so this only defers getDataAndRefresh to
			// onPostExecute on the UI thread.
			GetDataTask getDataTask = new GetDataTask();
			getDataTask.execute();
		}
	}

	/**
	 * Fetches the creation-page JSON, shows a white loading overlay while it runs, and on success
	 * reveals the content; on failure or a parse error both the overlay and the content are
	 * hidden.
	 */
	private void getDataAndRefresh() {
		if (coupon_creation_page_uri != null) {
			isLoading = true;
			processRelativeLayout.setBackgroundColor(ColorUtils.getWhite());
			processRelativeLayout.setVisibility(View.VISIBLE);

			final RequstClient client = new RequstClient();
			client.setNormalAuth(this);
			String uri = coupon_creation_page_uri;

			LoadDatahandler handler = new LoadDatahandler() {

				@Override
				public void onFailure(String error, String message) {
					// The failure body is parsed as JSON and only an error.message field is
					// toasted; a body that is not JSON just logs the exception and shows no toast.
					try {
						JSONObject jobj = new JSONObject(message);
						if (jobj.has("error")) {
							JSONObject errorobj = jobj.getJSONObject("error");
							String mess = errorobj.getString("message");
							showToast(mess);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
					contentLinearLayout.setVisibility(View.GONE);

					super.onFailure(error, message);
				}

				@Override
				public void onSuccess(int arg0, String data, String head) {

					((ZGApplication) MakeCouponActivity.this.getApplication())
							.getSession().getAccount().getContracts();
					try {
						MakeCouponBean makeCouponBean;
						// Expected shape: data.contact, data.defaultRules as an array of strings,
						// data.links.save and configureContact, and data.messages.beforeSave;
						// getJSONObject or getString on a missing key throws and lands in the
						// catch below.
						JSONObject obj = new JSONObject(data);
						obj = obj.getJSONObject("data");
						JSONObject objContact = obj.getJSONObject("contact");

						JSONArray jsonParams_defaultRules = (JSONArray) obj
								.getJSONArray("defaultRules");
						// Each rule string becomes one MakeCouponBean appended to makeCouponList;
						// the list is not cleared first, so it keeps any entries it already holds.
						for (int i = 0; i < jsonParams_defaultRules.length(); i++) {
							makeCouponBean = new MakeCouponBean();
							makeCouponBean.setName(jsonParams_defaultRules
									.getString(i));
							makeCouponList.add(makeCouponBean);
						}
						
						makeCouponAdapter.setListdata(makeCouponList);
						makeCouponAdapter.notifyDataSetChanged();

						String shop_short_name = objContact
								.getString("shortName");
						sNameTextView.setText(shop_short_name);

						String shop_tel = objContact.getString("tel");
						// A non-empty value is shown in the normal style; an empty one shows the
						// prompt resource in the other style. The setName, setPhone and setAdress
						// click handlers compare against those same prompts to decide whether to
						// open the contact page.
						if (shop_tel != null && !shop_tel.isEmpty()) {
							setPhoneTextView.setText(shop_tel);
							setPhoneTextView
									.setTextAppearance(
											MakeCouponActivity.this,
											R.style.textStyleCouponSetN);

						} else {
							setPhoneTextView.setText(getResources().getString(
									R.string.make_coupon_set_phone));
							setPhoneTextView
									.setTextAppearance(
											MakeCouponActivity.this,
											R.style.textStyleCouponSetI);
						}
						String shop_full_name = objContact.getString("fullName");
						if (shop_full_name != null && !shop_full_name.isEmpty()) {
							setNameTextView.setText(shop_full_name);
							setNameTextView
									.setTextAppearance(
											MakeCouponActivity.this,
											R.style.textStyleCouponSetN);
						} else {
							setNameTextView.setText(getResources().getString(
									R.string.make_coupon_set_name));
							setNameTextView
									.setTextAppearance(
											MakeCouponActivity.this,
											R.style.textStyleCouponSetI);
						}
						String shop_address = objContact.getString("address");
						if (shop_address != null && !shop_address.isEmpty()) {
							setAdressTextView.setText(shop_address);
							setAdressTextView
									.setTextAppearance(
											MakeCouponActivity.this,
											R.style.textStyleCouponSetN);
						} else {
							setAdressTextView
									.setText(getResources()
											.getString(
													R.string.make_coupon_set_adress));
							setAdressTextView
									.setTextAppearance(
											MakeCouponActivity.this,
											R.style.textStyleCouponSetI);
						}

						// links
						JSONObject objLinks = obj.getJSONObject("links");
						// The links are relative and are prefixed with getBaseUrl of this client;
						// make_coupon_uri becomes the save target and configureContact the target
						// of the contact-setting handlers.
						make_coupon_uri = getBaseUrl(client)
								+ objLinks.getString("save");
						configureContact = getBaseUrl(client)
								+ objLinks.getString("configureContact");

						// messages
						JSONObject objMessages = obj.getJSONObject("messages");
						// Kept for the confirmation popup: showSavePop(0) shows this text as its
						// description.
						saving_message = objMessages.getString("beforeSave");

						isLoading = false;
						processRelativeLayout.setVisibility(View.GONE);
						contentLinearLayout.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						// Any exception in parsing, including a missing key, ends here and leaves
						// the screen with both overlay and content hidden.
						Log.e(TAG, "page data parse error", e);
						showToast("数据加载失败");
						isLoading = false;
						processRelativeLayout.setVisibility(View.GONE);
						contentLinearLayout.setVisibility(View.GONE);
					}
				}
			};

			client.get(uri, new LoadNewCacheResponsehandler(handler));
		}
	}

	private void initClicks() {

		TextView paiGuiTextView = (TextView) findViewById(R.id.paiGuiTextView);
		paiGuiTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// Toggles the adapter's delete mode; the label shows the action the next tap performs,
		// "删除" to enter delete mode and "完成" to leave it.
		final TextView delGuiTextView = (TextView) findViewById(R.id.delGuiTextView);
		delGuiTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (makeCouponAdapter.getDel()) {
					delGuiTextView.setText("删除");
					makeCouponAdapter.setDel(false);
					makeCouponAdapter.notifyDataSetChanged();
				} else {
					delGuiTextView.setText("完成");
					makeCouponAdapter.setDel(true);
					makeCouponAdapter.notifyDataSetChanged();
				}
			}

		});

		makeCouponAdapter
				.setOnClickListener(new MakeCouponAdapter.OnClickListener() {
					@Override
					public void onDeleteClick(BaseAdapter adapter, View view,
							int position) {
						// position comes from the adapter row, so the row is removed from the
						// shared list and the adapter is refreshed from it.
						makeCouponList.remove(position);
						makeCouponAdapter.setListdata(makeCouponList);
						makeCouponAdapter.notifyDataSetChanged();
					}

					@Override
					public void onNextClick(BaseAdapter adapter, View view,
							final int position) {

						// Opens the rule menu under the tapped row; the listeners below are
						// rebound on each opening so they capture this row's position.
						popCouponRule.showAsDropDown(view, -90 + 60, -80);

						// The first row has no up move and the last row no down move, so those
						// entries are hidden, which keeps position - 1 and position + 1 within the
						// list. With three rules, tapping row 2 hides tv_2 and leaves tv_1, which
						// swaps rows 2 and 1.
						if (position == 0) {
							tv_1.setEnabled(false);
							tv_1.setTextColor(ColorUtils.getTextGrey());
							tv_1.setVisibility(View.GONE);
						} else {
							tv_1.setEnabled(true);
							tv_1.setTextColor(ColorUtils.getBlace());
							tv_1.setVisibility(View.VISIBLE);
						}
						if (position == makeCouponList.size() - 1) {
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
							public void onClick(View view) {
								Collections.swap(makeCouponList, position,
										position - 1);
								makeCouponAdapter
										.setListdata(makeCouponList);
								makeCouponAdapter.notifyDataSetChanged();
								popCouponRule.dismiss();
							}
						});
						tv_2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Collections.swap(makeCouponList, position,
										position + 1);
								makeCouponAdapter
										.setListdata(makeCouponList);
								makeCouponAdapter.notifyDataSetChanged();
								popCouponRule.dismiss();
							}
						});
						tv_3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								makeCouponList.remove(position);
								makeCouponAdapter
										.setListdata(makeCouponList);
								makeCouponAdapter.notifyDataSetChanged();
								popCouponRule.dismiss();
							}
						});
					}
				});
		addGuiRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Kind 0 with position -1 tells setCouponRule to append the entered text as a new
				// rule.
				guiZeKind = 0;
				guiZePosition = -1;

				if (popCouponAddRule.isShowing()) {
					popCouponAddRule.dismiss();
				} else {
					popCouponAddRule.showAtLocation(parentLinearLayout,
							Gravity.FILL, 0, 0);
					UIUtils.callSoftInput(et_add_coupon_rule);
				}

			}
		});

		guizeListViewCompat
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Kind 1 with the tapped position tells setCouponRule to rename that row
						// in place; the current text is prefilled with the cursor at its end.
						guiZeKind = 1;
						guiZePosition = position;

						String content = makeCouponList.get(position)
								.getName();

						if (popCouponAddRule.isShowing()) {
							popCouponAddRule.dismiss();
						} else {
							popCouponAddRule.showAtLocation(
									parentLinearLayout, Gravity.FILL, 0, 0);
							et_add_coupon_rule.setText(content);
							et_add_coupon_rule.setSelection(content.length());
							UIUtils.callSoftInput(et_add_coupon_rule);
						}
					}
				});

		couponNameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (popEditCouponName.isShowing()) {
					popEditCouponName.dismiss();
				} else {
					popEditCouponName.showAtLocation(parentLinearLayout,
							Gravity.FILL, 0, 0);

					UIUtils.callSoftInput(et_add_coupon_name);
					String content = couponNameTextView.getText().toString();

					// The placeholder text and empty text are not copied into the editor, so the
					// user starts from a blank field.
					if (content == null || content.isEmpty()
							|| content.equals("点击此处编辑优惠券名称")) {

					} else {
						et_add_coupon_name.setText(content);
						et_add_coupon_name.setSelection(content.length());
					}
				}
			}
		});
		effectiveDateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (popEffectCouponDate != null
						&& popEffectCouponDate.isShowing()) {
					popEffectCouponDate.dismiss();
				} else {
					// The date popup is rebuilt on every open; true is passed while the row still
					// shows its placeholder resource, meaning no date has been chosen yet.
					String string = getResources().getString(
							R.string.make_coupon_date_effictive);
					if (effectiveDateTextView.getText().toString().trim()
							.equals(string)) {
						initPopEffectCouponDate(true);
					} else {
						initPopEffectCouponDate(false);
					}

					popEffectCouponDate.showAtLocation(parentLinearLayout,
							Gravity.FILL, 0, 0);
				}
			}
		});

		useDateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (popUseCouponDate != null && popUseCouponDate.isShowing()) {
					popUseCouponDate.dismiss();
				} else {
					// Same pattern as the effective-date row: true while the row still shows the
					// placeholder resource.
					String string = getResources().getString(
							R.string.make_coupon_date_use);
					if (useDateTextView.getText().toString().trim()
							.equals(string)) {
						initPopUseCouponDate(true);
					} else {
						initPopUseCouponDate(false);
					}
					popUseCouponDate.showAtLocation(parentLinearLayout,
							Gravity.FILL, 0, 0);
				}
			}
		});

		circulationTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (popMaxCirculationCoupon != null
						&& popMaxCirculationCoupon.isShowing()) {
					popMaxCirculationCoupon.dismiss();
				} else {
					// Same pattern: the circulation popup is rebuilt with true while the row still
					// shows the placeholder resource.
					String string = getResources().getString(
							R.string.make_coupon_date_circulate);
					if (circulationTextView.getText().toString().trim()
							.equals(string)) {
						initPopMaxCirculationCoupon(true);
					} else {
						initPopMaxCirculationCoupon(false);
					}
					popMaxCirculationCoupon.showAtLocation(parentLinearLayout,
							Gravity.FILL, 0, 0);
				}
			}
		});
		bianjiColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// currentColor cycles 0, 1, 2, 3, 4, 0, so couponColors and couponColorNames must
				// each hold at least five entries. From 4 a tap gives 0; from 2 it gives 3.
				if (currentColor >= 4) {
					currentColor = 0;
				} else {
					currentColor = currentColor + 1;
				}

				topRelativeLayout.setBackgroundColor(Color
						.parseColor(couponColors[currentColor]));
				topView.setBackgroundColor(Color
						.parseColor(couponColors[currentColor]));
				// The colour name, not the parsed colour, is what default_image_color keeps for
				// the saved coupon.
				default_image_color = couponColorNames[currentColor];
			}
		});

		setRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoSetPage(configureContact);
			}
		});
		setNameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The contact page opens from this row only while it still shows the prompt, that
				// is, when the server sent an empty value; a filled name is not clickable in
				// effect.
				String nameString = setNameTextView.getText().toString().trim();
				if (nameString.equals(getResources().getString(
						R.string.make_coupon_set_name))) {
					gotoSetPage(configureContact);
				}
			}
		});
		setPhoneTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = setPhoneTextView.getText().toString().trim();
				if (phone.equals(getResources().getString(
						R.string.make_coupon_set_phone))) {
					gotoSetPage(configureContact);
				}
			}
		});
		setAdressTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String adress = setAdressTextView.getText().toString().trim();
				if (adress.equals(getResources().getString(
						R.string.make_coupon_set_adress))) {
					gotoSetPage(configureContact);
				}
			}
		});

		// checkSaveCoupon gates the flow; when it passes, a fresh save-confirmation popup is built
		// before it is shown.
		saveImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 提示
				if (checkSaveCoupon()) {
					showSavePop(0);

					if (popCouponSave != null && popCouponSave.isShowing()) {
						popCouponSave.dismiss();
					} else {
						popCouponSave.showAtLocation(parentLinearLayout,
								Gravity.FILL, 0, 0);
					}
				}
			}
		});

		// The back button on screen shares the discard prompt with the hardware back key in
		// onKeyDown.
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSavePop(1);

				if (popCouponSave != null && popCouponSave.isShowing()) {
					popCouponSave.dismiss();
				} else {
					popCouponSave.showAtLocation(parentLinearLayout,
							Gravity.FILL, 0, 0);
				}
			}
		});
	}

	/**
	 * Builds a new full-screen confirmation popup on every call and stores it in popCouponSave.
	 * Kind 0 confirms saving with the server's beforeSave text, and any other kind confirms
	 * discarding the edit.
	 */
	private void showSavePop(final int kind) {
		LayoutInflater inflaterPop = LayoutInflater
				.from(MakeCouponActivity.this);
		View viewPop = inflaterPop.inflate(R.layout.macoupon_save_pop_view,
				null);

		popCouponSave = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		initPopWindow(popCouponSave);

		TextView titleTextView = (TextView) viewPop
				.findViewById(R.id.titleTextView);
		TextView desTextView = (TextView) viewPop
				.findViewById(R.id.desTextView);

		Button btnCancel, btnOK;
		btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		if (kind == 0) {
			titleTextView.setText("重要提示");
			desTextView.setText(saving_message);
			btnCancel.setText("返回");
			btnOK.setText("保存");
		} else {
			titleTextView.setText("提示");
			desTextView.setText("确定要放弃本次编辑吗?");
			btnCancel.setText("取消");
			btnOK.setText("确定");
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				popCouponSave.dismiss();
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Saving closes only the prompt, and the result is handled later in
				// saveCouponSuccess; discarding returns RESULT_CANCELED with an empty intent and
				// finishes the activity.
				if (kind == 0) {
					saveMakeCoupon();
					popCouponSave.dismiss();
				} else {
					Intent intent = new Intent();
					setResult(Activity.RESULT_CANCELED, intent);
					finish();
					popCouponSave.dismiss();
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Only the first press opens the discard prompt and consumes the event;
				// auto-repeat events and any exception fall through to the default handling.
				if (event.getRepeatCount() == 0) {
					if (this != null) {
						showSavePop(1);

						if (popCouponSave != null && popCouponSave.isShowing()) {
							popCouponSave.dismiss();
						} else {
							popCouponSave.showAtLocation(parentLinearLayout,
									Gravity.FILL, 0, 0);
						}
						return true;
					}
				}
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setCouponName(String string) {
		couponNameTextView.setText(string);
		couponNameTextView.setTextAppearance(MakeCouponActivity.this,
				R.style.textStyleNormal);
		couponNameImageView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setCouponEffectDate(String string) {
		// The value is formatted into the row's resource template by getResStringOne; once the
		// text no longer equals the placeholder, the next tap opens the popup with false.
		effectiveDateTextView.setText(getResStringOne(
				R.string.mc_coupon_date, string));
		effectiveDateTextView.setTextAppearance(MakeCouponActivity.this,
				R.style.textStyleCouponDate);
		effectiveImageView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setCouponUseDate(String string) {
		useDateTextView.setText(getResStringOne(R.string.mc_coupon_time,
				string));
		useDateTextView.setTextAppearance(MakeCouponActivity.this,
				R.style.textStyleCouponDate);
		useImageView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setCouponCirculation(String string) {
		circulationTextView.setText(getResStringOne(
				R.string.mc_coupon_circulate, string));
		circulationTextView.setTextAppearance(MakeCouponActivity.this,
				R.style.textStyleCouponDate);
		faxingliangImageView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setCouponRule(String string) {
		// Relies on the mode set by the click handlers: kind 0 appends a new bean, and any other
		// kind renames the bean at guiZePosition, which must still be a valid index into
		// makeCouponList.
		if (guiZeKind == 0) {
			MakeCouponBean makeCouponBean = new MakeCouponBean();
			makeCouponBean.setName(string);
			makeCouponList.add(makeCouponBean);
			makeCouponAdapter.setListdata(makeCouponList);
			makeCouponAdapter.notifyDataSetChanged();
		} else {
			MakeCouponBean makeCouponBean = makeCouponList.get(guiZePosition);
			makeCouponBean.setName(string);
			makeCouponAdapter.setListdata(makeCouponList);
			makeCouponAdapter.notifyDataSetChanged();

		}
	}

	@Override
	protected void saveCouponSuccess(JSONObject arg0) {
		// For page WIFI_COUPON_MAKE the success popup is skipped. The saved coupon from data.coupon
		// is returned to the caller and the activity closes. finish still runs if the JSON cannot
		// be read, and then no RESULT_OK intent is set.
		if (page == AppConstant.WIFI_COUPON_MAKE) {
			Intent intent = new Intent();
			CouponBean couponBean = new CouponBean();
			try {
				JSONObject objMembers = (JSONObject) arg0.get("data");
				JSONObject objCoupon = (JSONObject) objMembers.get("coupon");
				couponBean.setCouponId(objCoupon.getString("couponId"));
				couponBean.setCoverColor(objCoupon.getString("coverColor"));
				couponBean.setName(objCoupon.getString("name"));
				couponBean.setValidityClass(objCoupon
						.getString("validityClass"));
				couponBean.setFixedEndDate(objCoupon.getLong("fixedEndDate"));
				couponBean.setFixedStartDate(objCoupon
						.getLong("fixedStartDate"));
				couponBean.setMaxIssueVolume(objCoupon.getInt("maxIssueVolume"));
				couponBean.setNumberOfSent(objCoupon.getInt("numberOfSent"));
				couponBean.setNumberOfUsed(objCoupon.getInt("numberOfUsed"));
				couponBean.setRelativeValidDays(objCoupon
						.getInt("relativeValidDays"));
				couponBean.setDetailURL(objCoupon.getString("detailURL"));

				Bundle bundle = new Bundle();
				bundle.putSerializable("couponBean", couponBean);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			finish();
		} else {
			// Other pages build the success popup first, which also captures the addToPortal link,
			// and then show it.
			saveCouponSuccessPut(arg0);
			if (popCouponSaveSuccess != null && popCouponSaveSuccess.isShowing()) {
				popCouponSaveSuccess.dismiss();
			} else {
				popCouponSaveSuccess.showAtLocation(parentLinearLayout,
						Gravity.FILL, 0, 0);
			}

		}
	}

	/**
	 * Reads data.links.addToPortal into configure_coupon_uri when present, then builds the success
	 * popup whose buttons depend on page. A JSON error only logs, and the popup is still built
	 * with whatever link was stored before.
	 */
	private void saveCouponSuccessPut(final JSONObject arg0) {
		try {
			final RequstClient client = new RequstClient();

			JSONObject objMembers = (JSONObject) arg0.get("data");

			if (objMembers.has("links")) {
				JSONObject objCoupon = (JSONObject) objMembers.get("links");
				configure_coupon_uri = getBaseUrl(client)
						+ objCoupon.getString("addToPortal");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LayoutInflater inflaterPop = LayoutInflater
				.from(MakeCouponActivity.this);
		View viewPop = inflaterPop.inflate(R.layout.macoupon_save_success_pop,
				null);
		popCouponSaveSuccess = new PopupWindow(viewPop,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		initPopWindow(popCouponSaveSuccess);

		CheckBox cb_save_wifi = (CheckBox) viewPop
				.findViewById(R.id.cb_save_wifi);

		Button btnCancel, btnOK;
		btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		// The publish checkbox starts ticked on each build and isCheck is reset to match, so a
		// previous popup's choice does not carry over.
		cb_save_wifi.setChecked(true);
		isCheck = true;
		cb_save_wifi
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isCheck = isChecked;
					}
				});

		// Page 0 shows both buttons; pages 1 and 2 keep only OK; any other page keeps the layout's
		// own buttons and texts.
		switch (page) {
		case 0:

			btnCancel.setVisibility(View.VISIBLE);

			btnCancel.setText(getResources().getText(
					R.string.make_coupon_save_homepage));
			btnOK.setText(getResources()
					.getText(R.string.make_coupon_save_coupon));
			break;
		case 1:
			btnCancel.setVisibility(View.GONE);
			btnOK.setText(getResources().getText(R.string.pop_ok));
			break;
		case 2:
			btnCancel.setVisibility(View.GONE);
			btnOK.setText(getResources().getText(R.string.pop_ok));
			break;
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 把优惠券保存到cube
				if (isCheck) {
					SaveLocationTask saveLocationTask = new SaveLocationTask();
					saveLocationTask.execute();
				}

				finish();
				popCouponSaveSuccess.dismiss();

			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Page 0 opens the coupon home screen (kind 1), page 1 returns the coupon (kind
				// 0), and pages 2 and 3 also return it (kind 2); other pages do nothing on OK.
				switch (page) {
				case 0:
					gotoCouponActivity(arg0, 1);
					break;
				case 1:
					gotoCouponActivity(arg0, 0);
					break;
				case 2:
					gotoCouponActivity(arg0, 2);
					break;
				case 3:
					gotoCouponActivity(arg0, 2);
					break;
				}
			}

		});
	}

	/**
	 * Kinds 0 and 2 both copy data.coupon into a CouponBean and set it as a RESULT_OK extra; any
	 * other kind starts CouponActivity with style "homepage". A JSON error leaves no result set,
	 * yet publishing, finish and dismiss still run.
	 */
	private void gotoCouponActivity(JSONObject arg0, int kind) {
		Intent intent = new Intent();
		try {
			if (kind == 0) {

				CouponBean couponBean = new CouponBean();
				JSONObject objMembers = (JSONObject) arg0.get("data");
				JSONObject objCoupon = (JSONObject) objMembers.get("coupon");

				couponBean.setCouponId(objCoupon.getString("couponId"));
				couponBean.setCoverColor(objCoupon.getString("coverColor"));
				couponBean.setName(objCoupon.getString("name"));
				couponBean.setValidityClass(objCoupon
						.getString("validityClass"));
				couponBean.setFixedEndDate(objCoupon.getLong("fixedEndDate"));
				couponBean.setFixedStartDate(objCoupon
						.getLong("fixedStartDate"));
				couponBean.setMaxIssueVolume(objCoupon.getInt("maxIssueVolume"));
				couponBean.setNumberOfSent(objCoupon.getInt("numberOfSent"));
				couponBean.setNumberOfUsed(objCoupon.getInt("numberOfUsed"));
				couponBean.setRelativeValidDays(objCoupon
						.getInt("relativeValidDays"));
				couponBean.setDetailURL(objCoupon.getString("detailURL"));

				Bundle bundle = new Bundle();
				bundle.putSerializable("couponBean", couponBean);
				intent.putExtras(bundle);

				setResult(Activity.RESULT_OK, intent);

			} else if (kind == 2) {
				CouponBean couponBean = new CouponBean();
				JSONObject objMembers = (JSONObject) arg0.get("data");
				JSONObject objCoupon = (JSONObject) objMembers.get("coupon");

				couponBean.setCouponId(objCoupon.getString("couponId"));
				couponBean.setCoverColor(objCoupon.getString("coverColor"));
				couponBean.setName(objCoupon.getString("name"));
				couponBean.setValidityClass(objCoupon
						.getString("validityClass"));
				couponBean.setFixedEndDate(objCoupon.getLong("fixedEndDate"));
				couponBean.setFixedStartDate(objCoupon
						.getLong("fixedStartDate"));
				couponBean.setMaxIssueVolume(objCoupon.getInt("maxIssueVolume"));
				couponBean.setNumberOfSent(objCoupon.getInt("numberOfSent"));
				couponBean.setNumberOfUsed(objCoupon.getInt("numberOfUsed"));
				couponBean.setRelativeValidDays(objCoupon
						.getInt("relativeValidDays"));
				couponBean.setDetailURL(objCoupon.getString("detailURL"));

				Bundle bundle = new Bundle();
				bundle.putSerializable("couponBean", couponBean);
				intent.putExtras(bundle);

				setResult(Activity.RESULT_OK, intent);
			} else {
				intent.setClass(MakeCouponActivity.this, CouponActivity.class);
				intent.putExtra("style", "homepage");
				startActivity(intent);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 把优惠券保存到cube
		if (isCheck) {
			SaveLocationTask saveLocationTask = new SaveLocationTask();
			saveLocationTask.execute();
		}
		finish();
		popCouponSaveSuccess.dismiss();
	}

	/**
	 * 把优惠券保存到cube
	 */
	private void saveLocationAndRefresh() {
		// Posts {"published_channel":["portal","cube"]} as JSON to the addToPortal link; with no
		// link stored the method returns without sending anything.
		if (configure_coupon_uri != null && !configure_coupon_uri.isEmpty()) {

			StringEntity entity;
			try {

				JSONArray ja = new JSONArray();
				ja.put("portal");
				ja.put("cube");

				JSONObject json = new JSONObject();
				json.put("published_channel", ja);
				String mm = json.toString();
				entity = new StringEntity(mm, "UTF-8");
				entity.setContentType("application/json");
			} catch (Exception e) {
				// A failure while building the body stops here with a toast, and no request is
				// made.
				showToast("群发消息LOG错误:" + e.getMessage());
				return;
			}
			RequstClient mRequstClient = new RequstClient();
			mRequstClient.setNormalAuth(MakeCouponActivity.this);
			String uri = configure_coupon_uri;
			LoadDatahandler handler = new LoadDatahandler() {

				// The publish result is not shown to the user: failures are only logged and
				// success is ignored.
				@Override
				public void onFailure(String error, String message) {
					Log.d(TAG, "error ... =" + error);
					Log.d(TAG, "message ... =" + message);

					super.onFailure(error, message);
				}

				@Override
				public void onSuccess(int arg0, String arg1, String arg2) {

				}
			};
			mRequstClient.postjson(MakeCouponActivity.this, uri, entity,
					new LoadMoneyResponsehandler(handler));
		}

	}

	/**
	 * Its background step does nothing, so the fetch starts in onPostExecute, on the UI thread,
	 * after the current message has been handled.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefresh();
			super.onPostExecute(result);
		}
	}

	/**
	 * Same deferral as GetDataTask, used to run saveLocationAndRefresh from the UI thread after
	 * the success popup's buttons are handled.
	 */
	private class SaveLocationTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			saveLocationAndRefresh();
			super.onPostExecute(result);
		}
	}

}
