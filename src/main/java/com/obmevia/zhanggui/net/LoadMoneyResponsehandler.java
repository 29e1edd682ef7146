/*
 * Forwards start and finish to a LoadDatahandler and reports failures using the errmsg field of
 * the error body. On success it forwards the decoded body only for status 200, with no ret check.
 */
package com.obmevia.zhanggui.net;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obmevia.zhanggui.util.JsonUtil;

import org.apache.http.Header;

public class LoadMoneyResponsehandler extends AsyncHttpResponseHandler {

    private LoadDatahandler mHandler;

    public LoadMoneyResponsehandler(LoadDatahandler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public void onStart() {
        super.onStart();
        mHandler.onStart();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        mHandler.onFinish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String strRet = "";
        try {
            // A null body throws here, and like a JSON error it is caught and reported as the
            // generic pair.
            if (responseBody.length > 0) {
                String strError = new String(responseBody, "UTF-8");
                strRet = JsonUtil.getJsonValue(strError, "errmsg").toString();
            }
        } catch (Exception e) {
            mHandler.onFailure("error", "unkonw");
            return;
        }
        // With an empty body strRet stays empty, so only the Throwable's message carries
        // information.
        mHandler.onFailure(error.getMessage(), strRet);
    }

    @Override
    public void onSuccess(int status, Header[] headers, byte[] content) {
        try {
            int status_code = status;
            String strContent = new String(content, "UTF-8");
            switch (status_code) {
            case 200:
                // 200OK - Request successfully handled.
                mHandler.onSuccess(status_code, strContent, "");
                break;
            // Any status other than 200, including 201 or 206, yields no callback.
            default:
                break;
            }
        } catch (Exception e) {
            // A decoding failure here is only printed; the caller gets no onFailure.
            e.printStackTrace();
        }
    }
}
