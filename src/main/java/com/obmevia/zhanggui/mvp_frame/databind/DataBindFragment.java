/*
 * Fragment counterpart of DataBindActivity: it obtains the binder in onViewCreated and uses it to
 * push model updates onto the view delegate.
 */
package com.obmevia.zhanggui.mvp_frame.databind;

import android.os.Bundle;
import android.view.View;

import com.obmevia.zhanggui.mvp_frame.model.IModel;
import com.obmevia.zhanggui.mvp_frame.presenter.FragmentPresenter;
import com.obmevia.zhanggui.mvp_frame.view.IDelegate;

public abstract class DataBindFragment<T extends IDelegate> extends FragmentPresenter<T> {

    /**
     * 将该方法覆盖实现，返回子类自己的 DataBinder 绑定实例
     */
    public abstract DataBinder getDataBinder();

    protected DataBinder binder;

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set only once the view exists; before onViewCreated, notifyModelChanged silently skips
        // the update.
        binder = getDataBinder();
    }

    /**
     * 当Model数据更新时  触发该方法更新绑定的View上数据
     */
    public <D extends IModel> void notifyModelChanged(D model){
        if (binder != null) {
            // viewDelegate comes from FragmentPresenter, and the raw binder call leaves type
            // mismatches to runtime.
            binder.viewBindModel(viewDelegate,model);
        }
    }

}
