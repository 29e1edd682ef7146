/*
 * Shows and edits an organization's contact details. A GET fills five text labels and a logo from
 * the server's contact object, stores each value in preferences and keeps the save address that
 * the response links to. Tapping a row opens a full-window popup editor that validates the input
 * and writes it back into that row's label. Tapping the picture starts a camera or gallery pick,
 * and the upload's result becomes the new logo value. Saving reads the labels back, treats any
 * label still showing placeholder text as empty, and posts the rest as JSON. A successful save and
 * a confirmed discard both end in gotoFinish.
 */
package com.obmevia.zhanggui.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.CommonChoosePopView;
import com.obmevia.zhanggui.ui.view.PopViewNotice;
import com.obmevia.zhanggui.util.ImageLoad;
import com.obmevia.zhanggui.util.PhotoObtainManger;
import com.obmevia.zhanggui.util.StringUtils;
import com.obmevia.zhanggui.util.UIUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构信息编辑界面
 */
public class ActionInfoNewActivity extends ActivityBase implements View.OnClickListener {
    /**
     * Set at the start of parsing the load response, and cleared when parsing throws or the
     * request fails. gotoFinish reports RESULT_OK only while it is true.
     */
    private boolean isLoading = false;

    private PopupWindow popNormal;
    /**
     * Five labels from R.array.mc_coupon_set, used both as preference keys and to build each
     * field's placeholder text. Index 0 is the sign, then full name, short name, address and
     * phone, in the order the load response is read.
     */
    private String[] keyStrings;
    private PhotoObtainManger photoUtil;

    /**
     * Stays empty until the load response supplies links.save. commitMemberInfo refuses to post
     * while it is empty.
     */
    private String saveUri = "";

    /**
     * Written only after a successful save; the load puts the sign into preferences but not into
     * this field.
     */
    private String shop_sign;// 签名
    private String shop_full_name;// 机构全称
    private String shop_short_name;// 机构简称
    private String shop_address;// 机构地址
    private String shop_tel;// 机构电话
    /**
     * Logo address from the load response. It is replaced by shop_logo_url_new after a save that
     * included a new picture.
     */
    private String shop_logo_url;// 头像
    /**
     * Set only by the upload listeners in onActivityResult. It is sent as "pic" only once a new
     * image was picked.
     */
    private String shop_logo_url_new;// 头像(上传成功后，返回的)

    @Bind(R.id.iv_ok)
    ImageView iv_ok;
    @Bind(R.id.iv_cancel)
    ImageView iv_cancel;
    @Bind(R.id.iv_logo)
    ImageView iv_logo;
    @Bind(R.id.iv_pic)
    ImageView iv_pic;
    @Bind(R.id.rl_all_name)
    RelativeLayout rl_all_name;
    @Bind(R.id.rl_short_name)
    RelativeLayout rl_short_name;
    @Bind(R.id.rl_phone)
    RelativeLayout rl_phone;
    @Bind(R.id.rl_location)
    RelativeLayout rl_location;
    @Bind(R.id.rl_sign)
    RelativeLayout rl_sign;
    @Bind(R.id.tv_all_name)
    TextView tv_all_name;
    @Bind(R.id.tv_short_name)
    TextView tv_short_name;
    @Bind(R.id.tv_phone)
    TextView tv_phone;
    @Bind(R.id.tv_location)
    TextView tv_location;
    @Bind(R.id.tv_sign)
    TextView tv_sign;
    /**
     * Header name. It mirrors the full name, both on load and when the full-name editor accepts a
     * value.
     */
    @Bind(R.id.tv_name)
    TextView tv_name;

