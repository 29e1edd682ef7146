/*
 * Builds a screen for composing a coupon. It loads a creation-page description from the server and
 * fills the form with default rules and the shop's contact details. The user edits the name,
 * dates, circulation, rules, goods and colour through popups, and on save the result is handed
 * back or follow-up navigation is offered. onCreate resolves the page URI and the entry page code,
 * wires the listeners and defers the GET. The response also supplies the save URI, the
 * contact-configuration URI and the pre-save message that later steps rely on. Most state lives in
 * inherited fields such as makeCouponList, goodsList and the popup windows, which this class's
 * overrides of the base hooks update.
 */
package com.obmevia.zhanggui.ui;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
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
 * 新建优惠券类型的优惠券
 */
public class MakeGroupCouponActivity extends MakeGroupCouponBaseActivity{
    /**
     * Marker icons beside the name, effective date, use date and circulation fields. Each is set
     * INVISIBLE, keeping its space, once the matching setCoupon override fills its field.
     */
    private ImageView couponNameImageView,effectiveImageView,useImageView,faxingliangImageView;
    /**
     * Starts true and is reset to true each time the save-success popup is built. The checkbox
     * there updates it, and both of that popup's buttons read it to decide whether
     * SaveLocationTask posts the coupon's publishing channels.
     */
    private boolean isCheck = true;//是否上传定位信息（设置选择）
    /**
     * Index shared by couponColors and couponColorNames. The colour button cycles it through 0 to
     * 4 and back to 0.
     */
    private int currentColor = 0;
    /**
     * Set by the add-rule row and by a list item click just before the rule popup opens, and read
     * by setCouponRule to choose between appending and overwriting.
     */
    private int guiZeKind = 0;//所有规则类型（0：添加 1：编辑）
    /**
     * Holds -1 in add mode, where setCouponRule never reads it.
     */
    private int guiZePosition = -1;//编辑规则的位置
    /**
     * Entry page code from the intent extra "page", default 0. saveCouponSuccess compares it with
     * AppConstant.WIFI_COUPON_MAKE, and the save-success popup maps 0 to 3 to its button set and
     * destination.
     */
    private int page = 0;//页面
    
    /**
     * The creation page URI comes from the intent or is built from the account ids.
     * configureContact stays empty until the page load fills it, and configure_coupon_uri stays
     * empty until a save response supplies its link. TAG only labels log output.
     */
    private String coupon_creation_page_uri = "",TAG="MakeCouponBaseActivity",configureContact="",configure_coupon_uri = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and pageKind are set before super.onCreate, so anything the base class's
        // onCreate reads from the views or pageKind is already in place.
        setContentView(R.layout.make_group_coupon_activity_view);
        pageKind = 1;
        super.onCreate(savedInstanceState);
        initStatusBar();
        couponNameImageView = (ImageView)findViewById(R.id.couponNameImageView);
        effectiveImageView = (ImageView)findViewById(R.id.effectiveImageView);
        useImageView = (ImageView)findViewById(R.id.useImageView);
        faxingliangImageView = (ImageView)findViewById(R.id.faxingliangImageView);
        paixuList = new ArrayList<>();
        
        coupon_creation_page_uri = getIntent().getStringExtra("coupon_creation_page_uri");
        // A missing or empty extra falls back to the new-coupon page for the logged-in account:
        // its sid and aid are formatted into the base path, which is then suffixed with
        // page/new-coupon.
        if(coupon_creation_page_uri==null || coupon_creation_page_uri.equals("")){
            AccountPreferences account=AccountPreferences.getInstance(this);
            coupon_creation_page_uri = new StringBuilder()
                                                .append(String.format("http://m.shop-api.example:7023/sbe4m/merchant/%s/account/%s/",account.getSid(),account.getAid())).append("page/new-coupon").toString();
        }
        // Without the extra the page code is 0, the coupon home entry in the save-success switch.
        page = getIntent().getIntExtra("page", 0);
        
