package com.obmevia.zhanggui.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.model.common.ApiConstant;
import com.obmevia.zhanggui.model.worm.WorkWorm;
import com.obmevia.zhanggui.util.DeviceUuidFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One instance per request: set the headers first (an auth setter or setHeader), then call one
 * verb. All instances share one AsyncHttpClient; the headers belong to the instance.
 */
public class RequstClient {
    private static final String[] URL_NEW = {ApiConstant.SHOPKEEPER};
    private static final String[] URL_MONEY = {"http://m.shop-service.example:7023"};
    private static final String JSON = "application/json";
    /**
     * Each request runs in a context of its own: httpclient keeps a request's target host and
     * connection in its context, so one context shared by requests running at once mixes them up.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    private final ArrayList<Header> headers = new ArrayList<Header>();

    /** Base of the merchant API, no trailing slash: callers append "/sbe4m/...". */
    public String getUrlNew(int index) {
        return URL_NEW[index];
    }

    /** Base of the money (task and points) server, no trailing slash. */
    public String getMoneyUrl(int index) {
        return URL_MONEY[index];
    }

    /** The login request carries only the device id. */
    public void setLoginAsyncHttpClient(Context context) {
        headers.clear();
        headers.add(new BasicHeader("X-Device-Id", deviceId(context)));
    }

    /** Shop id, account id and device id as stored at login. */
    public void setNormalAuth(Context context) {
        AccountPreferences ap = AccountPreferences.getInstance(context);
        setHeader(ap.getSid(), ap.getAid(), deviceId(context));
    }

    /** Normal auth plus the size of the first page: "Range: items=0-(size-1)". */
    public void setMemberAuth(int size, Context context) {
        setNormalAuth(context);
        headers.add(new BasicHeader("Range", "items=0-" + (size - 1)));
    }

    /** Normal auth plus the address the ad request is made for, without its query. */
    public void setAdNormalAuth(Context context, String url) {
        setNormalAuth(context);
        headers.add(new BasicHeader("X-Auth-Path", url));
    }

    public void setHeader(String merchantId, String accountId, String deviceId) {
        headers.clear();
        headers.add(new BasicHeader("X-Merchant-Id", merchantId));
        headers.add(new BasicHeader("X-Account-Id", accountId));
        headers.add(new BasicHeader("X-Device-Id", deviceId));
    }

    public void get(String url, AsyncHttpResponseHandler handler) {
        client.get(null, url, headers(), null, handler);
    }

    public void post(String url, AsyncHttpResponseHandler handler) {
        client.post(null, url, headers(), (HttpEntity) null, null, handler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(null, url, headers(), params, null, handler);
    }

    public void postjson(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler handler) {
        client.post(context, url, headers(), entity, JSON, handler);
    }

    public void patchjson(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler handler) {
        client.patch(context, url, headers(), entity, JSON, handler);
    }

    public void put(String url, AsyncHttpResponseHandler handler) {
        client.put(null, url, headers(), null, null, handler);
    }

    public void delete(String url, AsyncHttpResponseHandler handler) {
        client.delete(null, url, headers(), handler);
    }

    /** The WorkWorm web page, given the signed fields the server handed out. */
    public String getWormUrl(WorkWorm worm) {
        return getUrlNew(0) + "/worm?zmuid=" + encode(worm.zmuid) + "&phone=" + encode(worm.phone)
                + "&nick=" + encode(worm.nick) + "&timestamp=" + worm.timestamp
                + "&secret=" + encode(worm.secret);
    }

    private Header[] headers() {
        return headers.toArray(new Header[headers.size()]);
    }

    private static String deviceId(Context context) {
        return new DeviceUuidFactory(context).getDeviceUuid().toString();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
