/*
 * Adapts async-http callbacks to a LoadDatahandler. Start and finish pass straight through, and
 * failures become a pair of strings. Successes are decoded as UTF-8 and checked for a JSON ret
 * field. A ret of "0.0" or "1.0" forwards the body with the real status. Any other ret swaps in
 * errcode and errmsg, so the callback's first argument may be an HTTP status or a server error
 * code. A parse error inside onSuccess ends in onFailure with a generic pair.
 */
package com.obmevia.zhanggui.net;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obmevia.zhanggui.util.JsonUtil;

import org.apache.http.Header;

public class LoadCacheResponsehandler extends AsyncHttpResponseHandler {
    /**
     * Receives every forwarded event; set once in the constructor and never replaced.
     */
    private LoadDatahandler mHandler;

    public LoadCacheResponsehandler(LoadDatahandler mHandler) {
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

    /**
     * Three outcomes: a readable body is passed along with the error's message, an empty or null
     * body gives ("error", "unkonw1"), and a decoding exception gives ("error", "unkonw"). The
     * early returns keep each path to one callback.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String strError = "";
        try {
            if (responseBody != null && responseBody.length > 0) {
                strError = new String(responseBody, "UTF-8");
            } else {
                mHandler.onFailure("error", "unkonw1");
                return;
            }
        } catch (Exception e) {
            mHandler.onFailure("error", "unkonw");
            return;
        }
        // Reached only when the body decoded: the Throwable's message goes first and the body text
        // second.
        mHandler.onFailure(error.getMessage(), strError);
    }

    /**
     * Status 204 skips decoding. Other statuses are decoded and then branch on the code. A status
     * not listed in the switch produces no callback from this method.
     */
    @Override
    public void onSuccess(int status, Header[] headers, byte[] content) {
        try {
            int status_code = status;
            String strContent = "";
            String strHeader = "";
            String strRet = "";

            if (status_code == 204) {
                mHandler.onSuccess(status_code, strContent, strHeader);
            } else {
                // Decoding a null content array throws here, and the catch at the end reports the
                // generic failure.
                strContent = new String(content, "UTF-8");
                switch (status_code) {
                // 200, 201 and 202 fall through to one shared ret check.
                case 200:
                    // 200OK - Request successfully handled.
                case 201:
                    // 201 Created
                case 202:
                    // 202 Accepted

                    if (strContent != null && !strContent.equals("")) {
                        // 所有的数据都是按照json格式化返回的；按照json字段解释，
                        strRet = JsonUtil.getJsonValue(strContent, "ret")
                                .toString();
                    }
                    // 成功
                    if (strRet.equals("0.0") || strContent.equals("")) {
                        // ret is compared as text, so only a value that renders exactly as "0.0"
                        // or "1.0" counts as success. An empty body also lands here because its
                        // ret was never read and the empty-content test is true.
                        strHeader = "";
                        mHandler.onSuccess(status_code, strContent, strHeader);

                    }
                    else if (strRet.equals("1.0") || strContent.equals("")) {
                        strHeader = "";
                        mHandler.onSuccess(status_code, strContent, strHeader);
                    } else {
                        // For any other ret, errcode takes the status slot and errmsg the data
                        // slot. Callers tell the two apart only by value. If errcode is not
                        // integer text, such as "5.0", parseInt throws and onFailure follows.
                        mHandler.onSuccess(
                                Integer.parseInt(JsonUtil.getJsonValue(
                                        strContent,
                                        "errcode")
                                        .toString()),
                                JsonUtil.getJsonValue(strContent,
                                        "errmsg")
                                        .toString(), "");
                    }
                    break;
                // The body is forwarded with the value of the Next-Range header, or with an empty
                // header string when the server sent none. ret is read with no empty-body guard.
                case 206:
                    // /206Partial Content - Partial GET request successfully
                    // handled.
                    // １.首先从getheaders中获取到NexRange是否存在，如果存在，说明有数据了，如果没有则上传完毕

                    for (int i = 0; i < headers.length; i++) {
                        if (headers[i].getName().equals("Next-Range")) {
                            strHeader = headers[i].getValue();
                            // Jumping i to the length stops the loop at the first Next-Range
                            // header, so a later duplicate is ignored.
                            i = headers.length;
                        }
                    }

                    // ２.获取第一个标识，ret ==0.0表示成功
                    strRet = JsonUtil.getJsonValue(strContent, "ret")
                            .toString();
                    // Unlike the 200 branch, only "0.0" counts as success here; "1.0" takes the
                    // errcode path.
                    if (strRet.equals("0.0")) {

                        mHandler.onSuccess(status_code, strContent,
                                strHeader);
                    } else {

                        mHandler.onSuccess(
                                Integer.parseInt(JsonUtil.getJsonValue(
                                        strContent,
                                        "errcode")
                                        .toString()),
                                JsonUtil.getJsonValue(strContent,
                                        "errmsg")
                                        .toString(), "");

                    }
                    break;
                // A 403 is handled like 206 without the header: "0.0" forwards the body with
                // status 403, and anything else forwards errcode and errmsg.
                case 403:
                    /** 403 Forbidden - The request was a valid request,
                     * but the server is refusing to respond to it. */
                    strRet = JsonUtil.getJsonValue(strContent, "ret")
                            .toString();
                    if (strRet.equals("0.0")) {
                        strHeader = "";
                        mHandler.onSuccess(status_code, strContent,
                                strHeader);
                    } else {
                        mHandler.onSuccess(
                                Integer.parseInt(JsonUtil.getJsonValue(
                                        strContent,
                                        "errcode")
                                        .toString()),
                                JsonUtil.getJsonValue(strContent,
                                        "errmsg")
                                        .toString(), "");

                    }
                    break;
                // Other statuses, such as 304 or 404, are dropped with no callback.
                default:
                    break;
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and reported to the caller through onFailure.
            e.printStackTrace();
            mHandler.onFailure("error", "unkonw");
        }
    }
}