        currentUsePage = 0;
        // initViews must run before initClicks, which registers a listener on the adapter created
        // there.
        initViews();
        initClicks();
        // The load is deferred through GetDataTask, so the popups built below exist before the
        // response is handled.
        initDatas();
        initPopEditCouponName();
        initPopCouponRule();
        initPopCouponAddRule();
    }
    private void initViews() {
        // The adapter is given the makeCouponList instance. Every edit below mutates that list,
        // hands it back with setListdata and then calls notifyDataSetChanged.
        makeCouponAdapter = new MakeCouponAdapter(this, makeCouponList);
        guizeListViewCompat.setAdapter(makeCouponAdapter);
        
    }
    
    private void initClicks() {
        TextView paiGuiTextView = (TextView)findViewById(R.id.paiGuiTextView);
        paiGuiTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }        
        });
        // Final so its own click handler can change its label.
        final TextView delGuiTextView = (TextView)findViewById(R.id.delGuiTextView);
        delGuiTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
             // Toggles the adapter's delete mode and flips this button's label between its delete
             // and done texts. The redraw lets the rows reflect the new mode.
             if(makeCouponAdapter.getDel()){
                 delGuiTextView.setText("删除");
                 makeCouponAdapter.setDel(false);
                 makeCouponAdapter.notifyDataSetChanged();
             }else{
                 delGuiTextView.setText("完成");
                 makeCouponAdapter.setDel(true);
                 makeCouponAdapter.notifyDataSetChanged();
             }
            }        
        });
        makeCouponAdapter.setOnClickListener(new MakeCouponAdapter.OnClickListener(){
            @Override
            public void onDeleteClick(BaseAdapter adapter, View v,final int position) {
                // The position comes from the adapter row. Removing shifts later rows up by one,
                // so the redraw keeps row positions in step with the list.
                makeCouponList.remove(position);
                makeCouponAdapter.setListdata(makeCouponList);
                makeCouponAdapter.notifyDataSetChanged();
            }
            @Override
            public void onNextClick(BaseAdapter adapter, View v, final int position) {
                // Opens the row action popup for this rule: tv_1 moves it up, tv_2 moves it down
                // and tv_3 deletes it. The first row hides tv_1 and the last row hides tv_2, so a
                // single rule shows only delete. For example, in a list of 3, position 0 hides
                // tv_1 and position 2 hides tv_2.
                popCouponRule.showAsDropDown(v, -30, -80);
                if(position==0){
                    tv_1.setEnabled(false);
                    tv_1.setTextColor(ColorUtils.getTextGrey());
                    tv_1.setVisibility(View.GONE);
                }else{
                    tv_1.setEnabled(true);
                    tv_1.setTextColor(ColorUtils.getBlace());
                    tv_1.setVisibility(View.VISIBLE);
                }
                if(position==makeCouponList.size()-1){
                    tv_2.setEnabled(false);
                    tv_2.setTextColor(ColorUtils.getTextGrey());
                    tv_2.setVisibility(View.GONE);
                }else{
                    tv_2.setEnabled(true);
                    tv_2.setTextColor(ColorUtils.getBlace());
                    tv_2.setVisibility(View.VISIBLE);
                }
                
                // The listeners are replaced on every open so they capture this row's position.
                // Swapping with position - 1 is reachable only when position is above 0, because
                // tv_1 is hidden for the first row.
                tv_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Collections.swap(makeCouponList, position, position - 1);
                        makeCouponAdapter.setListdata(makeCouponList);
                        makeCouponAdapter.notifyDataSetChanged();
                        popCouponRule.dismiss();
                    }
                });
                tv_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reachable only when position is below size - 1, because tv_2 is hidden
                        // for the last row.
                        Collections.swap(makeCouponList, position, position + 1);
                        makeCouponAdapter.setListdata(makeCouponList);
                        makeCouponAdapter.notifyDataSetChanged();
                        popCouponRule.dismiss();
                    }
                });
                tv_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes the same row the adapter's delete callback would, then closes
                        // the popup.
                        makeCouponList.remove(position);
                        makeCouponAdapter.setListdata(makeCouponList);
                        makeCouponAdapter.notifyDataSetChanged();
                        popCouponRule.dismiss();
                    }
                });
            }        
        });
        addGuiRelativeLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Add mode: setCouponRule appends the text from the rule popup instead of editing
                // a row.
                guiZeKind = 0;
                guiZePosition = -1;
                if(popCouponAddRule.isShowing()){
                    popCouponAddRule.dismiss();
                }else{
                    popCouponAddRule.showAtLocation(parentLinearLayout,Gravity.FILL, 0, 0);
                    UIUtils.callSoftInput(et_add_coupon_rule);
                } 
            }        
        });
        guizeListViewCompat.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                    long arg3) {
                // Edit mode: remembering the clicked position lets setCouponRule overwrite that
                // row's name with the edited text.
                guiZeKind = 1;
                guiZePosition = position;
                String content = makeCouponList.get(position).getName();                
                if(popCouponAddRule.isShowing()){
                    popCouponAddRule.dismiss();
                }else{
                    popCouponAddRule.showAtLocation(parentLinearLayout,Gravity.FILL, 0, 0);
                    // The input is prefilled with the current rule and the cursor is placed at its
                    // end. For example, a 6-character rule puts the cursor at index 6.
                    et_add_coupon_rule.setText(content);
                    et_add_coupon_rule.setSelection(content.length());
                    UIUtils.callSoftInput(et_add_coupon_rule);
                }
            }        
        });
        
        couponNameTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(popEditCouponName.isShowing()){
                    popEditCouponName.dismiss();
                }else{
                    popEditCouponName.showAtLocation(parentLinearLayout,Gravity.FILL, 0, 0);
                    UIUtils.callSoftInput(et_add_coupon_name);//弹出输入法
                    String content = couponNameTextView.getText().toString();
                    // The prompt text shown before a name is set is never copied into the input.
                    // Only a real name is prefilled, with the cursor at its end.
                    if(content!=null && !content.isEmpty() && !content.equals("点击此处编辑优惠券名称")){
                        et_add_coupon_name.setText(content);
                        et_add_coupon_name.setSelection(content.length());
                    }
                } 
            }
        });
        effectiveDateTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(popEffectCouponDate!=null && popEffectCouponDate.isShowing()){
                     popEffectCouponDate.dismiss();
                }else{
                    // The popup is rebuilt on every open. It is passed true while the field still
                    // shows its placeholder resource, and false once setCouponEffectDate has
                    // replaced that text.
                    String name = getResources().getString(R.string.make_coupon_date_effictive);
                    if(effectiveDateTextView.getText().toString().trim().equals(name)){
                        initPopEffectCouponDate(true);
                    }else{
                        initPopEffectCouponDate(false);
                    }
                    popEffectCouponDate.showAtLocation(parentLinearLayout,Gravity.FILL, 0, 0);
                }
            }        
        });
        useDateTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(popUseCouponDate!=null && popUseCouponDate.isShowing()){
                     popUseCouponDate.dismiss();
                }else{
                    // Same placeholder test as the effective date: true until setCouponUseDate
                    // replaces the text.
                    String name = getResources().getString(R.string.make_coupon_date_use);
                    if(useDateTextView.getText().toString().trim().equals(name)){
                        initPopUseCouponDate(true);
                    }else{
                        initPopUseCouponDate(false);
                    }
                    popUseCouponDate.showAtLocation(parentLinearLayout,Gravity.FILL, 0, 0);
                }
            }        
        });
        circulationTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                 if(popMaxCirculationCoupon!=null && popMaxCirculationCoupon.isShowing()){
                       popMaxCirculationCoupon.dismiss();
                }else{
                    // True until setCouponCirculation replaces the placeholder text.
                    String name = getResources().getString(R.string.make_coupon_date_circulate);
                    if(circulationTextView.getText().toString().trim().equals(name)){
                        initPopMaxCirculationCoupon(true);
                    }else{
                        initPopMaxCirculationCoupon(false);
                    }
                    popMaxCirculationCoupon.showAtLocation(parentLinearLayout,Gravity.FILL, 0, 0);
                }
            }        
        });
        //改变优惠券颜色
        bianjiColor.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Cycles through five colours: 3 becomes 4, and 4 wraps to 0. The same index
                // selects the colour string for both backgrounds and the name stored in
                // default_image_color.
                if(currentColor>=4){
                    currentColor = 0;
                }else{
                    currentColor++;
                }
                topRelativeLayout.setBackgroundColor(Color.parseColor(couponColors[currentColor]));
                topView.setBackgroundColor(Color.parseColor(couponColors[currentColor]));
                default_image_color = couponColorNames[currentColor];
            }
        });
        
        setRelativeLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // configureContact is empty until the page load succeeds, so a tap before then
                // passes an empty string to gotoSetPage.
                gotoSetPage(configureContact);
            }        
        });
        
        setNameTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String nameString = setNameTextView.getText().toString().trim();
                // Only a field still showing its placeholder opens the contact settings page. Once
                // the server has supplied a full name, tapping it does nothing.
                if(nameString.equals(getResources().getString(R.string.make_coupon_set_name))){
                    gotoSetPage(configureContact);
                }
            }        
        });
        setPhoneTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String phone = setPhoneTextView.getText().toString().trim();
                // Same rule as the full name: only the placeholder phone text opens the settings
                // page.
                if(phone.equals(getResources().getString(R.string.make_coupon_set_phone))){
                    gotoSetPage(configureContact);
                }
            }        
        });
        setAdressTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String adress = setAdressTextView.getText().toString().trim();
                // Same rule for the address: a real address from the server makes the tap a no-op.
                if(adress.equals(getResources().getString(R.string.make_coupon_set_adress))){
                    gotoSetPage(configureContact);
                }
            }        
        });
        
        //保存优惠券并跳转到保存成功页面
        saveImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // checkSaveCoupon gates the prompt, and nothing is shown here when it returns
                // false. showSavePop(0) builds a fresh confirm popup whose OK button runs
                // saveMakeCoupon.
                if(checkSaveCoupon()){
                    showSavePop(0);//保存优惠券的提示
                    if(popCouponSave != null && popCouponSave.isShowing()){
                        popCouponSave.dismiss();
                    }else{
                        popCouponSave.showAtLocation(parentLinearLayout,Gravity.FILL, 0, 0);
                    }
                }
            }        
        });
        iv_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The back arrow and the hardware back key share this discard prompt. Its OK
                // button sets RESULT_CANCELED and finishes.
                showSavePop(1);//放弃编辑的提示
                if(popCouponSave != null && popCouponSave.isShowing()){
                    popCouponSave.dismiss();
                }else{
                    popCouponSave.showAtLocation(parentLinearLayout,Gravity.FILL, 0, 0);
                }
            }        
        });
        
    }
    private void initDatas() {
        // isLoading stays true after a successful load and is cleared only on failure, so a call
        // while a load is running or after one has succeeded does nothing.
        if(!isLoading){
            new GetDataTask().execute();            
        }
    }
    /**
     * doInBackground does no work, and onPostExecute calls getDataAndRefresh on the main thread.
     * The effect is only to defer the request until the current main-thread work, such as
     * onCreate, has finished.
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
        // Guard for a null URI. onCreate already replaces a null or empty extra with the built
        // URI.
        if(coupon_creation_page_uri==null){
            return ;
        }
        // Marks a load in flight and covers the form with the white progress layout until a
        // callback hides it.
        isLoading = true;
        processRelativeLayout.setBackgroundColor(ColorUtils.getWhite());
        processRelativeLayout.setVisibility(View.VISIBLE);
        // Final so the callbacks can call getBaseUrl on it when turning relative links into full
        // URIs.
        final RequstClient mRequstClient = new RequstClient();
        mRequstClient.setNormalAuth(this);
        String url = coupon_creation_page_uri;
        LoadDatahandler o = new LoadDatahandler() {
            @Override
            public void onSuccess(int statusCode, String content, String head) {
                JSONObject data0,data,contact,links,messages;
                JSONArray defaultRules;
                ((ZGApplication) getApplication()).getSession().getAccount().getContracts();
                try {
                    // Expected shape: data.contact with shortName, tel, fullName and address;
                    // data.defaultRules as an array of strings; data.links with save and
                    // configureContact; and data.messages.beforeSave. A missing key throws and
                    // lands in the catch, which hides both the progress layout and the form.
                    data0 = new JSONObject(content);
                    data = data0.getJSONObject("data");
                    contact = data.getJSONObject("contact");
                    defaultRules = data.getJSONArray("defaultRules");
                    // Each default rule string becomes one MakeCouponBean, appended after any
                    // rules already in the list. For example, ["A","B"] adds two rows in that
                    // order.
                    for (int i = 0; i < defaultRules.length(); i++) {
                        MakeCouponBean m = new MakeCouponBean();
                        m.setName(defaultRules.getString(i));
                        makeCouponList.add(m);
                    }
                    makeCouponAdapter.setListdata(makeCouponList);
                    makeCouponAdapter.notifyDataSetChanged();
                    //商家名称设置
                    String shop_short_name = contact.getString("shortName");//商家简称
                    sNameTextView.setText(shop_short_name);
                    //优惠券联系电话
                    String shop_tel = contact.getString("tel");
                    if(shop_tel!=null && !shop_tel.isEmpty()){
                        setPhoneTextView.setText(shop_tel);
                        setPhoneTextView.setTextAppearance(MakeGroupCouponActivity.this,R.style.textStyleCouponSetN);
                    }else{
                        setPhoneTextView.setText(getResources().getString(R.string.make_coupon_set_phone));
                        setPhoneTextView.setTextAppearance(MakeGroupCouponActivity.this,R.style.textStyleCouponSetI);
                    }
                    //公司全名
                    String shop_full_name = contact.getString("fullName");
                    if(shop_full_name!=null && !shop_full_name.isEmpty()){
                        setNameTextView.setText(shop_full_name);
                        setNameTextView.setTextAppearance(MakeGroupCouponActivity.this,R.style.textStyleCouponSetN);
                    }else{
                        setNameTextView.setText(getResources().getString(R.string.make_coupon_set_name));
                        setNameTextView.setTextAppearance(MakeGroupCouponActivity.this,R.style.textStyleCouponSetI);
                    }
                    //联系地址
                    String shop_address = contact.getString("address");
                    if(shop_address!=null && !shop_address.isEmpty()){
                        setAdressTextView.setText(shop_address);
                        setAdressTextView.setTextAppearance(MakeGroupCouponActivity.this,R.style.textStyleCouponSetN);
                    }else{
                        setAdressTextView.setText(getResources().getString(R.string.make_coupon_set_adress));
                        setAdressTextView.setTextAppearance(MakeGroupCouponActivity.this,R.style.textStyleCouponSetI);
                    }
                    
                    //发布优惠券uri
                    links = data.getJSONObject("links");
                    // make_coupon_uri holds the save endpoint. configureContact is the URI the
                    // contact rows pass to gotoSetPage.
                    make_coupon_uri = getBaseUrl(mRequstClient)+links.getString("save");
                    //保存联系人uri
                    configureContact = getBaseUrl(mRequstClient)+links.getString("configureContact");
                    messages = data.getJSONObject("messages");
                    // saving_message becomes the body text of the save confirm popup built by
                    // showSavePop(0).
                    saving_message = messages.getString("beforeSave");
                    // The form is revealed only after every field above has parsed. If a later
                    // step throws, any rules already appended to makeCouponList stay in the list
                    // while the form is hidden.
                    processRelativeLayout.setVisibility(View.GONE);
                    contentLinearLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // Resetting isLoading lets initDatas start another load later.
                    isLoading = false;
                    processRelativeLayout.setVisibility(View.GONE);
                    contentLinearLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(String error, String content) {
                try {
                    // The body is tried as {"error":{"message":...}} and the message is toasted. A
                    // non-JSON body is only logged. Either way the form stays hidden.
                    JSONObject errors_json=new JSONObject(content);
                    if(errors_json.has("error")){
                         JSONObject subErrorObject = errors_json.getJSONObject("error");
                         String mess = subErrorObject.getString("message");
                         showToast(mess);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isLoading = false;
                processRelativeLayout.setVisibility(View.GONE);
                contentLinearLayout.setVisibility(View.GONE);
                super.onFailure(error, content);
            }
        };
        mRequstClient.get(url, new LoadNewCacheResponsehandler(o));
    }
    
    /**
     * Rebuilds popCouponSave on each call, so the latest kind and saving_message are used. Kind 0
     * is the save confirmation; any other kind is the discard confirmation.
     */
    private void showSavePop(final int kind){
        LayoutInflater inflaterPop=LayoutInflater.from(this);
        View viewPop = inflaterPop.inflate(R.layout.macoupon_save_pop_view, null);
        // Full-screen and focusable (the true argument), so the popup takes touch and key input
        // until it is dismissed.
        popCouponSave=new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        initPopWindow(popCouponSave);
        TextView titleTextView = (TextView)viewPop.findViewById(R.id.titleTextView),desTextView = (TextView)viewPop.findViewById(R.id.desTextView);
        Button btnCancel= (Button)viewPop.findViewById(R.id.btn_cancel);
        Button btnOK = (Button)viewPop.findViewById(R.id.btn_ok);
        if(kind==0){
            titleTextView.setText("重要提示");
            desTextView.setText(saving_message);
            btnCancel.setText("返回");
            btnOK.setText("保存");
        }else{
            titleTextView.setText("提示");
            desTextView.setText("确定要放弃本次编辑吗?");
            btnCancel.setText("取消");
            btnOK.setText("确定");
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popCouponSave.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The kind captured when the popup was built decides the action: 0 saves, and
                // anything else cancels the activity with an empty result Intent.
                if(kind==0){
                    //保存优惠券
                    saveMakeCoupon();
                    popCouponSave.dismiss();
                }else{
                    Intent data=new Intent();
                    // RESULT_CANCELED tells the caller no coupon was made. The dismiss after
                    // finish() still runs, because finish only schedules the teardown.
                    setResult(Activity.RESULT_CANCELED, data);
                    finish();
                    popCouponSave.dismiss();
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try{
                // Only the first key-down of a press opens the prompt and consumes the event.
                // Auto-repeat events from a held key fall through to the default handling.
                if (event.getRepeatCount() == 0 && MakeGroupCouponActivity.this!=null) {
                    showSavePop(1);//放弃编辑的提示
                    if(popCouponSave != null && popCouponSave.isShowing()){
                        popCouponSave.dismiss();
                    }else{
                        popCouponSave.showAtLocation(parentLinearLayout,Gravity.FILL, 0, 0);
                    }
                    return true;
                }   
            }catch(Exception e){
                
            }
        }
        // Other keys, repeats and any exception thrown while building the popup reach the default
        // Activity handling.
        return super.onKeyDown(keyCode, event);
    }
    
    
    /**
     * Each of these overrides writes the chosen value, switches to the filled-in text style and
     * hides the field's marker icon. INVISIBLE keeps the icon's space, so the row layout does not
     * shift.
     */
    @Override
    protected void setCouponName(String couponName) {
        couponNameTextView.setText(couponName);
        couponNameTextView.setTextAppearance(this,R.style.textStyleNormal);
        couponNameImageView.setVisibility(View.INVISIBLE);
    }
    @Override
    protected void setCouponEffectDate(String effectDate) {
        // getResStringOne formats the date into the mc_coupon_date string resource. The field then
        // no longer equals its placeholder, so the next tap passes false to
        // initPopEffectCouponDate.
        effectiveDateTextView.setText(getResStringOne(R.string.mc_coupon_date, effectDate));
        effectiveDateTextView.setTextAppearance(this,R.style.textStyleCouponDate);
        effectiveImageView.setVisibility(View.INVISIBLE);
    }
    @Override
    protected void setCouponUseDate(String useDate) {
        useDateTextView.setText(getResStringOne(R.string.mc_coupon_time, useDate));
        useDateTextView.setTextAppearance(this,R.style.textStyleCouponDate);
        useImageView.setVisibility(View.INVISIBLE);
    }
    @Override
    protected void setCouponCirculation(String circulation) {
        circulationTextView.setText(getResStringOne(R.string.mc_coupon_circulate, circulation));
        circulationTextView.setTextAppearance(this,R.style.textStyleCouponDate);
        faxingliangImageView.setVisibility(View.INVISIBLE);
    }
    /**
     * Applies the text from the rule popup. In add mode a new row is appended at the end. In edit
     * mode the bean at guiZePosition is renamed in place and keeps its order.
     */
    @Override
    protected void setCouponRule(String couponRule) {
        if(guiZeKind == 0){//添加
            MakeCouponBean m = new MakeCouponBean();
            m.setName(couponRule);
            makeCouponList.add(m);
            makeCouponAdapter.setListdata(makeCouponList);
            makeCouponAdapter.notifyDataSetChanged();
        }else{//编辑
            MakeCouponBean m = makeCouponList.get(guiZePosition);
            m.setName(couponRule);
            makeCouponAdapter.setListdata(makeCouponList);
            makeCouponAdapter.notifyDataSetChanged();
        }        
    }
    /**
     * Receives the server's save response. The WIFI_COUPON_MAKE entry returns the coupon straight
     * to the caller, and every other entry shows the save-success popup. The analytics event is
     * logged in both cases.
     */
    @Override
    protected void saveCouponSuccess(JSONObject jsonObject) {
        if(page==AppConstant.WIFI_COUPON_MAKE){
            //若 从添加已创建优惠券进入，则跳转到之前页面并返回创建好的优惠券
            Intent data = new Intent();
            CouponBean coupon = new CouponBean();
            // data.coupon is copied field by field into a CouponBean, stored under the key
            // couponBean. If any field is missing, the JSONException skips setResult, so the
            // caller gets the default RESULT_CANCELED, but finish still runs.
            try {
                JSONObject data_json=(JSONObject)jsonObject.get("data");
                JSONObject coupon_json=(JSONObject)data_json.get("coupon");
                coupon.setCouponId(coupon_json.getString("couponId"));
                coupon.setCoverColor(coupon_json.getString("coverColor"));
                coupon.setName(coupon_json.getString("name"));
                coupon.setValidityClass(coupon_json.getString("validityClass"));
                coupon.setFixedEndDate(coupon_json.getLong("fixedEndDate"));
                coupon.setFixedStartDate(coupon_json.getLong("fixedStartDate"));
                coupon.setMaxIssueVolume(coupon_json.getInt("maxIssueVolume"));
                coupon.setNumberOfSent(coupon_json.getInt("numberOfSent"));
                coupon.setNumberOfUsed(coupon_json.getInt("numberOfUsed"));
                coupon.setRelativeValidDays(coupon_json.getInt("relativeValidDays"));
                coupon.setDetailURL(coupon_json.getString("detailURL"));//优惠券的详细信息
                Bundle bundle=new Bundle();
                bundle.putSerializable("couponBean", coupon);
                data.putExtras(bundle);
                setResult(RESULT_OK,data);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            finish();
        }else{
            // saveCouponSuccessPut replaces popCouponSaveSuccess with a new window before it is
            // shown below.
            saveCouponSuccessPut(jsonObject);
            if(popCouponSaveSuccess != null && popCouponSaveSuccess.isShowing()){
                popCouponSaveSuccess.dismiss();
            }else{
                popCouponSaveSuccess.showAtLocation(parentLinearLayout,Gravity.FILL, 0, 0);
            }
        }
        MobclickAgent.onEvent(this, "save_groupon_coupon");
    }
    private void saveCouponSuccessPut(final JSONObject jsonObject){
        try {
            RequstClient mRequstClient = new RequstClient();
            JSONObject data_json,data_json2;
            data_json=(JSONObject)jsonObject.get("data");
            // The addToPortal link is optional. Without it configure_coupon_uri keeps its previous
            // value, which is empty unless an earlier save set it, and saveLocationAndRefresh then
            // posts nothing.
            if(data_json.has("links")){//添加到接入页
                data_json2 = (JSONObject)data_json.get("links");
                configure_coupon_uri = getBaseUrl(mRequstClient)+data_json2.getString("addToPortal");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
        LayoutInflater inflaterPop=LayoutInflater.from(this);
        View viewPop = inflaterPop.inflate(R.layout.macoupon_save_success_pop, null);
        // Built the same way as the save prompt: full-screen and focusable.
        popCouponSaveSuccess=new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        initPopWindow(popCouponSaveSuccess);
        CheckBox cb_save_wifi= (CheckBox)viewPop.findViewById(R.id.cb_save_wifi);
        Button btnCancel= (Button)viewPop.findViewById(R.id.btn_cancel);
        Button btnOK = (Button)viewPop.findViewById(R.id.btn_ok);
        
        // The checkbox starts checked and isCheck is reset to match, so each new popup begins with
        // publishing enabled.
        cb_save_wifi.setChecked(true);
        isCheck = true;
        cb_save_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                isCheck = isChecked;
            }
             
         });
        // Page 0 shows both buttons, with the home-page and save texts. Pages 1 and 2 hide the
        // cancel button and show a plain OK. Page 3 and any other value keep the labels and
        // visibility from the layout.
        switch(page){
            case 0://从优惠券首页进入
                btnCancel.setVisibility(View.VISIBLE);//显示“保存到接入页”
                btnCancel.setText(getResources().getText(R.string.make_coupon_save_homepage));
                btnOK.setText(getResources().getText(R.string.make_coupon_save_coupon));
                break;
            case 1:// 从优惠券管理页面进入
                btnCancel.setVisibility(View.GONE);
                btnOK.setText(getResources().getText(R.string.pop_ok));
                break;
            case 2:// 从发布消息进入
                btnCancel.setVisibility(View.GONE);
                btnOK.setText(getResources().getText(R.string.pop_ok));
                break;
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel still publishes when the box is checked, then closes this screen without
                // setting a result.
                if(isCheck){
                    new SaveLocationTask().execute();
                }
                finish();
                popCouponSaveSuccess.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the entry page to a gotoCouponActivity kind: 0 to 1 (open the coupon list),
                // 1 to 0, and 2 and 3 to 2. Any other page has no case, so the button does
                // nothing.
                switch(page){
                    case 0://从优惠券首页进入
                        gotoCouponActivity(jsonObject,1);//优惠券列表页面
                        break;
                    case 1:// 从优惠券管理页面进入
                        gotoCouponActivity(jsonObject,0);
                        break;
                    case 2:// 从发布消息进入
                        gotoCouponActivity(jsonObject,2);//返回到发消息页面
                        break;
                    case 3:// 从我的优惠券
                        gotoCouponActivity(jsonObject,2);//返回到优惠券管理页面
                        break;
                }
            }
        });
    }
    
    //优惠券操作
    private void gotoCouponActivity(JSONObject jsonObject,int kind){
        // A JSONException while reading the coupon skips setResult but not the publish and finish
        // steps at the end.
        Intent intent = new Intent();
        try {
            // Kinds 0 and 2 hand the new coupon back to the caller with RESULT_OK. Any other kind
            // opens CouponActivity with style "homepage".
            if(kind==0){//kind==0：返回上一层页面
                CouponBean coupon = new CouponBean();
                JSONObject data_json=(JSONObject)jsonObject.get("data");
                JSONObject coupon_json=(JSONObject)data_json.get("coupon");
                coupon.setCouponId(coupon_json.getString("couponId"));
                coupon.setCoverColor(coupon_json.getString("coverColor"));
                coupon.setName(coupon_json.getString("name"));
                coupon.setValidityClass(coupon_json.getString("validityClass"));
                coupon.setFixedEndDate(coupon_json.getLong("fixedEndDate"));
                coupon.setFixedStartDate(coupon_json.getLong("fixedStartDate"));
                coupon.setMaxIssueVolume(coupon_json.getInt("maxIssueVolume"));
                coupon.setNumberOfSent(coupon_json.getInt("numberOfSent"));
                coupon.setNumberOfUsed(coupon_json.getInt("numberOfUsed"));
                coupon.setRelativeValidDays(coupon_json.getInt("relativeValidDays"));
                coupon.setDetailURL(coupon_json.getString("detailURL"));//优惠券的详细信息
                Bundle bundle=new Bundle();
                bundle.putSerializable("couponBean", coupon);
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
            }else if(kind==2){//返回到优惠券管理页面
                //若 从添加已创建优惠券进入，则跳转到之前页面并返回创建好的优惠券
                CouponBean coupon = new CouponBean();
                JSONObject data_json=(JSONObject)jsonObject.get("data");
                JSONObject coupon_json=(JSONObject)data_json.get("coupon");
                coupon.setCouponId(coupon_json.getString("couponId"));
                coupon.setCoverColor(coupon_json.getString("coverColor"));
                coupon.setName(coupon_json.getString("name"));
                coupon.setValidityClass(coupon_json.getString("validityClass"));
                coupon.setFixedEndDate(coupon_json.getLong("fixedEndDate"));
                coupon.setFixedStartDate(coupon_json.getLong("fixedStartDate"));
                coupon.setMaxIssueVolume(coupon_json.getInt("maxIssueVolume"));
                coupon.setNumberOfSent(coupon_json.getInt("numberOfSent"));
                coupon.setNumberOfUsed(coupon_json.getInt("numberOfUsed"));
                coupon.setRelativeValidDays(coupon_json.getInt("relativeValidDays"));
                coupon.setDetailURL(coupon_json.getString("detailURL"));//优惠券的详细信息
                Bundle bundle=new Bundle();
                bundle.putSerializable("couponBean", coupon);
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
            }
            else{
                // Kind 1 sets no result and starts CouponActivity with style homepage as a new
                // screen before this one finishes.
                intent.setClass(this, CouponActivity.class);
                intent.putExtra("style", "homepage");
                startActivity(intent);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // SaveLocationTask posts from onPostExecute, which runs on a later main-thread pass after
        // this method's finish(). It uses the configure_coupon_uri captured by
        // saveCouponSuccessPut.
        if(isCheck){//保存地址信息
            new SaveLocationTask().execute();
        }
        finish();
        popCouponSaveSuccess.dismiss();
    }
    private void saveLocationAndRefresh(){
        // No addToPortal link means there is nowhere to publish.
        if(configure_coupon_uri ==null || configure_coupon_uri.isEmpty()){
            return ;
        }
        StringEntity entity=null;
        try {
          // The body sent is {"published_channel":["portal","cube"]}, UTF-8 encoded and typed
          // application/json. A failure while building it shows a toast and sends nothing.
          JSONArray ja=new JSONArray();
          ja.put("portal");
          ja.put("cube");
          JSONObject jo=new JSONObject();
          jo.put("published_channel", ja);
          String postString = jo.toString();
          entity=new StringEntity(postString,"UTF-8");
          entity.setContentType("application/json");
        } catch (Exception e) {
            showToast("群发消息LOG错误:"+e.getMessage());
            return;
        }
        final RequstClient mRequstClient = new RequstClient();
        mRequstClient.setNormalAuth(this);
        String url = configure_coupon_uri;
        // Success needs no handling here. Failures are only logged under TAG, so no message
        // reaches the user.
        LoadDatahandler o = new LoadDatahandler() {
        @Override
        public void onSuccess(int statusCode, String content, String head) {
        }
        @Override
        public void onFailure(String error, String content) {
            Log.d(TAG, "error ... ="+error);        
            Log.d(TAG, "message ... ="+content);
            super.onFailure(error, content);
        }
        };
        mRequstClient.postjson(this,url, entity,new LoadMoneyResponsehandler(o));
    }
    /**
     * Like GetDataTask, the background step is empty and the request is issued from onPostExecute
     * on the main thread.
     */
    private class SaveLocationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            saveLocationAndRefresh();
            super.onPostExecute(result);
        }
    }
    
    //优惠券添加商品
    @Override
    protected void setCouponGood(String good,String shuliang) {
        // goodKind, goodPosition and goodPrice are inherited fields. When goodKind is 0 a new good
        // is appended; any other value edits the bean at goodPosition in place. In both cases the
        // bean takes the given name, the quantity string and goodPrice, and initPrice is called
        // after the list changes.
        if(goodKind==0){
            //添加商品
            MakeCouponBean m = new MakeCouponBean();
            m.setName(good);
            m.setNumber(shuliang);
            m.setPrice(goodPrice);
            goodsList.add(m);
            goodsAdapter.setListdata(goodsList);
            goodsAdapter.notifyDataSetChanged();
        }else{
            //编辑商品
            MakeCouponBean m = goodsList.get(goodPosition);
            m.setName(good);
            m.setNumber(shuliang);
            m.setPrice(goodPrice);
            goodsAdapter.setListdata(goodsList);
            goodsAdapter.notifyDataSetChanged();
        }
        initPrice();
    }
    
    @Override
    protected void setCouponGoodPrice(String no,double total,double cut) {
        // Swaps the single total text for the breakdown layout. The totals go through total+"", so
        // Java's double formatting applies: 10 shows as "10.0" and 12.5 as "12.5", inserted into
        // the coupon_group_total_price and coupon_group_cut_price resources.
        totalPriceTextView.setVisibility(View.GONE);
        totalPriceRelativeLayout.setVisibility(View.VISIBLE);
        totalPriceTextView1.setText(no);
        Resources resources = getResources();
        allPriceTextView.setText(resources.getString(R.string.coupon_group_total_price, total+""));
        cutPriceTextView.setText(resources.getString(R.string.coupon_group_cut_price, cut+""));
    }
}
