/*
 * Lists a router's Wi-Fi networks and lets the user rename them or set, change or clear their
 * password. getDataAndRefresh fetches the list by GET and copies it into wifiList, which backs the
 * adapter. Tapping a name or password row opens a popup whose OK button validates the input,
 * writes it into wifiList and posts it through commitName or commitPwd. namePosition and
 * pwdPosition carry the tapped row index from the adapter callbacks to those commit methods. A
 * failed save reloads the list so the rows show what the router stored.
 */
package com.obmevia.zhanggui.ui.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.bean.Wifi;
import com.obmevia.zhanggui.bean.WifiList;
import com.obmevia.zhanggui.delegate.WifiSetDelegate;
import com.obmevia.zhanggui.model.common.BaseResult;
import com.obmevia.zhanggui.mvp_frame.presenter.ActivityPresenter;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.ui.adapter.WiFiSetAdapter;
import com.obmevia.zhanggui.util.ToastUtil;
import com.obmevia.zhanggui.util.UIUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;

public class WifiSetActivity extends ActivityPresenter<WifiSetDelegate> implements View.OnClickListener{

    /**
     * The single list that the rows, the popups and both commit methods index into; reloads refill
     * it in place rather than replacing it.
     */
    private List<Wifi> wifiList;
    private WiFiSetAdapter wiFiSetAdapter;

    /**
     * Both stay -1 until a row is tapped, and each is set before the popup opens or a commit reads
     * the row.
     */
    private int namePosition=-1;
    private int pwdPosition=-1;
    private PopupWindow popNormal;

    @Override
    protected void initData() {
        getDataAndRefresh();
        wifiList = new ArrayList<>();
        wiFiSetAdapter = new WiFiSetAdapter(this, wifiList);
        viewDelegate.setAdapter(wiFiSetAdapter);
    }

    @Override
    protected Class<WifiSetDelegate> getDelegateClass() {
        return WifiSetDelegate.class;
    }

