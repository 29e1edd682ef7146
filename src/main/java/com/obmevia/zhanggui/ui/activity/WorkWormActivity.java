package com.obmevia.zhanggui.ui.activity;

import android.util.Log;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.delegate.WorkWormDelegate;
import com.obmevia.zhanggui.model.common.OnNetRequestListener;
import com.obmevia.zhanggui.model.worm.WorkWorm;
import com.obmevia.zhanggui.model.worm.WorkWormModel;
import com.obmevia.zhanggui.model.worm.WorkWormModelImple;
import com.obmevia.zhanggui.mvp_frame.presenter.ActivityPresenter;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.R;

/**
 * Shows a web page whose address comes from a model request. initData creates the model, starts
 * the request and records a page-view analytics event. On success, RequstClient.getWormUrl turns
 * the returned WorkWorm into a URL, which the delegate's setWeb loads. resume and pause report
 * session timing to MobclickAgent, and the back button closes the screen.
 */
public class WorkWormActivity extends ActivityPresenter<WorkWormDelegate> implements View.OnClickListener {

    private WorkWormModel workWormModel;

    @Override
    protected Class<WorkWormDelegate> getDelegateClass() {
        return WorkWormDelegate.class;
    }

    @Override
    protected void initData() {
        // The model must exist before getWorkWormData runs, because that method calls it
        // immediately.
        workWormModel = new WorkWormModelImple();
        getWorkWormData();
        // Records one analytics event under this fixed id each time the screen's data is
        // initialised.
        MobclickAgent.onEvent(WorkWormActivity.this, "view_gongzuochong_page");
    }

    @Override
    protected void bindEvenListener() {
        viewDelegate.setOnClickListener(this,R.id.iv_back);
    }

    @Override
    protected void resume() {
        // onResume here and onPause in pause must be called in pairs for the analytics library to
        // time the page session.
        MobclickAgent.onResume(WorkWormActivity.this);
    }

    @Override
    protected void pause() {
        MobclickAgent.onPause(WorkWormActivity.this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /** 获取数据 */
    private void getWorkWormData() {
        // The application context, not the activity, is handed to the model for the request.
        workWormModel.netWorkWorm(getApplicationContext(), new OnNetRequestListener<WorkWorm>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(WorkWorm workWorm) {
                // An answer that comes after the screen is gone has no view to load it in.
                if (viewDelegate == null)
                    return;
                RequstClient requstClient = new RequstClient();
                String url = requstClient.getWormUrl(workWorm);
                // The built URL is written to the debug log before the page is loaded.
                Log.d("WorkWormActivity", "url ... =" + url);
                viewDelegate.setWeb(url);
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }
}
