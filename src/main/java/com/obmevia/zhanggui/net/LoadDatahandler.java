/*
 * Callback base class whose every method is empty, so subclasses override only the events they
 * handle.
 */
package com.obmevia.zhanggui.net;

public class LoadDatahandler {

    public void onStart() {

    }

    public void onLoadCaches(String strData) {

    }

    public void onSuccess(int num, String strData, String strName) {

    }

    public void onFailure(String error, String strError) {

    }

    public void onFinish() {

    }

}
