package com.obmevia.zhanggui.ui.activity;

import android.view.View;

import com.obmevia.zhanggui.delegate.UserGroupSmartDetailDelegate;
import com.obmevia.zhanggui.mvp_frame.presenter.ActivityPresenter;
import com.obmevia.zhanggui.ui.R;

public class UserGroupSmartDetailActivity extends ActivityPresenter<UserGroupSmartDetailDelegate> implements View.OnClickListener{
    private String title = "";
    private String tag = "";
    private int number = 0;

    @Override
    protected void initData() {
        super.initData();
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
    }

    @Override
    protected void bindEvenListener() {
        viewDelegate.setOnClickListener(this, R.id.iv_back);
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

    private void loadMemberList() {
    }

    private void initNumber(int number1) {
        viewDelegate.setTvNum(getString(R.string.user_number, number1+""));
    }
}
