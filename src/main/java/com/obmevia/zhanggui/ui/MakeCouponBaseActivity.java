/*
 * Builds a coupon step by step: each field of the coupon (name, validity dates, usable hours,
 * maximum issue volume, rules) is edited in its own PopupWindow. Each popup's OK handler checks
 * the input, stores the chosen values in protected fields and passes a display string to an empty
 * hook such as setCouponName. The initPop methods rebuild a popup on each call, and isFirst
 * chooses between the default state and restoring the stored fields. On save, checkSaveCoupon
 * checks the shown texts and fields in a fixed order. saveMakeCoupon then turns the same fields
 * into JSON and posts them to make_coupon_uri, and shop contact details come back from a settings
 * page through onActivityResult.
 */
package com.obmevia.zhanggui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.bean.MakeCouponBean;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.MakeCouponAdapter;
import com.obmevia.zhanggui.ui.view.NoScrollListview;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 制作优惠券基类
 */
public class MakeCouponBaseActivity extends ManageCouponBaseActivity
{
	protected LinearLayout contentLinearLayout;
	protected PopupWindow popEditCouponName;
	protected PopupWindow popEffectCouponDate;
	protected PopupWindow popUseCouponDate;
	protected PopupWindow popMaxCirculationCoupon;
	protected PopupWindow popCouponRule ;
	protected PopupWindow popCouponAddRule;
	protected RelativeLayout bianjiColor ;
	protected ImageView saveImageView,iv_back,moreImageView;
	protected NoScrollListview guizeListViewCompat ;
	protected PopupWindow popCouponSave;
	protected PopupWindow popCouponSaveSuccess;
	protected TextView sNameTextView,couponNameTextView,
		effectiveDateTextView,useDateTextView,
		circulationTextView,colorTextView,
		setNameTextView,setAdressTextView,setPhoneTextView; 
	protected MakeCouponAdapter couponAdapter ;
	protected MakeCouponAdapter makeCouponAdapter;
	protected RelativeLayout addGuiRelativeLayout,setRelativeLayout,parentLinearLayout;
	protected RelativeLayout topRelativeLayout,topView ;
	protected TextView totalPriceTextView;
	protected boolean isGroup = false;
	protected ArrayList<MakeCouponBean> paixuList;
	/**
	 * Package items. checkSaveCoupon, getTotalPrice and the save request read this only when
	 * pageKind is 1. checkSaveCoupon calls size() on it without a null check, so it must exist by
	 * then.
	 */
	protected ArrayList<MakeCouponBean> goodsList;
	protected EditText et_add_coupon_name;
	protected EditText et_add_coupon_rule;
	protected EditText et_coupon_circulation;
	protected AlertDialog alertDialog;
	protected EditText et_coupon_effect_date;
	protected boolean isModify = false ;
	protected boolean isModifyKind = false;
	protected int modifyKind = 0 ;
	protected RelativeLayout processRelativeLayout;
	protected TextView tv_1,tv_2,tv_3 ;
	protected int frozenKind = 0;
	protected int currentUsePage;
	/**
	 * Any value other than 1 skips the package checks in checkSaveCoupon and leaves goods and
	 * goods_price out of the save request.
	 */
	protected int pageKind = 0 ;//1 套餐券
	/**
	 * Final package price. checkSaveCoupon rejects it when it is above the truncated sum of item
	 * prices, and it is sent as goods_price.
	 */
	protected double goodTotalPrice = 0d;
	protected double goodPrice = 0;
	protected boolean isLoading= false;
	/**
	 * Checked by saveMakeCoupon: while it is true, no new save task starts. This class only reads
	 * it and never assigns it.
	 */
	protected boolean isSaveLoading = false;
	/**
	 * Filled once in onCreate from two resource arrays, one holding colour values and one holding
	 * colour names.
	 */
	protected String[] couponColors ;
	protected String[] couponColorNames ;
	/**
	 * Rule beans. Each one's getName() is sent as a rule string, and a null or empty list fails
	 * checkSaveCoupon. Created empty in onCreate.
	 */
	protected ArrayList<MakeCouponBean> makeCouponList;
	/**
	 * Set to "fixed" or "relative" by the validity popup's OK button and empty before that. When
	 * restoring, any value other than "fixed" opens the popup in day-count mode.
	 */
	protected String period_class_of_validity = "";
	/**
	 * HH:mm text set together with has_valid_period_of_time = 1, and reset to empty when no time
	 * limit is chosen. The restore code splits it on ':' to fill the TimePickers.
	 */
	protected String opening_time = "";
	protected String closing_time = "";
	//保存界面提示语
	protected String saving_message = "";
	/**
	 * Sent unchanged as coverColor in the save request.
	 */
	protected String default_image_color = "orange" ;
	/**
	 * Target of the save POST. It is empty here, so it has to be given a value before
	 * saveMakeCoupon runs.
	 */
	protected String make_coupon_uri ="" ;
	protected int has_valid_period_of_time=0;//0无限制1开启
	
