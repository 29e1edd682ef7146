/*
 * Activity presenter that pushes model updates to its view delegate through a DataBinder supplied
 * by the subclass.
 */
package com.obmevia.zhanggui.mvp_frame.databind;

import android.os.Bundle;

import com.obmevia.zhanggui.mvp_frame.model.IModel;
import com.obmevia.zhanggui.mvp_frame.presenter.ActivityPresenter;
import com.obmevia.zhanggui.mvp_frame.view.IDelegate;

public abstract class DataBindActivity<T extends IDelegate> extends ActivityPresenter<T>  {

    /**
     * 将该方法覆盖实现，返回子类自己的 DataBinder 绑定实例
     */
    public abstract DataBinder getDataBinder();

    protected DataBinder binder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched only after super.onCreate, so any earlier notifyModelChanged call finds binder
        // null and does nothing.
        binder = getDataBinder();
    }

    /**
     * 当Model数据更新时  触发该方法更新绑定的View上数据
     */
    public <D extends IModel> void notifyModelChanged(D model){
        if (binder != null) {
            // The binder is raw, so a delegate or model of the wrong type fails only at runtime,
            // inside the binder.
            binder.viewBindModel(viewDelegate,model);
        }
    }

}