    /**
     * The views are bound to the inflated tree before it becomes the content view. initViews runs
     * before the load because the load callback reads keyStrings.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        initStatusBar();
        View parentView = getLayoutInflater().inflate(R.layout.action_info_new, null, false);
        ButterKnife.bind(this, parentView);
        setContentView(parentView);
        initViews();
        getDataAndRefreshList();
    }

    /**
     * Each row and its label are routed to the same case in onClick, so tapping either one opens
     * the same editor.
     */
    private void initViews() {
        keyStrings = getResources().getStringArray(R.array.mc_coupon_set);

        iv_pic.setOnClickListener(this);
        // The photo helper is given the logo view and the base class's handler; camera and gallery
        // results come back through onActivityResult.
        photoUtil = new PhotoObtainManger(this, mHandler, iv_logo);

        tv_all_name.setOnClickListener(this);
        tv_short_name.setOnClickListener(this);
        tv_location.setOnClickListener(this);
        tv_sign.setOnClickListener(this);
        tv_phone.setOnClickListener(this);

        iv_cancel.setOnClickListener(this);
        iv_ok.setOnClickListener(this);

        rl_all_name.setOnClickListener(this);
        rl_short_name.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_location.setOnClickListener(this);
        rl_sign.setOnClickListener(this);
    }

