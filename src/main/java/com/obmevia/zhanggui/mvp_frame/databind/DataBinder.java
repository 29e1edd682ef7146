/*
 * Implementations copy a model D onto a view delegate T; both presenter bases call viewBindModel.
 */
package com.obmevia.zhanggui.mvp_frame.databind;

import com.obmevia.zhanggui.mvp_frame.model.IModel;
import com.obmevia.zhanggui.mvp_frame.view.IDelegate;

/**
 * 该接口相当于适配器  用于子类将model的数据更新到View上
 */
public interface DataBinder<T extends IDelegate,D extends IModel>{

    void viewBindModel(T t,D d);

}