	/**
	 * Holds the day count parsed in the validity popup. It is 0 when parsing fails.
	 */
	protected int daynum = 0;
	/**
	 * Holds the count parsed in the circulation popup. It is 0 when parsing fails.
	 */
	protected int circulationNum = 0;
	/**
	 * 0 stands for no limit. A positive value only comes from the circulation popup after it
	 * passes the check for at least 1.
	 */
	protected int max_issue_volume = 0;
	/**
	 * Set only in day-count mode. Choosing fixed dates resets it to 0, so only one mode's values
	 * are ever non-zero.
	 */
	protected int relative_valid_days = 0 ;
	/**
	 * Fixed range in the form returned by convertYYMMDDtoSeconds. It is multiplied by 1000 before
	 * formatting and is 0 unless the mode is "fixed".
	 */
	protected long fixed_starting_date = 0;
	protected long fixed_expiration_date = 0;
	
	
	/**
	 * A layout must already be attached to this activity when these lookups run. Otherwise every
	 * findViewById returns null and later calls on these views fail.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		//优惠券编辑信息
		saveImageView= (ImageView) findViewById(R.id.saveImageView);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		moreImageView = (ImageView) findViewById(R.id.moreImageView);
		guizeListViewCompat = (NoScrollListview) findViewById(R.id.guizeListViewCompat);
		contentLinearLayout =  (LinearLayout) findViewById(R.id.contentLinearLayout);
		bianjiColor = (RelativeLayout)findViewById(R.id.bianjiColor);
		processRelativeLayout = (RelativeLayout) findViewById(R.id.processRelativeLayout);
		addGuiRelativeLayout	= (RelativeLayout) findViewById(R.id.addGuiRelativeLayout); //加规则
		setRelativeLayout	= (RelativeLayout) findViewById(R.id.setRelativeLayout); //设置
		parentLinearLayout = (RelativeLayout) findViewById(R.id.parentLinearLayout);
		topRelativeLayout = (RelativeLayout) findViewById(R.id.topRelativeLayout);
		topView = (RelativeLayout) findViewById(R.id.topView);
		sNameTextView = (TextView) findViewById(R.id.sNameTextView);//店铺名称
		couponNameTextView = (TextView) findViewById(R.id.couponNameTextView);//优惠券名称
		effectiveDateTextView = (TextView) findViewById(R.id.effectiveDateTextView);//有效日期
		useDateTextView = (TextView) findViewById(R.id.useDateTextView);//使用时间
		circulationTextView = (TextView) findViewById(R.id.circulationTextView);//发行量
		colorTextView = (TextView) findViewById(R.id.colorTextView); //颜色文字
		setNameTextView = (TextView) findViewById(R.id.setNameTextView);  //商铺全称
		setAdressTextView = (TextView) findViewById(R.id.setAdressTextView);  //商铺地址
		setPhoneTextView = (TextView) findViewById(R.id.setPhoneTextView);  //商铺电话
		couponColors = getResources().getStringArray(R.array.coupon_color);//颜色数组值
		couponColorNames = getResources().getStringArray(R.array.coupon_color_name);//颜色名称数组值
		// Starts empty, so checkSaveCoupon rejects a save until rules are added to this list.
		makeCouponList=new ArrayList<MakeCouponBean>();
	}
	
	/**
	 * Inflates a fresh name popup and replaces popEditCouponName and et_add_coupon_name on each
	 * call, so call it before showing that popup. OK trims the input, rejects blank text, and
	 * otherwise passes it to setCouponName and clears the field.
	 */
	protected void initPopEditCouponName(){
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop= inflaterPop.inflate(R.layout.macoupon_edit_name_pop, null) ;
		et_add_coupon_name = (EditText) viewPop.findViewById(R.id.et_add_coupon_name);
		// Full-screen and focusable, so the EditText can take keyboard input while the popup is
		// open.
		popEditCouponName = new PopupWindow(viewPop,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		initPopWindow(popEditCouponName);
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popEditCouponName.dismiss();
			}
		});
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String name = et_add_coupon_name.getText().toString().trim();
				// Because of the trim, input made only of spaces also ends up here and shows the
				// Toast.
				if(name==null||name.equals("")||name==""){
					Toast.makeText(MakeCouponBaseActivity.this, "请输入优惠券名称", Toast.LENGTH_SHORT).show();
				}else{
					setCouponName(name);
					popEditCouponName.dismiss();
					// Clearing only after a successful OK means Cancel keeps the typed text for
					// the next time the popup opens.
					et_add_coupon_name.setText("");
				}
			}
		});
	}
	/**
	 * Puts the validity popup in fixed-date mode: greys the day-count labels, disables the day
	 * EditText and enables both DatePickers. It uses et_coupon_effect_date, so
	 * initPopEffectCouponDate must have assigned that field first.
	 */
	private void setPopEffectFixed(RadioButton rb_day,RadioButton rb_date,TextView dayBefore,TextView dayAfter,DatePicker startDatePicker,DatePicker endDatePicker){
		rb_day.setChecked(false);				
		rb_date.setChecked(true);
		dayBefore.setTextColor(ColorUtils.getTextGrey());
		dayAfter.setTextColor(ColorUtils.getTextGrey());
		rb_date.setTextColor(ColorUtils.getBlace());
		
		et_coupon_effect_date.setEnabled(false);
		startDatePicker.setEnabled(true);
		endDatePicker.setEnabled(true);

		
	}
	/**
	 * Opposite of setPopEffectFixed: enables the day-count EditText, darkens its labels, greys the
	 * date label and disables both DatePickers.
	 */
	private void setPopEffectRelative(RadioButton rb_day,RadioButton rb_date,TextView dayBefore,TextView dayAfter,DatePicker startDatePicker,DatePicker endDatePicker){
		rb_day.setChecked(true);				
		rb_date.setChecked(false);
		dayBefore.setTextColor(ColorUtils.getBlace());
		dayAfter.setTextColor(ColorUtils.getBlace());
		rb_date.setTextColor(ColorUtils.getTextGrey());
		et_coupon_effect_date.setEnabled(true);
		startDatePicker.setEnabled(false);
		endDatePicker.setEnabled(false);
		
	}
	/**
	 * Builds the validity popup. isFirst opens it in fixed-date mode, and otherwise
	 * period_class_of_validity picks the mode and the values to restore. OK stores either
	 * relative_valid_days or the fixed start and end and zeroes the other mode's fields, so the
	 * request never carries values for both modes.
	 */
	@SuppressWarnings("deprecation")
	protected void initPopEffectCouponDate(boolean isFirst){
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop= inflaterPop.inflate(R.layout.macoupon_effect_date_pop, null) ;
		et_coupon_effect_date = (EditText) viewPop.findViewById(R.id.et_coupon_effect_date);
		popEffectCouponDate = new PopupWindow(viewPop,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		initPopWindow(popEffectCouponDate);
		// Today's date, used to seed the end picker when no stored fixed dates are restored.
		Calendar calendar = Calendar.getInstance();  
		int year=calendar.get(Calendar.YEAR); 
		int monthOfYear=calendar.get(Calendar.MONTH); 
		int dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH); 
		final DatePicker startDatePicker = (DatePicker) viewPop.findViewById(R.id.startDatePicker);
		final DatePicker endDatePicker = (DatePicker) viewPop.findViewById(R.id.endDatePicker);
		final RadioButton rb_date = (RadioButton) viewPop.findViewById(R.id.rb_date);
		final RadioButton rb_day = (RadioButton) viewPop.findViewById(R.id.rb_day);
		final TextView dayBefore = (TextView) viewPop.findViewById(R.id.dayBefore);
		final TextView dayAfter = (TextView) viewPop.findViewById(R.id.dayAfter);
		if(isFirst){
			setPopEffectFixed(rb_day,rb_date,dayBefore,dayAfter,startDatePicker,endDatePicker);
			endDatePicker.init(year, monthOfYear+1, dayOfMonth, null);
			
		}else{
			if(period_class_of_validity.equals("fixed")){
				setPopEffectFixed(rb_day,rb_date,dayBefore,dayAfter,startDatePicker,endDatePicker);
				// The stored value is multiplied by 1000l, a long product with no int overflow,
				// then formatted. The result is split on '-' and read as year, month and day.
				String[] date = StringUtils.convertSecondsToYYMMDDString(fixed_starting_date*1000l).split("-");
				String [] date1 = StringUtils.convertSecondsToYYMMDDString(fixed_expiration_date*1000l).split("-");
				try {
					// DatePicker months start at zero, so 1 is taken from the parsed month,
					// matching the +1 applied when the pickers are read on OK. Any parse or index
					// error is swallowed and the pickers keep their defaults.
					startDatePicker.init(Integer.parseInt(date[0]), Integer.parseInt(date[1])-1, Integer.parseInt(date[2]), null);
					endDatePicker.init(Integer.parseInt(date1[0]), Integer.parseInt(date1[1])-1, Integer.parseInt(date1[2]), null);
				} catch (Exception e) {
					
				}
				
			}else{
				setPopEffectRelative(rb_day,rb_date,dayBefore,dayAfter,startDatePicker,endDatePicker);
				// Restores the saved day count and puts the cursor after its last digit.
				et_coupon_effect_date.setText(relative_valid_days+"");
				et_coupon_effect_date.setSelection((relative_valid_days+"").length());
				endDatePicker.init(year, monthOfYear+1, dayOfMonth, null); 
			}
		}
		// These listeners set the checked state of both buttons themselves, through the mode
		// setters, each time either button is clicked.
		rb_day.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setPopEffectRelative(rb_day,rb_date,dayBefore,dayAfter,startDatePicker,endDatePicker);
			}
		});
		rb_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setPopEffectFixed(rb_day,rb_date,dayBefore,dayAfter,startDatePicker,endDatePicker);
			}
		});
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popEffectCouponDate.dismiss();
			}
		});
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The day-count branch runs whenever rb_day is checked. Otherwise the two
				// DatePickers are read.
				if(rb_day.isChecked()){
					String day = et_coupon_effect_date.getText().toString().trim();
					if(day==null||day.equals("")||day==""){
						Toast.makeText(MakeCouponBaseActivity.this, "请输入天数", Toast.LENGTH_SHORT).show();	
					}else{
						// Non-numeric text, or a number above Integer.MAX_VALUE, throws and
						// becomes 0, which the check for at least 1 below then rejects.
						try {
							daynum = Integer.parseInt(day);
						} catch (Exception e) {
							daynum = 0;

						}
						if(daynum <=0){
							Toast.makeText(MakeCouponBaseActivity.this, "请输入大于等于1的天数", Toast.LENGTH_SHORT).show();	
						}else{
							// The summary uses the raw text while the field stores the parsed
							// number. For example, input "07" shows as 07 days and stores
							// relative_valid_days = 7, and both fixed dates are reset to 0.
							setCouponEffectDate("发送后"+day+"天内有效");
							period_class_of_validity = "relative";
							fixed_starting_date = 0l;
							fixed_expiration_date = 0l;
							relative_valid_days = daynum ;
							popEffectCouponDate.dismiss();
						}
						
					}
				}else{
					// getMonth starts at zero, so 1 is added. The parts are joined as y:m:d, the
					// form passed to convertYYMMDDtoSeconds.
					int yStart = startDatePicker.getYear();
					int mStart = startDatePicker.getMonth()+1;
					int dStart = startDatePicker.getDayOfMonth();
					
					int yEnd = endDatePicker.getYear();
					int mEnd = endDatePicker.getMonth()+1;
					int dEnd = endDatePicker.getDayOfMonth();
					
					long startDate = StringUtils.convertYYMMDDtoSeconds(yStart + ":" +mStart+":"+dStart);
					long endDate = StringUtils.convertYYMMDDtoSeconds(yEnd + ":" +mEnd+":"+dEnd);
					
					// Today is formatted and converted back through convertYYMMDDtoSeconds, the
					// same conversion as the picker dates, so the three values can be compared
					// directly.
					String currentString = StringUtils.convertSecondsToYYMMDDStringDian(System.currentTimeMillis());
					long currentDate = StringUtils.convertYYMMDDtoSeconds(currentString);
					
					// The end must be strictly after the start and after today. A start and end on
					// the same day give endDate <= startDate and show the first Toast.
					if(endDate<=startDate){
						Toast.makeText(MakeCouponBaseActivity.this, "截止日期不能早于起始日期", Toast.LENGTH_SHORT).show();
					}else if(endDate<=currentDate){
						Toast.makeText(MakeCouponBaseActivity.this, "截止日期不能早于今天", Toast.LENGTH_SHORT).show();
					}else{
						// The summary is built from the picker parts without zero padding.
						String date = yStart+"年"+mStart+"月"+dStart+"日"+" 至"+" "+yEnd+"年"+mEnd+"月"+dEnd+"日";
						setCouponEffectDate(date);
						period_class_of_validity = "fixed";
						fixed_starting_date = startDate;
						fixed_expiration_date = endDate;
						relative_valid_days = 0 ;
						popEffectCouponDate.dismiss();
					}
				} 
			}
		});  
		
	}
	/**
	 * Builds the usable-hours popup. rb_start_time means no time limit and disables both
	 * TimePickers, while rb_end_time enables them. isFirst or has_valid_period_of_time 0 opens it
	 * in no-limit mode; otherwise opening_time and closing_time are split on ':' into hour and
	 * minute.
	 */
	@SuppressWarnings("deprecation")
	protected void initPopUseCouponDate(boolean isFirst){
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop= inflaterPop.inflate(R.layout.macoupon_use_date_pop, null) ;
		popUseCouponDate = new PopupWindow(viewPop,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		initPopWindow(popUseCouponDate);
		final TimePicker startTimePicker = (TimePicker) viewPop.findViewById(R.id.startTimePicker);
		final TimePicker endTimePicker = (TimePicker) viewPop.findViewById(R.id.endTimePicker);
		final RadioButton rb_start_time = (RadioButton) viewPop.findViewById(R.id.rb_start_time);
		final RadioButton rb_end_time = (RadioButton) viewPop.findViewById(R.id.rb_end_time);
		RadioGroup radioGroup = (RadioGroup) viewPop.findViewById(R.id.radioGroup);
			
		// 24-hour pickers match the HH:mm strings kept in opening_time and closing_time.
		startTimePicker.setIs24HourView(true);
		endTimePicker.setIs24HourView(true);
		
		if(isFirst){
			startTimePicker.setEnabled(false);
			endTimePicker.setEnabled(false);
			rb_start_time.setChecked(true);
			rb_end_time.setChecked(false);
			rb_end_time.setTextColor(ColorUtils.getTextGrey());
			rb_start_time.setTextColor(ColorUtils.getBlace());
			
		}else{
			if(has_valid_period_of_time==0){
				startTimePicker.setEnabled(false);
				endTimePicker.setEnabled(false);
				rb_start_time.setChecked(true);
				rb_end_time.setChecked(false);
				rb_end_time.setTextColor(ColorUtils.getTextGrey());
				rb_start_time.setTextColor(ColorUtils.getBlace());
				
			}else{
				rb_start_time.setChecked(false);	
				rb_end_time.setChecked(true);
				startTimePicker.setEnabled(true);
				endTimePicker.setEnabled(true);
				rb_end_time.setTextColor(ColorUtils.getBlace());
				rb_start_time.setTextColor(ColorUtils.getTextGrey());
				String[] openTimesStrings = opening_time.split(":");
				String[] closeTimesStrings = closing_time.split(":");
				// A malformed stored string is ignored and the pickers keep the time they already
				// show.
				try {
					startTimePicker.setCurrentHour(Integer.parseInt(openTimesStrings[0]));
					startTimePicker.setCurrentMinute(Integer.parseInt(openTimesStrings[1]));
					endTimePicker.setCurrentHour(Integer.parseInt(closeTimesStrings[0]));
					endTimePicker.setCurrentMinute(Integer.parseInt(closeTimesStrings[1]));
				} catch (Exception e) {
					
				}
			}
		}
		
		// Mode changes arrive through the group listener, not through click listeners as in the
		// other popups. Any id other than rb_start_time is treated as the time-limited mode.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				if (id == R.id.rb_start_time) {
					rb_start_time.setTextColor(ColorUtils.getBlace());
					rb_end_time.setTextColor(ColorUtils.getTextGrey());
					startTimePicker.setEnabled(false);
					endTimePicker.setEnabled(false);
				} else {
					rb_start_time.setTextColor(ColorUtils.getTextGrey());
					rb_end_time.setTextColor(ColorUtils.getBlace());
					startTimePicker.setEnabled(true);
					endTimePicker.setEnabled(true);
				}
			}
		});
		    
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popUseCouponDate.dismiss();
			}
		});
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The no-limit choice clears both stored hours, so the save request sends
				// hasShopHours 0 with empty openingHour and closingHour.
				if (rb_start_time.isChecked()) {
					setCouponUseDate("无限制");
					popUseCouponDate.dismiss();
					has_valid_period_of_time = 0;
					opening_time ="" ;
					closing_time = "" ;
				} else {
					int hStart = startTimePicker.getCurrentHour();
					int mStart = startTimePicker.getCurrentMinute();
					int hEnd = endTimePicker.getCurrentHour();
					int mEnd = endTimePicker.getCurrentMinute();
					// Times are compared as minutes since midnight. For example, 09:30 becomes
					// 9*60+30 = 570 and 18:00 becomes 1080.
					long startTime = hStart*60+mStart;
					long endTime = hEnd*60+mEnd;
					long currentTime0 = System.currentTimeMillis();
					String timString = StringUtils.convertSecondsToHHMMString(currentTime0);
					String[] timStrings = timString.split(":");
					try {
						long currentTime = Integer.parseInt(timStrings[0])*60+Integer.parseInt(timStrings[1]);
					} catch (Exception e) {
						
					}
					
					// An end at or before the start is rejected, so a range cannot cross midnight.
					// For example, 22:00 to 02:00 gives 1320 >= 120 and shows the Toast.
					if(startTime >= endTime){
						Toast.makeText(MakeCouponBaseActivity.this, "起始时间要小于截止时间", Toast.LENGTH_SHORT).show();	
					}
					else{
						// Minutes and hours are padded to two digits. For example, hour 9 and
						// minute 5 become "09" and "05", so the summary reads 09:05 至 18:00.
						String   mStartString = "";
						if(mStart==0){
							   mStartString = "00";
						}else{
							mStartString = mStart+"";
						}
						if(mStartString.length()==1){
							mStartString = "0"+mStartString;
						}
						
						String   mEndString = "";
						if(mEnd==0){
							   mEndString = "00";
						}else{
							mEndString = mEnd+"";
						}
						if(mEndString.length()==1){
							mEndString = "0"+mEndString;
						}
						
						
						String hStartString = hStart+"";
						if(hStartString.length()==1){
							hStartString = "0"+hStart;
						}
						
						String hEndString = hEnd+"";
						if(hEndString.length()==1){
							hEndString = "0"+hEnd;
						}
						String time = hStartString + ":" +mStartString+" 至 "+ hEndString  +":"+mEndString;
						setCouponUseDate(time);
						has_valid_period_of_time = 1;
						// The stored strings use the same HH:mm form that the restore branch
						// splits on ':'.
						opening_time = hStartString + ":" +mStartString ;
						closing_time = hEndString + ":" +mEndString ;
						popUseCouponDate.dismiss();
					}
				} 
			}
		});  
		
	}
	
	
	/**
	 * No-limit state of the circulation popup: checks rb_no_limit, greys the count labels and
	 * disables the count field.
	 */
	private void initDefaultView(RadioButton rb_no_limit,RadioButton rb_max_limit,TextView limitBefore,TextView limitAfter, EditText et_coupon_circulation){
		rb_no_limit.setChecked(true);
		rb_max_limit.setChecked(false);
		limitBefore.setTextColor(ColorUtils.getTextGrey());
		limitAfter.setTextColor(ColorUtils.getTextGrey());
		rb_no_limit.setTextColor(ColorUtils.getBlace());
		et_coupon_circulation.setEnabled(false);
	}
	/**
	 * Limited state of the circulation popup: checks rb_max_limit, darkens the count labels and
	 * enables the count field.
	 */
	private void initDefaultViewNo(RadioButton rb_no_limit,RadioButton rb_max_limit,TextView limitBefore,TextView limitAfter, EditText et_coupon_circulation){
		rb_max_limit.setChecked(true);
		rb_no_limit.setChecked(false);
		rb_no_limit.setTextColor(ColorUtils.getTextGrey());
		limitBefore.setTextColor(ColorUtils.getBlace());
		limitAfter.setTextColor(ColorUtils.getBlace());
		et_coupon_circulation.setEnabled(true);
	}
	/**
	 * Builds the maximum issue volume popup. max_issue_volume 0 stands for no limit both when
	 * restoring and when OK is pressed with rb_no_limit checked. A limit is kept only if it parses
	 * to at least 1.
	 */
	protected void initPopMaxCirculationCoupon(boolean isFirst){
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop= inflaterPop.inflate(R.layout.macoupon_max_circulation_pop, null) ;
		popMaxCirculationCoupon = new PopupWindow(viewPop,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		initPopWindow(popMaxCirculationCoupon);
		// Resize mode lets the window shrink around the soft keyboard, so the count field stays
		// reachable.
		popMaxCirculationCoupon.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		final RadioButton rb_no_limit = (RadioButton) viewPop.findViewById(R.id.rb_no_limit);
		final RadioButton rb_max_limit = (RadioButton) viewPop.findViewById(R.id.rb_max_limit);
		final TextView limitBefore = (TextView) viewPop.findViewById(R.id.limitBefore);
		final TextView limitAfter = (TextView) viewPop.findViewById(R.id.limitAfter);
		et_coupon_circulation = (EditText) viewPop.findViewById(R.id.et_coupon_circulation);
		if(isFirst){
			initDefaultView(rb_no_limit,rb_max_limit,limitBefore,limitAfter,et_coupon_circulation);
		}else{
			if(max_issue_volume==0){
				initDefaultView(rb_no_limit,rb_max_limit,limitBefore,limitAfter,et_coupon_circulation);
			}else{
				initDefaultViewNo(rb_no_limit,rb_max_limit,limitBefore,limitAfter,et_coupon_circulation);
				String num = max_issue_volume+"" ;
				et_coupon_circulation.setText(num);
				et_coupon_circulation.setSelection(num.length());
			}
		}
		rb_no_limit.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				initDefaultView(rb_no_limit,rb_max_limit,limitBefore,limitAfter,et_coupon_circulation);
			}
		});
		rb_max_limit.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				initDefaultViewNo(rb_no_limit,rb_max_limit,limitBefore,limitAfter,et_coupon_circulation);
			}
		});  
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popMaxCirculationCoupon.dismiss();
			}
		});
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(rb_no_limit.isChecked()){
					// The no-limit button's own label becomes the circulation text shown on the
					// coupon.
					setCouponCirculation(rb_no_limit.getText().toString().trim());
					max_issue_volume = 0;
					popMaxCirculationCoupon.dismiss();
				}else{
					String circulation = et_coupon_circulation.getText().toString().trim();
					if(circulation==null||circulation.equals("")||circulation==""){
						Toast.makeText(MakeCouponBaseActivity.this, "请输入数量", Toast.LENGTH_SHORT).show();	
					}else{
						// A parse failure, including a value above Integer.MAX_VALUE, gives 0,
						// which leads to the Toast asking for at least 1.
						try {
							 circulationNum = Integer.parseInt(circulation);
						} catch (Exception e) {
							circulationNum = 0;

						}
						if(circulationNum <=0){
							Toast.makeText(MakeCouponBaseActivity.this, "请输入大于等于1的数量", Toast.LENGTH_SHORT).show();	
						}else{
							// The typed text is shown as entered while the parsed number is
							// stored. For example, "0050" is displayed as 0050 and
							// max_issue_volume becomes 50.
							setCouponCirculation(circulation);
							max_issue_volume = circulationNum;
							popMaxCirculationCoupon.dismiss();
						}
						
					}
				} 
			}
		});  
	}
	
	/**
	 * Builds a wrap-content popup and keeps its three text views in tv_1, tv_2 and tv_3. No
	 * listeners or texts are set here.
	 */
	protected void initPopCouponRule(){
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.macoupon_rule_pop, null);
		popCouponRule = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		initPopWindow(popCouponRule);
		tv_1 = (TextView) viewPop.findViewById(R.id.tv_1);
		tv_2 = (TextView) viewPop.findViewById(R.id.tv_2);
		tv_3 = (TextView) viewPop.findViewById(R.id.tv_3);
	}

	
	protected void initPopCouponAddRule() {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.macoupon_add_rule_pop,
				null);
		// The rule field is looked up under the et_add_coupon_name id inside this popup's own
		// layout.
		et_add_coupon_rule = (EditText) viewPop.findViewById(R.id.et_add_coupon_name);
		popCouponAddRule = new PopupWindow(viewPop,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		initPopWindow(popCouponAddRule);
		TextView titleTextView = (TextView) viewPop
				.findViewById(R.id.titleTextView);
		TextView desTextView = (TextView) viewPop.findViewById(R.id.desTextView);
		titleTextView.setText("添加使用规则");
		desTextView.setVisibility(View.GONE);
		// An Enter key event is reported as handled. Editor actions that arrive with a null
		// KeyEvent return false and get default handling.
		et_add_coupon_rule.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1,
					KeyEvent arg2) {
				if (arg2 != null && arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel also clears the text here, unlike the name popup, so a rule left
				// unfinished is not shown the next time.
				popCouponAddRule.dismiss();
				et_add_coupon_rule.setText("");
			}
		});
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String rule = et_add_coupon_rule.getText().toString().trim();
				if (rule == null || rule.equals("") || rule == "") {
					Toast.makeText(MakeCouponBaseActivity.this,
							"请输入规则", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The accepted rule only goes to setCouponRule. This class does not add it to
					// makeCouponList, which checkSaveCoupon and the save request read.
					setCouponRule(rule);
					popCouponAddRule.dismiss();
					et_add_coupon_rule.setText("");
				}
			}
		});
	}
	
	/**
	 * Empty here. Each hook receives the display text only after its popup's input has passed the
	 * checks.
	 */
	protected void setCouponName(String name){}
	protected void setCouponEffectDate(String date){}
	protected void setCouponUseDate(String time){}
	protected void setCouponCirculation(String circulation){}
	protected void setCouponRule(String rule){}
	
	/**
	 * Outside touches dismiss a PopupWindow only when it has a background drawable. A fully
	 * transparent ColorDrawable meets that need without drawing anything.
	 */
	@Override
	protected void initPopWindow(PopupWindow popupWindow) {
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
	}
	
	/**
	 * Accounts at level "3" are refused. Everyone else opens the contact settings page, and its
	 * result comes back under request code PAGE_ACTION_INFO in onActivityResult.
	 */
	protected void gotoSetPage(String configureContact){
		
		// getInstance can return null here, in which case a new instance is built from this
		// activity.
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if(accountPreferences==null){
			accountPreferences =new AccountPreferences(this);	
		}
		String level =accountPreferences.getLevel();
		if(level.equals("3")){
			showToast("您正在使用的账号没有使用该功能的权限！");
		}else{
			RequstClient mRequstClient = new RequstClient();
			// The page URL is the client's base URL followed by the contact path passed in by the
			// caller.
			String uri = getBaseUrl(mRequstClient)+configureContact;
			Intent it = new Intent(this, ActionInfoNewActivity.class);
			it.putExtra("uri", uri);
			startActivityForResult(it, AppConstant.PAGE_ACTION_INFO);
		}
	}
	/**
	 * Fills the shop contact fields from the settings page's extras. The short name is only
	 * replaced when present. The full name, address and phone fall back to their placeholder
	 * strings, and checkSaveCoupon rejects exactly those placeholders.
	 */
	protected void setContact(Bundle action_info){
		String shop_short_name = action_info.getString("shop_short_name");
		if (shop_short_name != null && !shop_short_name.isEmpty()) {
			sNameTextView.setText(shop_short_name);
		} 
		
		String shop_tel = action_info.getString("shop_tel");
		if (shop_tel != null && !shop_tel.isEmpty()) {
			setPhoneTextView.setText(shop_tel);
			// Switches between the filled style and the placeholder style, so the look follows
			// whether a real value is shown.
			setPhoneTextView.setTextAppearance(this,R.style.textStyleCouponSetN);
		}else{
			setPhoneTextView.setText(getResources().getString(R.string.make_coupon_set_phone));
			setPhoneTextView.setTextAppearance(this,R.style.textStyleCouponSetI);
		}    
		String shop_full_name = action_info.getString("shop_full_name");
		if (shop_full_name != null && !shop_full_name.isEmpty()) {
			setNameTextView.setText(shop_full_name);	
			setNameTextView.setTextAppearance(this,R.style.textStyleCouponSetN);
		} else{
			setNameTextView.setText(getResources().getString(R.string.make_coupon_set_name));
			setNameTextView.setTextAppearance(this,R.style.textStyleCouponSetI);
		}  
		String shop_address = action_info.getString("shop_address");
		if (shop_address != null && !shop_address.isEmpty()) {
			setAdressTextView.setText(shop_address);	
			setAdressTextView.setTextAppearance(this,R.style.textStyleCouponSetN);
		}else{
			setAdressTextView.setText(getResources().getString(R.string.make_coupon_set_adress));
			setAdressTextView.setTextAppearance(this,R.style.textStyleCouponSetI);
		}  
	}
	/**
	 * Checks the fields in order and stops at the first failure with a single Toast: name,
	 * validity, usable hours, circulation, at least one rule, short name, full name, address,
	 * phone. A TextView still showing its placeholder string counts as empty. Only after all of
	 * these pass are the fixed dates checked against today and, for pageKind 1, the package list
	 * and price.
	 */
	protected boolean checkSaveCoupon(){
		boolean b = false ;
		String couponNameTextViewString = couponNameTextView.getText().toString().trim();
		if(couponNameTextViewString==null||couponNameTextViewString.isEmpty()||couponNameTextViewString.equals(getResources().getString(R.string.make_coupon_name))){
			Toast.makeText(MakeCouponBaseActivity.this, "请输入优惠券名称", Toast.LENGTH_SHORT).show();	
		}else{
			String effectiveDateTextViewString = effectiveDateTextView.getText().toString().trim();
			if(effectiveDateTextViewString==null||effectiveDateTextViewString.isEmpty()||effectiveDateTextViewString.equals(getResources().getString(R.string.make_coupon_date_effictive))){
				Toast.makeText(MakeCouponBaseActivity.this, "请输入有效日期", Toast.LENGTH_SHORT).show();	
			}else{
				String useDateTextViewString = useDateTextView.getText().toString().trim();
				if(useDateTextViewString==null||useDateTextViewString.isEmpty()||useDateTextViewString.equals(getResources().getString(R.string.make_coupon_date_use))){
					Toast.makeText(MakeCouponBaseActivity.this, "请输入使用时间", Toast.LENGTH_SHORT).show();	
				}else{
					String circulationTextViewString = circulationTextView.getText().toString().trim();
					if(circulationTextViewString==null||circulationTextViewString.isEmpty()||circulationTextViewString.equals(getResources().getString(R.string.make_coupon_date_circulate))){
						Toast.makeText(MakeCouponBaseActivity.this, "请输入最大发行量", Toast.LENGTH_SHORT).show();	
					}else{
						if(makeCouponList==null||makeCouponList.size()<=0){
							Toast.makeText(MakeCouponBaseActivity.this, "请输入至少一条使用规则", Toast.LENGTH_SHORT).show();	
						}else{
							String sNameTextViewString = sNameTextView.getText().toString().trim();
							if(sNameTextViewString==null||sNameTextViewString.isEmpty()){
								Toast.makeText(MakeCouponBaseActivity.this, "请输入店名简称", Toast.LENGTH_SHORT).show();	
							}else{
								String setNameTextViewString = setNameTextView.getText().toString().trim();
								if(setNameTextViewString==null||setNameTextViewString.isEmpty()||setNameTextViewString.equals(getResources().getString(R.string.make_coupon_set_name))){
									Toast.makeText(MakeCouponBaseActivity.this, "请输入店名全称", Toast.LENGTH_SHORT).show();	
								}else{
									String setAdressTextViewString = setAdressTextView.getText().toString().trim();
									if(setAdressTextViewString==null||setAdressTextViewString.isEmpty()||setAdressTextViewString.equals(getResources().getString(R.string.make_coupon_set_adress))){
										Toast.makeText(MakeCouponBaseActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();	
									}else{
										String setPhoneTextViewString = setPhoneTextView.getText().toString().trim();
										if(setPhoneTextViewString==null||setPhoneTextViewString.isEmpty()||setPhoneTextViewString.equals(getResources().getString(R.string.make_coupon_set_phone))){
											Toast.makeText(MakeCouponBaseActivity.this, "请输入联系电话", Toast.LENGTH_SHORT).show();	
										}else{
											b = true ;
											// The fixed range is checked again at save time,
											// because today may have passed the end date since the
											// popup accepted it.
											if(period_class_of_validity.equals("fixed")){
												String currentString = StringUtils.convertSecondsToYYMMDDStringDian(System.currentTimeMillis());
												long currentDate = StringUtils.convertYYMMDDtoSeconds(currentString);
												if(fixed_expiration_date<=fixed_starting_date){
													Toast.makeText(MakeCouponBaseActivity.this, "截止日期不能早于起始日期", Toast.LENGTH_SHORT).show();
													return false;
												}
												else if(fixed_expiration_date<=currentDate){
													Toast.makeText(MakeCouponBaseActivity.this, "截止日期不能早于今天", Toast.LENGTH_SHORT).show();
													return false;
												}
											}
											// Package coupons also need at least one item, and a
											// final price no higher than the items' total.
											if(pageKind==1){ //保存-计算 套餐优惠券包,最终零售价
												if(goodsList.size()<=0){
													Toast.makeText(MakeCouponBaseActivity.this, "请输入至少一条套餐", Toast.LENGTH_SHORT).show();	
													return false;
												}else{
													// total is the item prices summed and truncated to
													// two decimals, and cut is how far the package price
													// falls below it. For example, items 30 and 25.5
													// give 55.5: a package price of 60 gives cut -4.5
													// and is rejected, while 50 gives 5.5 and passes.
													double total = getTotalPrice();
													double cut = total-goodTotalPrice;
													if(cut<0){
														Toast.makeText(MakeCouponBaseActivity.this, "套餐券价格不能大于原价格之和", Toast.LENGTH_SHORT).show();	
														return false ;
													}
													else{
														// The Toast treats a visible totalPriceTextView as
														// the final price not yet being entered.
														if(totalPriceTextView.getVisibility()==View.VISIBLE){
															Toast.makeText(MakeCouponBaseActivity.this, "请输入套餐的最终售价", Toast.LENGTH_SHORT).show();	
															return false ;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// b is set to true only after every Toast check has passed. The date and package checks
		// that follow return false directly instead.
		return b;
	}
	/**
	 * Sums prices with StringUtils.add. Any exception, such as a null goodsList, ends the loop and
	 * keeps the partial sum.
	 */
	protected double getTotalPrice(){
		double zongjia = 0 ;
		try {
			for(int i=0;i<goodsList.size();i++){
				MakeCouponBean couponBean = goodsList.get(i);
				double price = couponBean.getPrice();
				zongjia = StringUtils.add(zongjia,price);
			}
		} catch (Exception e) {
		}
		//保留两位小数
		zongjia = BigDecimal.valueOf(zongjia).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
		return zongjia;
	}
	/**
	 * Starts a save unless isSaveLoading is true. checkSaveCoupon is not called here, so callers
	 * run it first.
	 */
	protected void saveMakeCoupon(){
		if(!isSaveLoading){
			new SaveDataTask().execute();
		}
	}
	
	private class SaveDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// No background work is done. The task only moves saveDataAndRefresh to the
			// main-thread onPostExecute callback.
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			saveDataAndRefresh();
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Builds {"coupon": {...}} from the stored fields, using the on-screen text only for the name,
	 * and posts it as UTF-8 JSON. A failure while building shows a Toast and sends nothing. The
	 * progress overlay is shown before the request and hidden in every path of both callbacks.
	 */
	private void saveDataAndRefresh() { 
		String couponNameTextViewString = couponNameTextView.getText().toString().trim();
		StringEntity entity = null;
		try {
			JSONObject coupon = new JSONObject();
			JSONObject body = new JSONObject();
			body.put("name", couponNameTextViewString);
			body.put("coverColor", default_image_color);
			body.put("validityClass", period_class_of_validity);
			body.put("fixedStartDate", fixed_starting_date);
			body.put("fixedEndDate", fixed_expiration_date);
			body.put("relativeValidDays", relative_valid_days);
			body.put("hasShopHours", has_valid_period_of_time);
			body.put("openingHour", opening_time);
			body.put("closingHour", closing_time);
			
			JSONArray ja = new JSONArray();
			// Each rule is sent as its bean's name string. An entry that throws is skipped and the
			// remaining rules are still sent.
			if(makeCouponList!=null){
				for(int i=0;i<makeCouponList.size();i++){
					try {
						ja.put(makeCouponList.get(i).getName());
					} catch (Exception e) {
						
					}
				}
			}
			body.put("rules", ja);
			body.put("maxIssueVolume", max_issue_volume);
			// Each package item is sent with name, quantity and price, and goods_price carries the
			// final package price.
			if(pageKind==1){
				JSONArray goods = new JSONArray();
				for (int i = 0; i < goodsList.size(); i++) {
					MakeCouponBean couponBean = goodsList.get(i);
					JSONObject goodObject = new JSONObject();
					goodObject.put("name",couponBean.getName());
					goodObject.put("quantity",couponBean.getNumber());
					goodObject.put("price",couponBean.getPrice());
					goods.put(goodObject);
				}
				body.put("goods",goods);
				body.put("goods_price",goodTotalPrice);
			}
			coupon.put("coupon", body);
			String couponString = coupon.toString();
			// The body is encoded as UTF-8 and labelled application/json.
			entity = new StringEntity(couponString, HTTP.UTF_8);
			entity.setContentType("application/json");
		} catch (Exception e) {
			showToast("提交优惠券LOG错误:"+e.getMessage());
			return ;
		}
			processRelativeLayout.setVisibility(View.VISIBLE);
			// The overlay background is set fully transparent and the overlay stays visible until
			// a callback hides it.
			processRelativeLayout.setBackgroundColor(Color.parseColor("#00000000"));
			RequstClient mRequstClient = new RequstClient();
			mRequstClient.setNormalAuth(this); 
			String make_coupon_uri = this.make_coupon_uri;
			LoadDatahandler o = new LoadDatahandler() {
			
				@Override
				public void onSuccess(int statusCode, String data, String extra) {
					try {
						JSONObject jsonData = new JSONObject(data);
						// A reply passed to onSuccess can still hold an "error" object. In that
						// case its message is shown and saveCouponSuccess is not called.
						if(jsonData.has("error")){
							JSONObject errorObject = jsonData.getJSONObject("error");
							String message = errorObject.getString("message");
							Toast.makeText(MakeCouponBaseActivity.this, message, Toast.LENGTH_SHORT).show();
							processRelativeLayout.setVisibility(View.GONE);
						}else{
							// saveCouponSuccess receives the parsed reply before setViewModel
							// runs. Both are empty in this class.
							saveCouponSuccess(jsonData);
							setViewModel();
							processRelativeLayout.setVisibility(View.GONE);
						} 
					} catch (Exception e) {
						processRelativeLayout.setVisibility(View.GONE);
						showToast("制作优惠券失败:"+e);
					}
				} 
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);  
				try {
					// The failure message is parsed as JSON and its error message is shown if one
					// exists. Text that is not JSON is only printed to the log, and the overlay is
					// hidden either way.
					JSONObject jsonData = new JSONObject(message);
					if(jsonData.has("error")){
						JSONObject errorObject = jsonData.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				processRelativeLayout.setVisibility(View.GONE);
			}
			};
			mRequstClient.postjson(this, make_coupon_uri, entity,new LoadNewCacheResponsehandler(o));
		
	}
	
	
	
	
	/**
	 * Empty hooks. saveCouponSuccess and then setViewModel run after a successful save, and
	 * setEditModel is not called in this class.
	 */
	protected void setViewModel(){}
	protected void setEditModel(){}
	protected void saveCouponSuccess(JSONObject jsonData){}
	
	/**
	 * Builds but does not show a confirmation popup with the given message. OK runs configDeletd
	 * and then dismisses, while 返回 only dismisses. popCommon is replaced on every call.
	 */
	protected void showCommonPop(String message){
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.macoupon_save_pop_view, null);
		popCommon = new PopupWindow(viewPop,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		initPopWindow(popCommon);
		TextView titleTextView = (TextView) viewPop.findViewById(R.id.titleTextView);
		TextView desTextView= (TextView) viewPop.findViewById(R.id.desTextView);
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		titleTextView.setText("重要提示");
		desTextView.setText(message);
		btnCancel.setText("返回");
		btnOK.setText("确定");
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popCommon.dismiss();
			}
		});
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				configDeletd();
				popCommon.dismiss();
			}
		});
	}
	/**
	 * Shared by the listeners in showCommonPop, which dismiss whichever popup was built last.
	 */
	protected PopupWindow popCommon;
	/**
	 * Empty action run by the confirmation popup's OK button before the popup closes.
	 */
	protected void configDeletd(){
		
	}
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful returns from the contact settings page, request PAGE_ACTION_INFO, are
		// handled. Their extras refresh the shop contact fields.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case AppConstant.PAGE_ACTION_INFO:
				Bundle action_info = data.getExtras();
				setContact(action_info);
				break;
			}
		}
	}

}