    /**
     * The response must carry data.contact with sign, fullName, shortName, address, tel and pic,
     * plus data.links.save. A missing key throws. The catch turns that into a toast, and because
     * saveUri is set last, saving then stays refused.
     */
    protected void getDataAndRefreshList() {
        final RequstClient mRequstClient = new RequstClient();
        mRequstClient.setNormalAuth(this);
        String uri = getBaseUrl(mRequstClient) + "page/shop-contact";
        LoadDatahandler loadDatahandler = new LoadDatahandler() {
            public void onSuccess(int statusCode, String content, String headers) {
                try {
                    // Set before parsing, so the screen counts as loaded unless an exception
                    // follows.
                    isLoading = true;
                    JSONObject obtainMerAwardSet = new JSONObject(content);
                    JSONObject data = (JSONObject) obtainMerAwardSet.get("data");
                    JSONObject contact = data.getJSONObject("contact");
                    MyPreferences mp = MyPreferences.getInstance();
                    String key = keyStrings[0];
                    String value = contact.getString("sign");
                    // The raw value is stored before the placeholder substitution, so preferences
                    // hold an empty string rather than the placeholder text for an empty field.
                    mp.putValue(key, value);
                    if (value == null || value.isEmpty()) {
                        value = getResStringOne(R.string.mc_coupon_set_no, key);
                    }
                    tv_sign.setText(value);

                    key = keyStrings[1];
                    value = contact.getString("fullName");
                    shop_full_name = value;
                    mp.putValue(key, value);
                    if (value == null || value.isEmpty()) {
                        value = getResStringOne(R.string.mc_coupon_set_no, key);
                    }
                    tv_all_name.setText(value);
                    // The full name also feeds the header, so the header and the row agree from
                    // the start.
                    tv_name.setText(value);

                    key = keyStrings[2];
                    value = contact.getString("shortName");
                    shop_short_name = value;
                    mp.putValue(key, value);
                    if (value == null || value.isEmpty()) {
                        value = getResStringOne(R.string.mc_coupon_set_no, key);
                    }
                    tv_short_name.setText(value);

                    key = keyStrings[3];
                    value = contact.getString("address");
                    shop_address = value;
                    mp.putValue(key, value);
                    if (value == null || value.isEmpty()) {
                        value = getResStringOne(R.string.mc_coupon_set_no, key);
                    }
                    tv_location.setText(value);

                    key = keyStrings[4];
                    value = contact.getString("tel");
                    shop_tel = value;
                    mp.putValue(key, value);
                    if (value == null || value.isEmpty()) {
                        value = getResStringOne(R.string.mc_coupon_set_no, key);
                    }
                    tv_phone.setText(value);

                    value = contact.getString("pic");
                    shop_logo_url = value;
                    // An empty pic falls back to the upload drawable instead of loading an image.
                    if (value != null && !value.equals("")){
                        ImageLoader.getInstance().displayImage(value, iv_logo);
                    }else {
                        iv_logo.setImageResource(R.drawable.upload);
                    }


                    JSONObject links = data.getJSONObject("links");
                    // The save path is relative and is joined to the same base URL as the GET.
                    // Because it is assigned last, any earlier parse error leaves saving disabled.
                    saveUri = getBaseUrl(mRequstClient) + links.getString("save");
                } catch (Exception e) {
                    isLoading = false;
                    Toast.makeText(ActionInfoNewActivity.this, "信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            public void onFailure(String error, String content) {
                super.onFailure(error, content);
                // A failed request also leaves saveUri empty, so a later save attempt only shows
                // the not-loaded toast.
                isLoading = false;
            }
        };
        LoadCacheResponsehandler handler = new LoadCacheResponsehandler(loadDatahandler);
        mRequstClient.get(uri, handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pic:
                //选择头像
                final CommonChoosePopView comv = new CommonChoosePopView(this);
                comv.show(iv_logo);
                comv.setOnOkClickListener(new CommonChoosePopView.OnOkClickListener() {
                    @Override
                    public void onPhotoClick() {
                        // Both choices do nothing, and show no message, when
                        // StringUtils.ExistSDCard reports no card.
                        if (StringUtils.ExistSDCard()) {
                            photoUtil.startCameraForPhoto();
                        }
                    }

                    @Override
                    public void onGalleryClick() {
                        if (StringUtils.ExistSDCard()) {
                            photoUtil.getPhotoFromGallery(0, 3);
                        }
                    }
                });
                break;
            // Each editor gets a type number that only selects the length check in popNormalInit:
            // 0 is the short name, 1 is the full name, and other numbers only need a non-empty
            // value. It is not the keyStrings index that fieldText uses.
            case R.id.rl_all_name:
            case R.id.tv_all_name:
                //品牌全称
                String allStr = "请输入" + getString(R.string.action_info_all_name) + ",2~16个汉字.";
                // The label's current text, which may be the placeholder, pre-fills the editor.
                popNormalInit(getString(R.string.action_info_all_name), allStr, tv_all_name, 1, tv_all_name.getText().toString().trim());
                break;
            case R.id.rl_short_name:
            case R.id.tv_short_name:
                //品牌简称
                String shortStr = "请输入" + getString(R.string.action_info_short_name) + ",3~8个汉字.";
                popNormalInit(getString(R.string.action_info_short_name), shortStr, tv_short_name, 0, tv_short_name.getText().toString().trim());
                break;
            case R.id.rl_phone:
            case R.id.tv_phone:
                //客服电话
                String phoneStr = "请输入" + getString(R.string.action_info_phone);
                popNormalInit(getString(R.string.action_info_phone), phoneStr, tv_phone, 2, tv_phone.getText().toString().trim());
                break;
            case R.id.rl_location:
            case R.id.tv_location:
                //地址
                String locationStr = "请输入" + getString(R.string.action_info_adress);
                popNormalInit(getString(R.string.action_info_adress), locationStr, tv_location, 3, tv_location.getText().toString().trim());
                break;
            case R.id.tv_sign:
            case R.id.rl_sign:
                //标语
                String signstr = "请输入" + getString(R.string.action_info_sign);
                popNormalInit(getString(R.string.action_info_sign), signstr, tv_sign, 4, tv_sign.getText().toString().trim());
                break;
            case R.id.iv_cancel:
                exite();
                break;
            case R.id.iv_ok:
                // Encoding or JSON exceptions thrown while the request is built end the click
                // without any message.
                try {
                    commitMemberInfo();
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Builds parallel key and value lists in the order sign, tel, optional pic, address, fullName,
     * shortName, and posts them as JSON to saveUri. Each value is read from its label through
     * fieldText with that label's keyStrings index. For example, a phone label that shows the
     * placeholder yields an empty string, and tel is dropped. The entity is built before the
     * saveUri check, so encoding errors are raised even when saving is then refused.
     */
    protected void commitMemberInfo() throws UnsupportedEncodingException, JSONException {
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        keys.add("sign");
        values.add(fieldText(tv_sign, 0));
        keys.add("tel");
        values.add(fieldText(tv_phone, 4));
        // pic is sent only after an upload in this screen set a new value.
        if (shop_logo_url_new != null) {
            keys.add("pic");
            values.add(shop_logo_url_new);
        }
        keys.add("address");
        values.add(fieldText(tv_location, 3));
        keys.add("fullName");
        values.add(fieldText(tv_all_name, 1));
        keys.add("shortName");
        values.add(fieldText(tv_short_name, 2));
        // A field still showing its placeholder is left out, so the server keeps its value.
        for (int i = keys.size() - 1; i >= 0; i--) {
            // Walking from the end keeps the indexes of unchecked entries stable when one is
            // removed. Keys and values are removed together so the pairs stay aligned.
            if (values.get(i).isEmpty()) {
                keys.remove(i);
                values.remove(i);
            }
        }
        StringEntity se = ZmHttpRequest.setActionInfoRequest1(keys, values);
        RequstClient mRequstClient = new RequstClient();
        mRequstClient.setNormalAuth(this);
        String mUri = saveUri;
        if (mUri.isEmpty()) {
            Toast.makeText(ActionInfoNewActivity.this, "信息未加载完成,无法保存", Toast.LENGTH_SHORT).show();
            return;
        }
        LoadDatahandler loadDatahandler = new LoadDatahandler() {
            // The cached fields and preferences are refreshed from the labels, again through
            // fieldText, so a field shown as placeholder is stored as an empty string. gotoFinish
            // then returns these values to the caller.
            public void onSuccess(int statusCode, String content, String headers) {
                Toast.makeText(ActionInfoNewActivity.this, "保存成功!", Toast.LENGTH_SHORT).show();

                if (shop_logo_url_new != null) {
                    shop_logo_url = shop_logo_url_new;
                }
                shop_full_name = fieldText(tv_all_name, 1);
                shop_short_name = fieldText(tv_short_name, 2);
                shop_address = fieldText(tv_location, 3);
                shop_tel = fieldText(tv_phone, 4);
                shop_sign = fieldText(tv_sign, 0);
                MyPreferences mp = MyPreferences.getInstance();
                mp.putValue(keyStrings[0], shop_sign);
                mp.putValue(keyStrings[1], shop_full_name);
                mp.putValue(keyStrings[2], shop_short_name);
                mp.putValue(keyStrings[3], shop_address);
                mp.putValue(keyStrings[4], shop_tel);
                gotoFinish();
            }

            public void onFailure(String error, String content) {
                super.onFailure(error, content);
                // The toast shows the response body, and the screen stays open so the user can try
                // again.
                Toast.makeText(ActionInfoNewActivity.this, "保存失败:" + content, Toast.LENGTH_SHORT).show();
            }
        };
        LoadCacheResponsehandler handler = new LoadCacheResponsehandler(loadDatahandler);
        mRequstClient.postjson(this, mUri, se, handler);
    }

    /**
     * Returns the trimmed label text, or an empty string when it equals the trimmed placeholder
     * built from keyStrings[index]. The index must match the label, or another field's placeholder
     * would not be recognized and could be sent as this field's value.
     */
    private String fieldText(TextView tv, int index) {
        String text = tv.getText().toString().trim();
        String placeholder = getResStringOne(R.string.mc_coupon_set_no, keyStrings[index]);
        return placeholder != null && text.equals(placeholder.trim()) ? "" : text;
    }

    /**
     * Request code 256 is handled as a camera result and 257 as a gallery result with the picked
     * Uri; other codes are ignored. In both cases the listener shows the local file in iv_logo and
     * keeps the upload's returned datastr as the new logo value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 256:
                photoUtil.getCameraResult(requestCode, resultCode, data);
                photoUtil.setUpLoadImageListener(new PhotoObtainManger.UpLoadImageListener() {
                    @Override
                    public void upLoadImage(String portraitPath, int width, String datastr, String url) {
                        ImageLoad.getInstance(3, ImageLoad.Type.LIFO).loadImage(portraitPath, iv_logo);
                        shop_logo_url_new = datastr;
                    }
                });
                break;
            case 257:
                // A gallery pick that returns no data stops here, before any listener is
                // registered.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                photoUtil.getGalleryResult(uri);
                photoUtil.setUpLoadImageListener(new PhotoObtainManger.UpLoadImageListener() {
                    @Override
                    public void upLoadImage(String portraitPath, int width, String datastr, String url) {
                        ImageLoad.getInstance(3, ImageLoad.Type.LIFO).loadImage(portraitPath, iv_logo);
                        shop_logo_url_new = datastr;
                    }
                });
                break;
        }
    }

    /**
     * The extras carry phone, full name, address and short name, but not the sign or logo.
     * isLoading stays true after a good load, so discarding through exite also returns RESULT_OK
     * with the loaded or last saved values.
     */
    private void gotoFinish() {
        Intent intent = new Intent();
        if (isLoading) {
            intent.putExtra("shop_tel", shop_tel);
            intent.putExtra("shop_full_name", shop_full_name);
            intent.putExtra("shop_address", shop_address);
            intent.putExtra("shop_short_name", shop_short_name);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event opens the discard confirmation, and it is consumed. Held-key
        // repeats and all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            exite();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The confirmation is anchored to iv_logo. OK leaves through gotoFinish; cancel keeps the
     * screen open with its edits intact.
     */
    private void exite() {
        final PopViewNotice pvn = new PopViewNotice(this);
        pvn.setBtnCancelVisible(true);
        pvn.setTitle("重要提示");
        pvn.setSubTitle("确定要放弃编辑吗?");
        pvn.show(iv_logo);
        pvn.setOnOkClickListener(new PopViewNotice.OnOkClickListener() {
            @Override
            public void onOkClick() {
                gotoFinish();
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Opens a full-window popup with a title, a hint and an input pre-filled with edittext, with
     * the cursor at its end. OK trims the input and rejects an empty value for every type. It also
     * rejects fewer than 3 or more than 8 characters for nametype 0, and fewer than 2 or more than
     * 16 for nametype 1. A rejection toasts the hint and keeps the popup open; for example "ab"
     * under nametype 0 has length 2 and is refused.
     */
    private void popNormalInit(String titletext, String titletext1, final TextView view, final int nametype, String edittext) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View contentView = inflater.inflate(R.layout.normal_pop, null);
        // popNormal is replaced on each call, and the OK and cancel handlers dismiss whichever
        // popup the field holds at that moment.
        popNormal = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
        final TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        final TextView tv_title1 = (TextView) contentView.findViewById(R.id.tv_title1);
        final EditText et_normal = (EditText) contentView.findViewById(R.id.et_add_group);

        tv_title.setText(titletext);
        tv_title1.setText(titletext1);
        et_normal.setText(edittext);
        et_normal.setSelection(edittext.length());
        Button btnOK = (Button) contentView.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = et_normal.getText().toString().trim();
                // length counts UTF-16 units, so each common Chinese character counts as one
                // toward the limits.
                if (value == null || value.equals("") || (nametype == 0 && (value.length() < 3 || value.length() > 8)) || (nametype == 1 && (value.length() < 2 || value.length() > 16))) {
                    Toast.makeText(ActionInfoNewActivity.this, tv_title1.getText().toString(), Toast.LENGTH_LONG).show();
                } else {
                    if (nametype == 1) {
                        tv_name.setText(value);
                    }
                    // An accepted value only changes the label; nothing is sent until iv_ok
                    // triggers commitMemberInfo.
                    view.setText(value);
                    UIUtils.callSoftInput(et_normal);
                    popNormal.dismiss();
                }
            }
        });
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.callSoftInput(et_normal);
                popNormal.dismiss();
            }
        });
        popNormal.setOutsideTouchable(true);
        popNormal.setFocusable(true);
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        LinearLayout layout_main = (LinearLayout) findViewById(R.id.layout_main);
        // The popup is placed at the top of the window's visible display frame, so it starts below
        // the status bar.
        popNormal.showAtLocation(layout_main, Gravity.RIGHT | Gravity.TOP, 0, outRect.top);
        UIUtils.showSoftInput(et_normal);

    }

    /**
     * Sends the user to this app's system details page, where storage permission can be granted.
     * The dialog offers only a confirm button.
     */
    private void showFilePerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage("需要获取存储文件权限，以确保可以正常保存拍摄或选取的图片。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            }
        }).create().show();
    }
}
