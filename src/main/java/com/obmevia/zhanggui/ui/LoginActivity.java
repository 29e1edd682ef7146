/*
 * Shows the login screen, posts the entered name and password as JSON, and on success copies the
 * account, shop, endpoint URIs, storage settings and app-version fields from the reply into
 * preferences before opening the main screen. onCreate removes any push alias read from a file, on
 * a background thread. onResume sets the layout and wires the views, and if AccountPreferences
 * already holds a non-empty aid it goes straight to the main screen. Once the main screen is
 * started, a stored sign value, if any, is posted to the vars URI saved at login. The activity
 * finishes when that post succeeds or fails, or at once when there is nothing to post.
 */
package com.obmevia.zhanggui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.k;
import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.CommonPreferenceDAO;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.util.FileUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ActivityBase {

    /**
     * Despite its name this is a Button. Both gaining focus and a click start a login.
     */
    private Button mLoginTv;
    private TextView mNoticeTv;
    private EditText mNameEt, mPswEt;
    /**
     * Local store for the push switches and the last logged-in account id. It is created in
     * onCreate, so it exists before any response handler uses it.
     */
    private CommonPreferenceDAO commonPreferenceDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this,"view_login_page");
        commonPreferenceDAO = new CommonPreferenceDAO(this);
        //去下线之前的别名
        removeAlias();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is set here rather than in onCreate, so initView looks the views up again and
        // rebinds their listeners each time the screen returns to the front.
        setContentView(R.layout.login);

        initView();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /** 去下线之前的别名 */
    private void removeAlias() {
        // The push agent is enabled on the calling thread. The alias removal runs on a new thread
        // after a fixed 2000 ms wait, so onCreate returns without blocking.
        final PushAgent mPushAgent = PushAgent.getInstance(LoginActivity.this);

        mPushAgent.enable();

        new Thread() {

            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // 等待2秒后执行一次。
                try {
                    String sid = FileUtils.getAliasTxt(LoginActivity.this);
                    if (sid == null || sid.isEmpty()) {
                        // 当前没有alias值就不需要去掉alias值
                    } else {
                        mPushAgent.removeAlias(sid, "Obmevia");
                    }

                } catch (k.e e1) {
                    e1.printStackTrace();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                System.out.println("Thread is running.");
            }
        }.start();


    }


    /**
     * Looks up the views, then checks for an earlier session. A non-empty aid in
     * AccountPreferences means a past login succeeded, so the main screen opens without asking
     * again.
     */
    private void initView() {
        mNoticeTv = (TextView) findViewById(R.id.tv_login_notice);
        mNoticeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(LoginActivity.this, LoginNoticeActivity.class);
                startActivity(it);
            }
        });

        mLoginTv = (Button) findViewById(R.id.login);
        // Gaining focus also submits, after hiding the soft keyboard. Moving focus onto the
        // button, for example with a keyboard or directional pad, therefore logs in just as a
        // click would.
        mLoginTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    closeKeyboard();
                    checkAndLogin();
                }
            }
        });
        mLoginTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                checkAndLogin();
            }
        });

        mNameEt = (EditText) findViewById(R.id.login_text_name);
        mPswEt = (EditText) findViewById(R.id.login_text_psw);

        String username = "";
        String password = "";
        // 已登录过，直接进入
        AccountPreferences accountPreferences = AccountPreferences.getInstance();
        // getInstance can return null when no instance exists yet. Building one with this context
        // gives a usable object.
        if (accountPreferences == null) {
            accountPreferences = new AccountPreferences(this);
        }

        if (accountPreferences != null && !accountPreferences.getAid().equals("")) {
            startMenuActivityAndFinish();
        }

        // 有用户名密码时直接登录
        if (username != "" && password != "") {
            doLogin(username, password);
        }
    }

    /**
     * Checks the trimmed fields with the name first. An empty name focuses the name field and
     * shows its message even when the password is also empty. doLogin is called only when both
     * fields are non-empty.
     */
    protected void checkAndLogin() {
        // 直接登录
        String username = mNameEt.getText().toString().trim();
        String password = mPswEt.getText().toString().trim();

        if (null != username && !"".equals(username)) {
            if (null != password && !"".equals(password)) {
                doLogin(username, password);
            } else {
                mPswEt.requestFocus();
                show_dialog(R.string.password_not_be_empty);
            }
        } else {
            mNameEt.requestFocus();
            show_dialog(R.string.user_not_be_empty);
        }
    }

    /**
     * Builds the request body and posts it to the base URL at index 0 plus the login path; the
     * reply is handled below. If the body cannot be built, a toast shows the error and no request
     * is sent.
     */
    private void doLogin(final String username, String password) {

        StringEntity entity = null;
        try {
            entity = ZmHttpRequest.setLoginRequest(username, password);
        } catch (Exception e) {
            String string = "登录请求错误:" + e.getMessage();
            showToast(string);
            return;
        }

        RequstClient mRequstClient = new RequstClient();
        // Uses the login-specific client setup. The later sign upload uses setNormalAuth instead.
        mRequstClient.setLoginAsyncHttpClient(this);

        String url;
        String urlType = "/sbe4m/login";
        url = mRequstClient.getUrlNew(0) + urlType;

        LoadDatahandler handler = new LoadDatahandler() {

            @Override
            public void onStart() {

                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String data, String lastModified) {

                try{
                    // All parsing sits in one try block. A missing required key or a wrong type
                    // throws, the toast shows the message, and the main screen is not opened.
                    // Values already written to preferences before the failure stay written.
                    AccountPreferences ap = AccountPreferences.getInstance(LoginActivity.this);

                    JSONObject jsonData = new JSONObject(data);
                    // Expected shape: data holds app_info, uri_dict, oss and account, and account
                    // holds shop.
                    JSONObject jsonMembers = (JSONObject) jsonData.get("data");

                    JSONObject app_info = (JSONObject)jsonMembers.get("app_info");
                    JSONObject uri_dict = (JSONObject)jsonMembers.get("uri_dict");
                    JSONObject account = (JSONObject) jsonMembers.get("account");

                    // The account id is also compared further down with the last stored id, to
                    // detect a first login or a switch of account.
                    String strAid = account.get("id").toString();
                    ap.setAid(strAid);
                    // The name is the argument passed to doLogin, not read from the field at
                    // response time.
                    ap.setA_name(username);
                    ap.setLevel(account.getString("level"));

                    if (jsonMembers.has("ys_access_token")) {
                        String ysAccessToken = (String) jsonMembers.get("ys_access_token");
                    }
                    String strAexpire_at = account.get("expire_at").toString();
                    ap.setExpire_at(strAexpire_at);
                    JSONObject shop = (JSONObject) account.get("shop");
                    String strSid = shop.get("id").toString();
                    ap.setSid(strSid);
                    ap.setS_name(shop.get("name").toString());

                    //uri_dict
                    ap.setMember(uri_dict.get("members").toString());
                    ap.setMembers_statistic(uri_dict.get("members_statistic").toString());
                    ap.setMarketing_activity(uri_dict.get("marketing_activity").toString());
                    ap.setGroups(uri_dict.get("groups").toString());
                    ap.setStatistics(uri_dict.get("statistics").toString());
                    ap.setSending_msg(uri_dict.get("sending_msg").toString());
                    ap.setEvents(uri_dict.get("events").toString());
                    ap.setReports(uri_dict.get("reports").toString());
                    ap.setMsg_tpls(uri_dict.get("msg_tpls").toString());
                    ap.setVars(uri_dict.get("vars").toString());

                    ap.setStatistic_flow(uri_dict.get("statistic_flow").toString());
                    ap.setStatistic_member(uri_dict.get("statistic_member").toString());
                    ap.setStatistic_coupon(uri_dict.get("statistic_coupon").toString());
                    ap.setSms_channel_balance(uri_dict.get("sms_channel_balance").toString());
                    ap.setAuto_sms_conf(uri_dict.get("auto_sms_conf").toString());
                    ap.setCoupons(uri_dict.get("coupons").toString());
                    ap.setUpload_address_book(uri_dict.get("upload_address_book").toString());
                    ap.setStatistic_report(uri_dict.get("statistic_report").toString());
                    // optString returns an empty string when statistic_wifi is absent, so this is
                    // the only optional URI. Every other uri_dict key uses get and fails the whole
                    // login if missing.
                    ap.setStatistic_wifi(uri_dict.optString("statistic_wifi"));
                    // oss: the logo upload's settings, under the keys PhotoObtainManger reads
                    JSONObject oss = jsonMembers.getJSONObject("oss");
                    // All five oss keys are required. getString throws if one is missing, which
                    // ends the login with the parse-error toast.
                    for (String key : new String[]{"end_point", "access_key", "secret_key", "bucket_name", "pkg"}) {
                        ap.setObject(key, oss.getString(key));
                    }
                    try{
                        // Optional flag: a missing key or any error is swallowed, leaving the
                        // stored setting unchanged. parseBoolean returns true only for the text
                        // true in any letter case, so any other value stores false.
                        String value = jsonMembers.get("simple_page_data_cache_enabled").toString();
                        boolean cache_enabled = Boolean.parseBoolean(value);
                        ap.setSimple_page_data_cache_enabled(cache_enabled);
                    }catch(Exception e){}

                    // app_info
                    int lastestVersion = app_info.getInt("lastest_version");
                    // Both values are stored as strings; the version goes through concatenation,
                    // so 12 becomes "12".
                    String download_url = (String) app_info.get("download_url");

                    final MyPreferences preferences = MyPreferences.getInstance();
                    preferences.putValue("lastest_version", ""+lastestVersion);
                    preferences.putValue("download_url", ""+download_url);

                    //简报、排行推送的时间(hour*100+minute)与内容，可缺省
                    if (app_info.has("jianbao_time")) ap.setJianbao_time(app_info.optInt("jianbao_time"));
                    // Each has() check leaves the stored value untouched when its key is absent.
                    if (app_info.has("jianbao_content")) ap.setJianbao_content(app_info.optString("jianbao_content"));
                    if (app_info.has("rank_push_time")) ap.setRank_push_time(app_info.optInt("rank_push_time"));
                    if (app_info.has("rank_push_content")) ap.setRank_push_content(app_info.optString("rank_push_content"));

                    //设置默认推送开关
                    commonPreferenceDAO.putIsJanBaoPush(false);
                    // Together with the line above, these defaults are written on every successful
                    // login, overwriting any earlier choice.
                    commonPreferenceDAO.putIsPaiHangPush(false);
                    commonPreferenceDAO.putIsZanWoPush(true);

                    //设置通讯录上传时间间隔
                    try {
                        // Optional: a missing or non-numeric value is ignored and the stored
                        // interval is kept.
                        long timeInterval = Long.parseLong(jsonMembers.get("timeinterval_of_updating_addressbook").toString());
                        ap.seTtimeinterval_of_updating_addressbook(timeInterval);
                    } catch (Exception e) {
                    }

                    //登录时判断是否第一次或者是换账号登录
                    String aidString = commonPreferenceDAO.getLastAid();
                    // If the stored id differs from the new one, for example stored "17" and reply
                    // "23", the checked flag is set to true. Logging in again as "23" leaves the
                    // flag as it was.
                    if(!aidString.equals(strAid)){
                        commonPreferenceDAO.putIsCeheked(true); // 登录第一次默认勾选
                    }

                    // Stored only after every earlier step parsed, so a failed parse does not
                    // change the last id.
                    commonPreferenceDAO.putLastAid(strAid);
                }catch (Exception e) {
                    String string = "用户信息解析错误:" + e.getMessage();
                    showToast(string);
                    return;
                }
                // Reached only when the whole reply parsed without an exception.
                startMenuActivityAndFinish();
            }

            @Override
            public void onFailure(String error, String msg) {

                super.onFailure(error, msg);
                // A failed request only shows a toast, so the user stays on this screen and can
                // try again.
                showToast("登录错误1:"+error+":  "+msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };

        mRequstClient.postjson(this, url, entity, new LoadCacheResponsehandler(handler));
    }

    /**
     * Starts the main screen but does not finish this activity itself. getSignAndCommit decides
     * when finish runs, after the optional sign upload.
     */
    protected void startMenuActivityAndFinish() {
        Intent it = new Intent(LoginActivity.this, MainNewActivity.class);
        startActivity(it);

        getSignAndCommit();
    }

    protected void closeKeyboard() {
        // peekDecorView returns null before the window has a view, and in that case there is no
        // keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    //登录成功提交签名
    private void getSignAndCommit(){
        // Posts a stored sign value, if any, as a one-item profile update. With no value, or if
        // building the request throws, the activity finishes at once.
        MyPreferences preferences = MyPreferences.getInstance();
        if(preferences == null){
            preferences = new MyPreferences(this);
        }
        String strValue  = preferences.getValue("sign");
        if(strValue != null && !strValue.isEmpty()){
            try {
                StringEntity leEntity = getCommitEntity("签名", strValue);
                commitMemberInfo(leEntity);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }else {
            finish();
        }
    }

    //构造单项资料的提交请求
    private StringEntity getCommitEntity(String name,String val) throws UnsupportedEncodingException, JSONException {

        // Two parallel lists of length one: the key at index 0 pairs with the value at index 0,
        // here the label 签名 with the stored sign text.
        ArrayList<String> key = new ArrayList<String>();
        ArrayList<String> value = new ArrayList<String>();
        key.add(name);
        value.add(val);
        return ZmHttpRequest.setActionInfoRequest(key, value);
    }
    //提交资料，完成后关闭页面
    protected void commitMemberInfo(StringEntity entity) {

        // Uses normal authentication, which relies on the account saved by the login just
        // completed. The request goes to the vars URI taken from uri_dict.
        RequstClient mRequstClient = new RequstClient();
        mRequstClient.setNormalAuth(this);

        AccountPreferences accountPreferences = AccountPreferences.getInstance();
        if(accountPreferences == null){
            accountPreferences = new AccountPreferences(this);
        }
        String uri = accountPreferences.getVars();
        LoadDatahandler handler = new LoadDatahandler() {
            @Override
            public void onSuccess(int statusCode, String data, String lastModified) {
                MyPreferences preferences = MyPreferences.getInstance();
                // Clearing sign after a successful upload stops it from being posted on the next
                // login. On failure it is kept, so the next login tries again.
                preferences.putValue("sign", null);
                finish();
            }

            @Override
            public void onFailure(String error, String msg) {

                super.onFailure(error, msg);

                // The screen closes whether or not the upload succeeded.
                finish();
            }
        };

        mRequstClient.postjson(this, uri, entity, new LoadCacheResponsehandler(handler));
    }
}