    @Override
    protected void bindEvenListener() {
        viewDelegate.setOnClickListener(this, R.id.iv_back);
        wiFiSetAdapter.setOnClickListener(new WiFiSetAdapter.OnClickListener() {
            @Override
            public void onNameClick(BaseAdapter baseAdapter, View view, int position) {
                namePosition=position;
                popNormalInit(getString(R.string.wifi_name),getString(R.string.wifi_name_des),wifiList.get(position).name,true);
            }

            @Override
            public void onCheckedCahnge(CompoundButton compoundButton, boolean isChecked, int position) {
                // b is the row's stored flag from before the switch moved, and it is compared with
                // the switch's new state.
                boolean b = wifiList.get(position).is_set_pwd;

                // commitPwd declares checked exceptions; this catch swallows them together with
                // any bad index.
                try{
                    pwdPosition=position;
                    // Switching a protected network off clears its password and saves at once, so
                    // the router receives pwd "". Switching it on only marks the row and blanks
                    // the password; nothing is sent until a password is entered in the popup. When
                    // the switch already matches the stored flag, nothing changes.
                    if(b&&!isChecked){
                        wifiList.get(position).is_set_pwd=false;
                        wifiList.get(position).pwd="";
                        wiFiSetAdapter.setListdata(wifiList);
                        wiFiSetAdapter.notifyDataSetChanged();
                        commitPwd();
                    }else if(!b&&isChecked){
                        wifiList.get(position).is_set_pwd=true;
                        wifiList.get(position).pwd="";
                        wiFiSetAdapter.setListdata(wifiList);
                        wiFiSetAdapter.notifyDataSetChanged();
                    }
                }
                catch(Exception e){
                }
            }

            @Override
            public void onPwdClick(BaseAdapter baseAdapter, View view, int position) {
                pwdPosition=position;
                popNormalInit(getString(R.string.pwd_set),getString(R.string.wifi_pwd_des),wifiList.get(position).pwd,false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    protected void getDataAndRefresh() {
        // The URL is built from the account's sid and aid, and the request is authorised with the
        // member scheme.
        viewDelegate.showProgress(true);
        RequstClient mRequstClient = new RequstClient();
        AccountPreferences preferences = AccountPreferences.getInstance(this);
        String url = String.format("http://m.merchant-api.example:7023/sbe4m/merchant/%s/account/%s/page/wifi-settings",preferences.getSid(),preferences.getAid());
        mRequstClient.setMemberAuth(500, this);
        LoadDatahandler handler= new LoadDatahandler(){
            @Override
            public void onSuccess(int statusCode, String content,String cache) {
                // An answer that comes after the screen is gone has no views to fill.
                if (viewDelegate == null)
                    return;
                try
                {
                    Gson gson = new Gson();
                    // The body is parsed as BaseResult wrapping a WifiList, and its wifi list is
                    // used. If parsing fails or data is missing, the catch only hides progress and
                    // leaves the old rows.
                    BaseResult<WifiList> result = gson.fromJson(content, new TypeToken<BaseResult<WifiList>>() {}.getType());
                    List<Wifi> rdata = result.data.wifi;
                    // Clearing and refilling keeps the same list object that the adapter and the
                    // position fields refer to.
                    wifiList.clear();
                    wifiList.addAll(rdata);
                    // An empty result swaps the list for the "none" view instead of showing an
                    // empty list.
                    if(wifiList.size()<=0){
                        viewDelegate.showNone(true);
                        viewDelegate.showList(false);
                        viewDelegate.showProgress(false);
                    }else{
                        viewDelegate.showNone(false);
                        viewDelegate.showList(true);
                        wiFiSetAdapter.setListdata(wifiList);
                        wiFiSetAdapter.notifyDataSetChanged();
                        viewDelegate.showProgress(false);
                    }
                }
                catch(Exception e){
                    viewDelegate.showProgress(false);
                }
            }

            @Override
            public void onFailure(final String content, final String cache) {
                if (viewDelegate == null)
                    return;
                viewDelegate.showProgress(false);
                // The failure text is shown only when it is non-empty; the base handler then runs
                // its own failure handling.
                if (content != null) {
                    try {
                        if (content.length() > 0) {
                            Toast.makeText(WifiSetActivity.this, content, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {}
                }
                super.onFailure(content, cache);
            }

        };
        mRequstClient.get(url, new LoadCacheResponsehandler(handler));
    }

    /***
     * 显示修改Wifi名称和修改Wifi密码弹窗
     */
    private void popNormalInit(String title, String des, String content, final boolean isName) {
        // A full-screen popup with a title, a red rule description and an edit field prefilled
        // with the current value. isName selects both the validation and which commit runs.
        LayoutInflater normalPop = LayoutInflater.from(this);
        View pop_normal = normalPop.inflate(R.layout.normal_pop, null);
        popNormal = new PopupWindow(pop_normal, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);
        TextView tv_title= (TextView)pop_normal.findViewById(R.id.tv_title);
        TextView tv_title1 = (TextView) pop_normal.findViewById(R.id.tv_title1);
        final EditText et_normal= (EditText)pop_normal.findViewById(R.id.et_add_group);
        tv_title.setText(title);
        tv_title1.setText(des);
        tv_title1.setTextColor(Color.parseColor("#eb0303"));
        et_normal.setText(content);
        // Places the cursor after the existing text so the user can append or delete from the end.
        et_normal.setSelection(content.length());
        Button btn_ok= (Button)pop_normal.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means leading and trailing spaces never count toward the length
                // limits below.
                String s = et_normal.getText().toString().trim();
                //只能输入0-9a-zA-Z@_-+ 汉字
                if(isName){
                    // Names must be 1 to 18 characters long. For example "店铺_01" is 5 allowed
                    // characters and passes, while any 19-character name fails.
                    boolean cc = Pattern.matches("^[0-9|a-zA-Z|@|_|\\-|+|\\u2E80-\\u9FFF]{1,18}$", s);
                    if(!cc){
                        // Invalid input shows the rule and returns before dismiss, so the popup
                        // stays open for another try.
                        ToastUtil.show(WifiSetActivity.this, getString(R.string.wifi_name_des));
                        return;
                    }
                    try{
                        // The row is updated before the request is sent, so the list shows the new
                        // name immediately; saveFailed reloads it if the save fails.
                        wifiList.get(namePosition).name=s;
                        wiFiSetAdapter.setListdata(wifiList);
                        wiFiSetAdapter.notifyDataSetChanged();
                        commitName();
                    }
                    catch(Exception e){
                    }
                }else{
                    // Passwords must be 8 to 18 ASCII letters or digits. "abc12345" passes, while
                    // "abc 1234" fails because of its inner space.
                    boolean cc = Pattern.matches("^[a-zA-Z0-9]{8,18}+$", s);
                    if(!cc){
                        ToastUtil.show(WifiSetActivity.this, getString(R.string.wifi_pwd_des));
                        return;
                    }
                    try{
                        wifiList.get(pwdPosition).pwd=s;
                        wiFiSetAdapter.setListdata(wifiList);
                        wiFiSetAdapter.notifyDataSetChanged();
                        commitPwd();
                    }
                    catch(Exception e){
                    }
                }
                UIUtils.callSoftInput(et_normal);
                popNormal.dismiss();
            }
        });
        Button btn_cancel= (Button)pop_normal.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.callSoftInput(et_normal);
                popNormal.dismiss();
            }
        });
        popNormal.setOutsideTouchable(true);
        // Focus is enabled before showAtLocation so that the edit field can take keyboard input
        // once the popup is shown.
        popNormal.setFocusable(true);
        Rect frame = new Rect();
        // frame.top is where the visible area begins below the status bar. With Gravity.TOP it
        // becomes the popup's y offset; for example, a 72px status bar places the popup 72px down.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        RelativeLayout layout_main = (RelativeLayout)findViewById(R.id.rl_main);
        // rl_main serves only as the anchor that gives the popup a window to attach to.
        popNormal.showAtLocation(layout_main, Gravity.TOP|Gravity.RIGHT, 0, frame.top);
        UIUtils.showSoftInput(et_normal);
    }

    /**
     * The list already shows the new value: says it was not saved and, while the screen is up,
     * reloads what the router has.
     */
    private void saveFailed(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        if (viewDelegate != null)
            getDataAndRefresh();
    }

    /**
     * Reads the row at namePosition, so onNameClick must have set it first.
     */
    protected void commitName() throws UnsupportedEncodingException,
            JSONException {
        ArrayList<String> key=new ArrayList<String>();
        ArrayList<String> value=new ArrayList<String>();
        key.add("id");
        // setWifiRequest pairs the two lists by index: key i goes with value i. Here that gives id
        // = router_no and name = the new name.
        value.add(wifiList.get(namePosition).router_no);

        key.add("name");
        value.add(wifiList.get(namePosition).name);

        AccountPreferences preferences = AccountPreferences.getInstance(this);
        String url = String.format("http://m.merchant-api.example:7023/sbe4m/merchant/%s/account/%s/cmd/edit-wifi-name",
                preferences.getSid(),
                preferences.getAid());
        StringEntity entity = ZmHttpRequest.setWifiRequest(key, value);//params
        RequstClient mRequstClient = new RequstClient();
        // Uses the normal auth scheme, unlike the member scheme used when loading the list.
        mRequstClient.setNormalAuth(this);
        LoadDatahandler handler= new LoadDatahandler(){
            @Override
            public void onSuccess(int statusCode, String content,String cache) {
            }

            @Override
            public void onFailure(final String content, final String cache) {
                super.onFailure(content, cache);
                saveFailed(content);
            }

        };
        mRequstClient.postjson( this, url, entity, new LoadCacheResponsehandler(handler));
    }

    /**
     * Sends id = router_no and pwd for the row at pwdPosition. It is called both from the popup
     * and from switching a password off, in which case pwd is "".
     */
    protected void commitPwd() throws UnsupportedEncodingException,
            JSONException {
        ArrayList<String> key=new ArrayList<String>();
        ArrayList<String> value=new ArrayList<String>();
        key.add("id");
        value.add(wifiList.get(pwdPosition).router_no);

        key.add("pwd");
        value.add(wifiList.get(pwdPosition).pwd);

        AccountPreferences preferences = AccountPreferences.getInstance(this);
        String url = String.format("http://m.merchant-api.example:7023/sbe4m/merchant/%s/account/%s/cmd/edit-wifi-pwd",
                preferences.getSid(),
                preferences.getAid());
        StringEntity entity = ZmHttpRequest.setWifiRequest(key, value);//params
        RequstClient mRequstClient = new RequstClient();
        mRequstClient.setNormalAuth(this);
        LoadDatahandler handler= new LoadDatahandler(){
            @Override
            public void onSuccess(int statusCode, String content,String cache) {
            }

            @Override
            public void onFailure(final String content, final String cache) {
                super.onFailure(content, cache);
                saveFailed(content);
            }

        };
        mRequstClient.postjson( this, url, entity,
                new LoadCacheResponsehandler(handler));
    }
}
