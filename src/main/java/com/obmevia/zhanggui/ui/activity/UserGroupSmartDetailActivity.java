/*
 * Shows the members of one smart user group and their total count. initData reads the title, tag
 * and number extras from the launching intent. initView uses them to set the title bar, hides the
 * first image, shows the count label and starts the first load. loadMemberList asks the model for
 * the group named by the tag; its success callback sets the count and installs a fresh adapter.
 * Pull-to-refresh repeats the same load, so initView relies on initData having filled title and
 * tag beforehand.
 */
package com.obmevia.zhanggui.ui.activity;

import android.view.View;
import android.widget.Toast;

import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.delegate.UserGroupSmartDetailDelegate;
import com.obmevia.zhanggui.delegate.XListViewListenerCallBack;
import com.obmevia.zhanggui.model.common.OnNetRequestListener;
import com.obmevia.zhanggui.model.user.UserAutoGroupDelBean;
import com.obmevia.zhanggui.model.user.UserAutoGroupDelModelImpl;
import com.obmevia.zhanggui.mvp_frame.presenter.ActivityPresenter;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.ui.adapter.UserAdapter;
import com.obmevia.zhanggui.util.DeviceUuidFactory;

public class UserGroupSmartDetailActivity extends ActivityPresenter<UserGroupSmartDetailDelegate> implements View.OnClickListener{
    /**
     * These defaults stay in place when the intent carries no extras bundle.
     */
    private String title = "";
    private String tag = "";
    private int number = 0;

    @Override
    protected void initData() {
        super.initData();
        // If a bundle exists but lacks a key, getStringExtra returns null and getIntExtra falls
        // back to 0.
        if(getIntent().getExtras() != null){
            title = getIntent().getStringExtra("title");
            tag = getIntent().getStringExtra("tag");
            number = getIntent().getIntExtra("number", 0);
        }
    }

    @Override
    protected void initView() {
        viewDelegate.setTitle(title);
        viewDelegate.setImage1Visible(View.GONE);
        viewDelegate.setTvNumVisible(View.VISIBLE);
        loadMemberList();
    }

    @Override
    protected void bindEvenListener() {
        viewDelegate.setOnClickListener(this, R.id.iv_back);
        // The model serves the whole group at once: a refresh loads it again, there is no next page.
        viewDelegate.setXListViewListenerCallBack(new XListViewListenerCallBack() {
            @Override
            public void loadMore() {
            }

            @Override
            public void refresh() {
                loadMemberList();
            }
        });
    }

    @Override
    protected Class<UserGroupSmartDetailDelegate> getDelegateClass() {
        return UserGroupSmartDetailDelegate.class;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /** The smart group's members through UserAutoGroupDelModelImpl, the tag naming the group. */
    private void loadMemberList() {
        // The progress indicator is hidden again in both onSuccess and onFailure.
        viewDelegate.showProgress();
        AccountPreferences preferences = AccountPreferences.getInstance();
        // If the preferences singleton has not been created yet, one is built on this activity's
        // context so sid and aid can still be read.
        if (preferences == null) {
            preferences = new AccountPreferences(this);
        }
        // The device UUID is sent with the request alongside the account's sid and aid.
        String deviceId = new DeviceUuidFactory(this).getDeviceUuid().toString();
        new UserAutoGroupDelModelImpl().netLoadMemberList(preferences.getSid(), preferences.getAid(), deviceId, tag,
                new OnNetRequestListener<UserAutoGroupDelBean>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(UserAutoGroupDelBean bean) {
                        // An answer that comes after the screen is gone has no views to fill.
                        if (viewDelegate == null)
                            return;
                        viewDelegate.hideProgress();
                        // The label shows the server's total_count, not the number extra from the
                        // intent.
                        initNumber(bean.getTotal_count());
                        // Each load builds a new UserAdapter from the returned members, replacing
                        // whatever the list showed before.
                        viewDelegate.setListAdapter(new UserAdapter(UserGroupSmartDetailActivity.this, bean.getMembers(), 0));
                    }

                    @Override
                    public void onFailure(String message) {
                        if (viewDelegate == null)
                            return;
                        viewDelegate.hideProgress();
                        // The model's failure text is shown to the user as-is and the current list
                        // stays unchanged.
                        Toast.makeText(UserGroupSmartDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    private void initNumber(int number1) {
        // The count is passed to the user_number string resource as text; for example a total of
        // 12 becomes the format argument "12".
        viewDelegate.setTvNum(getString(R.string.user_number, number1+""));
    }
}
