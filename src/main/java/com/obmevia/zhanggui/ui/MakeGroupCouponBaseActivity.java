/*
 * Builds the goods list of a package coupon, with one popup each for entering goods, moving or
 * deleting a row, and setting the package price. Each add or edit session resets goodNum, goodKind
 * and goodPosition, then rebuilds the add popup from them. On OK, the popup validates its fields
 * and passes the name and the count-plus-unit string to setCouponGood. The package-price popup
 * passes its text and the goods total to setCouponGoodPrice. Both hooks are empty here, and the
 * list, totals and some views come from MakeCouponBaseActivity.
 */
package com.obmevia.zhanggui.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.bean.MakeCouponBean;
import com.obmevia.zhanggui.ui.adapter.MakeGroupCouponAdapter;
import com.obmevia.zhanggui.ui.view.NoScrollListview;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Subclasses supply the setCouponGood and setCouponGoodPrice hooks; this class only collects and
 * validates input and keeps the list, its adapter and the visibility of the empty prompt in step.
 */
public class MakeGroupCouponBaseActivity extends MakeCouponBaseActivity {		// 套餐券基类
	protected LinearLayout goodLinearLayout;			// 添加商品区域
	protected NoScrollListview goodsListViewCompat;		// 已经添加的商品列表
	protected MakeGroupCouponAdapter goodsAdapter;
	protected RelativeLayout addGoodsRelativeLayout;	// 添加商品按钮
	protected RelativeLayout totalPriceRelativeLayout;	// 优惠信息区域
	protected TextView totalPriceTextView1;				// 原价价格
	protected TextView allPriceTextView;				// 每个商品价格总和
	protected TextView cutPriceTextView;				// 优惠价格
	protected TextView newGoodTextView;					// 立即创建新的团购券
	
	// 商品信息
	protected EditText goodTitleEditText;			// 输入商品名称
	protected EditText numDesEditText;				// 输入数量的单位
	protected EditText priceTitleEditText;			// 输入商品价格
	protected TextView numDisTextView;				// 数量
	protected boolean isChanged = false;			// 是否改变
	protected boolean isPriceChanged = false;		// 套餐价格
	
	/**
	 * Starts at 1 and only the add popup's +/- buttons change it afterwards, except that editing a
	 * row loads the row's parsed count, which is 0 when the row has no digits.
	 */
	protected int goodNum = 1;						// 添加商品默认数量
	protected int goodKind = 0;						// 标识是添加商品还是编辑商品	0,添加；1，编辑
	/**
	 * Both add entry points put this back to -1, and only a tap on a list row sets it to that
	 * row's index.
	 */
	protected int goodPosition = -1;				// 编辑商品为第几个
	
	protected PopupWindow popCouponGood;					// 商品上移、下移、删除的POP
	protected  TextView tv_goods_1;
	protected  TextView tv_goods_2;
	protected  TextView tv_goods_3;
	
	protected PopupWindow popCouponAddGood;					// 点击添加商品出现的POP
	
	protected PopupWindow popCouponTotalPrice;				// 编辑套餐价格POP
	protected EditText totalPriceEditText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		goodLinearLayout = (LinearLayout) findViewById(R.id.goodLinearLayout);
		goodsListViewCompat = (NoScrollListview) findViewById(R.id.goodsListViewCompat);
		addGoodsRelativeLayout = (RelativeLayout) findViewById(R.id.addGoodsRelativeLayout);
		totalPriceRelativeLayout = (RelativeLayout) findViewById(R.id.totalPriceRelativeLayout);
		totalPriceTextView = (TextView) findViewById(R.id.totalPriceTextView);
		totalPriceTextView1 = (TextView) findViewById(R.id.totalPriceTextView1);
		allPriceTextView = (TextView) findViewById(R.id.allPriceTextView);
		cutPriceTextView = (TextView) findViewById(R.id.cutPriceTextView);
		newGoodTextView = (TextView) findViewById(R.id.newGoodTextView);
		
