/*
 * Callback contract; ReceivablesModelImpl calls only onSuccess and onFailure, never onStart or
 * onFinish.
 */
package com.obmevia.zhanggui.model.common;

/**
 * 统一的网络请求回调接口
 */
public interface OnNetRequestListener<T> {

    public void onStart();

    public void onSuccess(T object);

    public void onFailure(String message);

    public void onFinish();
}
