package com.obmevia.zhanggui.net;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obmevia.zhanggui.util.JsonUtil;

import org.apache.http.Header;

/**
 * Relays async-http callbacks to a LoadDatahandler. It skips the ret check for 200 to 202 and for
 * 206: those bodies are forwarded as-is with the real status, and 206 also carries the Next-Range
 * value. Only 403 still reads ret, swapping in errcode and errmsg when it is not "0.0". Decoding
 * or parsing errors in onSuccess end in onFailure with a generic pair.
 */
public class LoadNewCacheResponsehandlerNoRet extends AsyncHttpResponseHandler {
    private LoadDatahandler mHandler;

    public LoadNewCacheResponsehandlerNoRet(LoadDatahandler mHandler) {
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
        String strError = "";
        try {
            // A null or empty body leaves strError empty, so the detail string passed to the
            // caller is blank.
            if (responseBody != null && responseBody.length > 0) {
                strError = new String(responseBody, "UTF-8");
            }
        } catch (Exception e) {
            mHandler.onFailure("error", "unkonw");
        }
        mHandler.onFailure(error.getMessage(), strError);
    }

    @Override
    public void onSuccess(int status, Header[] headers, byte[] content) {
        try {
            int status_code = status;
            String strContent = "";
            String strHeader = "";

            // No decoding for 204; empty data and header strings go to the caller.
            if (status_code == 204) {
                mHandler.onSuccess(status_code, strContent, strHeader);
            } else {
                // A null content array throws here and is reported through the final catch.
                strContent = new String(content, "UTF-8");
                switch (status_code) {
                // 200, 201 and 202 share one branch that forwards the decoded body unchecked, with
                // an empty header.
                case 200:
                    // 200OK - Request successfully handled.
                case 201:
                    // 201 Created
                case 202:
                    // 202 Accepted
                    mHandler.onSuccess(status_code, strContent, strHeader);

                    break;
                case 206:
                    // /206Partial Content - Partial GET request successfully
                    // handled.
                    // １.首先从getheaders中获取到NexRange是否存在，如果存在，说明有数据了，如果没有则上传完毕

                    for (int i = 0; i < headers.length; i++) {
                        if (headers[i].getName().equals("Next-Range")) {
                            strHeader = headers[i].getValue();
                            // Setting i to the length stops the scan at the first Next-Range
                            // header.
                            i = headers.length;
                        }
                    }

                    // Sent whether or not the header was found; an absent Next-Range leaves the
                    // header empty.
                    mHandler.onSuccess(status_code, strContent, strHeader);

                    break;
                // ret is read only for 403 in this class; "0.0" forwards the body with 403 as the
                // status.
                case 403:
                    /** 403 Forbidden - The request was a valid request,
                     * but the server is refusing to respond to it. */
                    String strRet = JsonUtil.getJsonValue(strContent, "ret")
                            .toString();
                    if (strRet.equals("0.0")) {
                        mHandler.onSuccess(status_code, strContent, "");
                    } else {
                        // errcode replaces the status and errmsg replaces the body. A non-integer
                        // errcode throws into the catch, and onFailure follows.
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
                // Any other status ends here with no callback.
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