		// The list must exist before initViews, because the adapter is built around this same
		// instance and every later change to the list is pushed back to that adapter.
		goodsList = new ArrayList<MakeCouponBean>();
		
		// The order matters: initClicks registers a listener on goodsAdapter, which initViews
		// creates. The two popups built afterwards are used only when a click happens.
		initViews();
		initClicks();
		initPopCouponGood();
		initPopEditPriceName();
	}
	
	private void initViews() {
		goodsAdapter = new MakeGroupCouponAdapter(this, goodsList);
		goodsListViewCompat.setAdapter(goodsAdapter);
	}
	
	private void initClicks() {
		newGoodTextView.setOnClickListener(new View.OnClickListener() {			// 立即创建新的团购券
			@Override
			public void onClick(View v) {
				goodPosition = -1;
				goodNum = 1;
				goodKind = 0;
				
				// The add popup is built anew on each open, so its fields start empty and its
				// minus button matches the goodNum of 1 that was just set.
				initPopCouponAddGood();
				
				if(popCouponAddGood.isShowing()){
					popCouponAddGood.dismiss();
				}else{
					popCouponAddGood.showAtLocation(parentLinearLayout, Gravity.FILL, 0, 0);
					priceTitleEditText.clearFocus();
				}
			}
		});
		
		addGoodsRelativeLayout.setOnClickListener(new View.OnClickListener() {		// 点击添加商品按钮
			@Override
			public void onClick(View v) {
				goodPosition = -1;
				goodNum = 1;
				goodKind = 0;
				
				initPopCouponAddGood();
				
				if(popCouponAddGood.isShowing()){
					popCouponAddGood.dismiss();
				}else{
					popCouponAddGood.showAtLocation(parentLinearLayout, Gravity.FILL, 0, 0);
					priceTitleEditText.clearFocus();
				}
			}
		});
		
		goodsAdapter.setOnClickListener(new MakeGroupCouponAdapter.OnClickListener() {	// 商品列表项的点击事件
			
			@Override
			public void onNextClick(BaseAdapter adapter, View view, final int position) {
				// The small popup opens next to the tapped row, offset 30 px left and 80 px up.
				popCouponGood.showAsDropDown(view, -30, -80 );

				// Move-up is hidden for the first row and move-down for the last row, so a list of
				// one row shows only delete. This is what keeps the swaps below inside the list
				// bounds.
				if(position == 0){
					tv_goods_1.setEnabled(false);
					tv_goods_1.setTextColor(ColorUtils.getTextGrey());
					tv_goods_1.setVisibility(View.GONE);
				}else{
					tv_goods_1.setEnabled(true);
					tv_goods_1.setTextColor(ColorUtils.getBlace());
					tv_goods_1.setVisibility(View.VISIBLE);
				}
				if(position == goodsList.size() - 1){
					tv_goods_2.setEnabled(false);
					tv_goods_2.setTextColor(ColorUtils.getTextGrey());
					tv_goods_2.setVisibility(View.GONE);
				}else{
					tv_goods_2.setEnabled(true);
					tv_goods_2.setTextColor(ColorUtils.getBlace());
					tv_goods_2.setVisibility(View.VISIBLE);
				}
				
				// Listeners are set again on every open so that each captures the position of the
				// row just tapped, not an earlier one.
				tv_goods_1.setOnClickListener(new View.OnClickListener() {			// 向上移动商品
					@Override
					public void onClick(View v) {
						// Reached only when position > 0, since the button is hidden for row 0.
						// For example, position 2 swaps rows 2 and 1.
						Collections.swap(goodsList, position, position - 1);
						goodsAdapter.setListdata(goodsList);
						goodsAdapter.notifyDataSetChanged();
						popCouponGood.dismiss();
					}
				});
				
				tv_goods_2.setOnClickListener(new View.OnClickListener() {			// 向下移动商品
					@Override
					public void onClick(View v) {
						Collections.swap(goodsList, position, position + 1);
						goodsAdapter.setListdata(goodsList);
						goodsAdapter.notifyDataSetChanged();
						popCouponGood.dismiss();
					}
				});
				
				tv_goods_3.setOnClickListener(new View.OnClickListener() {			// 删除商品
					@Override
					public void onClick(View v) {
						removeGood(position);
						popCouponGood.dismiss();
					}
				});
			}
			@Override
			public void onDeleteClick(BaseAdapter adapter, View view, int position) {
				removeGood(position);
			}
		});
		
		totalPriceTextView.setOnClickListener(new View.OnClickListener() {			// 点击设置套餐价格
			@Override
			public void onClick(View v) {
				if(popCouponTotalPrice.isShowing()){
					popCouponTotalPrice.dismiss();
				}else{
					// Unlike the summary row's handler, this opens the price popup without filling
					// in the current package price.
					popCouponTotalPrice.showAtLocation(addGoodsRelativeLayout, Gravity.FILL, 0, 0);
				}
				
			}
		});
		
		goodsListViewCompat.setOnItemClickListener(new AdapterView.OnItemClickListener() {	// 点击商品，查看详情
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// This reverses the "count + unit" string that the OK button stores. Digits
				// anywhere go to the count and all other characters go to the unit, so "3pcs"
				// gives 3 and "pcs", and "a1b2" gives 12 and "ab".
				MakeCouponBean coupon = goodsList.get(arg2);
				String name = coupon.getName();
				String num = coupon.getNumber().trim();
				String unit = "";
				String number = "";
				if(num != null && !"".equals(num)){
					for(int i = 0; i < num.length(); i++){
						if(num.charAt(i) >= '0' && num.charAt(i) <= '9'){
							number += num.charAt(i);
						}else{
							unit += num.charAt(i);
						}
					}
				}
				int numbers = 0;
				try{
					// With no digits the parse fails and the count stays 0. The minus button then
					// starts disabled, because initPopCouponAddGood enables it only above 1.
					numbers = Integer.parseInt(number);
				}catch (Exception e) {}
				
				// Must be set before initPopCouponAddGood, which reads goodNum to show the count
				// and set the minus button.
				goodNum = numbers;
				
				goodPosition =  arg2;
				// Marks this session as an edit of row goodPosition, which is still in effect when
				// setCouponGood runs.
				goodKind = 1;
				
				initPopCouponAddGood();
				
				if (popCouponAddGood.isShowing()) {
					popCouponAddGood.dismiss();
				} else {
					goodTitleEditText.setText(name);
					// Puts the cursor at the end of the loaded name.
					goodTitleEditText.setSelection(name.length());
					numDisTextView.setText(numbers + "");
					numDesEditText.setText(unit);
					double price = coupon.getPrice();
					// Double-to-string concatenation shows whole prices with a trailing ".0", for
					// example 12.0.
					priceTitleEditText.setText(price + "");
					priceTitleEditText.clearFocus();
					popCouponAddGood.showAtLocation(addGoodsRelativeLayout, Gravity.FILL, 0, 0);
				}
			}
		});
		
		totalPriceRelativeLayout.setOnClickListener(new View.OnClickListener() {	// 修改套餐价格
			@Override
			public void onClick(View v) {
				if(popCouponTotalPrice.isShowing()){
					popCouponTotalPrice.dismiss();
				}else{
					// Fills the field with the current package price, with the cursor at the end,
					// so that it can be corrected instead of typed again.
					String price = goodTotalPrice + "";
					totalPriceEditText.setText(price);
					totalPriceEditText.setSelection(price.length());
					
					popCouponTotalPrice.showAtLocation(addGoodsRelativeLayout, Gravity.FILL, 0, 0);
				}
			}
		});
	}
	
	protected void initPopCouponGood() {			// 商品上移、下移、删除的POP
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.macoupon_rule_pop, null);
		
		// The last argument makes the popup focusable, so it takes touches and the back key while
		// shown.
		popCouponGood = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		
		initPopWindow(popCouponGood);
		
		tv_goods_1 = (TextView) viewPop.findViewById(R.id.tv_1);
		tv_goods_2 = (TextView) viewPop.findViewById(R.id.tv_2);
		tv_goods_3 = (TextView) viewPop.findViewById(R.id.tv_3);
	}
	
	protected void initPopCouponAddGood() {			// 添加商品POP
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		final View viewPop = inflaterPop.inflate(R.layout.macoupon_add_good_pop, null);
		
		// Full screen and focusable, and the resize mode below keeps the fields clear of the soft
		// keyboard.
		popCouponAddGood = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		initPopWindow(popCouponAddGood);
		
		popCouponAddGood.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		goodTitleEditText = (EditText) viewPop.findViewById(R.id.goodTitleEditText);
		numDesEditText = (EditText) viewPop.findViewById(R.id.numDesEditText);
		priceTitleEditText = (EditText) viewPop.findViewById(R.id.priceTitleEditText);
		numDisTextView = (TextView) viewPop.findViewById(R.id.numDisTextView);
		final ImageView cutNumImageView = (ImageView) viewPop.findViewById(R.id.cutNumImageView);
		ImageView addNumImageView = (ImageView) viewPop.findViewById(R.id.addNumImageView);
		
		// Minus is enabled only above 1, and the decrement handler disables it on reaching 1, so
		// taps can never lower the count below 1.
		if(goodNum > 1){
			cutNumImageView.setImageResource(R.drawable.coupon_group_reduce);
			cutNumImageView.setEnabled(true);
		}else{
			cutNumImageView.setImageResource(R.drawable.coupon_group_reduce1);
			cutNumImageView.setEnabled(false);
		}
		
		numDisTextView.setText(goodNum + "");
		
		cutNumImageView.setOnClickListener(new View.OnClickListener() {			// 减少商品数量
			@Override
			public void onClick(View v) {
				goodNum--;
			
				if(goodNum <= 1){
					cutNumImageView.setImageResource(R.drawable.coupon_group_reduce1);
					cutNumImageView.setEnabled(false);
				}
				numDisTextView.setText(goodNum + "");
			}
		});
		
		addNumImageView.setOnClickListener(new View.OnClickListener() {			// 添加商品数量
			@Override
			public void onClick(View v) {
				goodNum++;
				
				// Re-enables minus on the first step above 1, for example from 1 to 2. Once it is
				// enabled, further presses change only the label.
				if(goodNum > 1 && !cutNumImageView.isEnabled()){
					cutNumImageView.setImageResource(R.drawable.coupon_group_reduce);
					cutNumImageView.setEnabled(true);
				}
				numDisTextView.setText(goodNum + "");
			}
		});
		
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popCouponAddGood.dismiss();
			}
		});
		
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {		// 确定按钮判断各个数据
			@Override
			public void onClick(View v) {
				// The checks run in order (name, unit, then price), and the first failure shows a
				// toast and leaves the popup open with its input intact.
				String name = goodTitleEditText.getText().toString().trim();
				if(name == null || name.equals("") || name == ""){
					Toast.makeText(MakeGroupCouponBaseActivity.this, "请输入商品名称", Toast.LENGTH_SHORT).show();
				}else{
					String liang = numDesEditText.getText().toString().trim();
					if(liang == null || liang.equals("") || liang == ""){
						Toast.makeText(MakeGroupCouponBaseActivity.this, "请输入商品的数量单位", Toast.LENGTH_SHORT).show();
					}else{
						String price = priceTitleEditText.getText().toString().trim();
						if(price == null || price.equals("") || price == ""){
							Toast.makeText(MakeGroupCouponBaseActivity.this, "请输入商品价格", Toast.LENGTH_SHORT).show();
						}else{
							// A price that starts with "." is refused instead of being read as a
							// fraction, so ".5" must be entered as "0.5".
							if(price.startsWith(".")){
								Toast.makeText(MakeGroupCouponBaseActivity.this, "请输入正确的商品价格", Toast.LENGTH_SHORT).show();
							}else{
								try{
									// goodPrice is a field, so after this step it carries the new
									// price on to setCouponGood without being a parameter.
									goodPrice = Double.parseDouble(price);
								}catch (Exception e) {}
								// The bound is inclusive, so 99999.99 passes and 99999.991 fails.
								if(goodPrice > 99999.99){
									Toast.makeText(MakeGroupCouponBaseActivity.this, "请输入小于99999.99元的商品价格", Toast.LENGTH_SHORT).show();
								}else{
									// Count and unit are joined with no separator, for example 3
									// and "pcs" give "3pcs", which the row-tap handler splits
									// apart again.
									String shuliang = "" + goodNum + liang;
									
									setCouponGood(name, shuliang);
									
									// After a successful add or edit the empty prompt gives way to
									// the list. The list itself changes only in setCouponGood.
									newGoodTextView.setVisibility(View.GONE);
									goodsListViewCompat.setVisibility(View.VISIBLE);

									popCouponAddGood.dismiss();
								}
							}
						}
					}
				}
			}
		});
		
		priceTitleEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
				// setText below fires this watcher again from within itself, and the flag makes
				// that nested call skip. Without it, each rewrite would trigger another pass.
				if(!isChanged){
					String priceString = arg0.toString();
					isChanged = true;
					if(priceString.contains(".")){
						String decimals = "";
						String integerPart = priceString;
						// Scan from the end so the split is at the last '.'. For example, "12.345"
						// gives integerPart "12" and decimals "345".
						for(int i = priceString.length() - 1; i >= 0; i--){
							char c = priceString.charAt(i);
							if('.' == c){
								integerPart = priceString.substring(0, i);
								decimals = priceString.substring(i + 1);
								break;
							}
						}
						// Only the third and later decimal places are dropped, with no rounding:
						// "12.345" becomes "12.34", and "12.3" is left unchanged.
						if(decimals.length() > 2){
							priceString = integerPart + "." + decimals.substring(0, 2);
							priceTitleEditText.setText(priceString);
							// After setText the cursor would jump to the start, so it is moved
							// back to the end to allow further typing.
							priceTitleEditText.setSelection(priceTitleEditText.length());
						}
					}
					isChanged = false;
				}
			}
		});
	}
	
	protected void initPopEditPriceName() {			// 修改套餐价格
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		final View viewPop = inflaterPop.inflate(R.layout.macoupon_edit_price_pop, null);
		
		totalPriceEditText = (EditText) viewPop.findViewById(R.id.et_add_coupon_name);
		
		// Built once in onCreate and reused, unlike the add-goods popup, so the field keeps
		// whatever was last typed unless the summary row fills it again.
		popCouponTotalPrice = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		initPopWindow(popCouponTotalPrice);
		
		popCouponTotalPrice.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popCouponTotalPrice.dismiss();
			}
		});
		
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {		// 确定按钮判断各个数据
			@Override
			public void onClick(View v) {
				// Despite its name, this holds the package-price text, and it is checked like the
				// goods price: it may not be empty or start with ".".
				String name = totalPriceEditText.getText().toString().trim();
				if(name == null || name.equals("") || name == ""){
					Toast.makeText(MakeGroupCouponBaseActivity.this, "请输入该套餐券价格", Toast.LENGTH_SHORT).show();
				}else{
					if(name.startsWith(".")){
						Toast.makeText(MakeGroupCouponBaseActivity.this, "请输入正确的套餐券价格", Toast.LENGTH_SHORT).show();
					}else{
						// The goods total is read before the parse. A failed parse leaves
						// goodTotalPrice at its previous value, which the bound check then tests
						// instead.
						double total = getTotalPrice();
						try{
							goodTotalPrice = Double.parseDouble(name);
						}catch(Exception e){}
						
						if(goodTotalPrice > 99999.99){
							Toast.makeText(MakeGroupCouponBaseActivity.this, "请输入小于99999.99的套餐券价格", Toast.LENGTH_SHORT).show();
						}else{
							// Unlike initPrice, the difference is passed on without being
							// truncated to two decimals.
							double sub = StringUtils.sub(total, goodTotalPrice);
							
							// The raw text, the goods total and the difference go to the hook,
							// which is empty in this class.
							setCouponGoodPrice(name, total, sub);
							
							popCouponTotalPrice.dismiss();
						}
					}
				}
			}
		});
		
		totalPriceEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
				// Mirrors the goods-price watcher: the flag blocks re-entry from setText, and the
				// text after the last "." is cut to two digits.
				if(!isPriceChanged){
					String priceString = arg0.toString();
					isPriceChanged = true;
					if(priceString.contains(".")){
						String decimals = "";
						String integerPart = priceString;
						for(int i = priceString.length() - 1; i >= 0; i--){
							char c = priceString.charAt(i);
							if('.' == c){
								integerPart = priceString.substring(0, i);
								decimals = priceString.substring(i + 1);
								break;
							}
						}
						if(decimals.length() > 2){
							priceString = integerPart + "." + decimals.substring(0, 2);
							totalPriceEditText.setText(priceString);
							totalPriceEditText.setSelection(totalPriceEditText.length());
						}
					}
					isPriceChanged = false;
				}
			}
		});
	}
	
	/**
	 * Empty here. It is called after validation, with the name and the joined quantity such as
	 * "3pcs", and goodPrice, goodKind and goodPosition still hold this session's values.
	 */
	protected void setCouponGood(String name, String shuliang) {				// 设置商品名称和数量
		
	}
	
	/**
	 * Empty here. It receives the price text, the goods total and the untruncated difference.
	 */
	protected void setCouponGoodPrice(String sub, double total, double sub1) {	// 设置套餐价格
		
	}
	
	/**
	 * Removes a goods row, refreshes the prices, and shows the list or, with none left, the prompt.
	 */
	private void removeGood(int position) {
		// position must be a current index. Both callers pass the index the adapter reported for
		// the tapped row.
		goodsList.remove(position);
		goodsAdapter.setListdata(goodsList);
		goodsAdapter.notifyDataSetChanged();
		// Called after the removal, so any recomputed total counts only the rows that remain.
		initPrice();
		if(goodsList.size() > 0){
			newGoodTextView.setVisibility(View.GONE);
			goodsListViewCompat.setVisibility(View.VISIBLE);
		}else{
			newGoodTextView.setVisibility(View.VISIBLE);
			goodsListViewCompat.setVisibility(View.GONE);
		}
	}

	protected void initPrice() {
		// Nothing is recomputed while totalPriceTextView is visible, so before that point removals
		// leave the price labels unchanged.
		if (totalPriceTextView.getVisibility() == View.GONE) {
			// getTotalPrice comes from the parent class, and goodTotalPrice is whatever package
			// price was last parsed.
			double total = getTotalPrice();
			
			// 优惠金额截断到两位小数
			double sub = StringUtils.sub(total, goodTotalPrice);
			// Truncates toward zero. For example, total 30 and price 25.555 give a difference of
			// 4.445, then 4.44.
			sub = BigDecimal.valueOf(sub).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
			
			totalPriceTextView.setVisibility(View.GONE);
			totalPriceRelativeLayout.setVisibility(View.VISIBLE);
			
			// Shows the package price as Double text, for example "25.0". The next two labels put
			// the total and the truncated difference into string resources.
			totalPriceTextView1.setText(goodTotalPrice + "");
			Resources resources = getResources();
			allPriceTextView.setText(resources.getString(R.string.coupon_group_total_price, total + ""));
			cutPriceTextView.setText(resources.getString(R.string.coupon_group_cut_price, sub + ""));
		}
	}
}
