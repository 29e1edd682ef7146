/*
 * Registers this activity as the click listener for the delegate's back button (R.id.iv_back);
 * tapping it closes the screen with finish().
 */
package com.obmevia.zhanggui.ui.activity;

import android.view.View;

import com.obmevia.zhanggui.delegate.UserGroupSmartDetailDelegate;
import com.obmevia.zhanggui.mvp_frame.presenter.ActivityPresenter;
import com.obmevia.zhanggui.ui.R;

public class BaseActivity extends ActivityPresenter<UserGroupSmartDetailDelegate> implements View.OnClickListener{
    @Override
    protected Class<UserGroupSmartDetailDelegate> getDelegateClass() {
        return null;
    }

    @Override
    protected void bindCommonListener() {
        viewDelegate.setOnClickListener(this, R.id.iv_back);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has a case, so clicks on any other view do nothing.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
