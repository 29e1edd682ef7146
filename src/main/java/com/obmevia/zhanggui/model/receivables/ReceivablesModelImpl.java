/*
 * Loads the payee message list for the signed-in merchant account and turns the JSON reply into
 * MessagePayBean objects for the listener. The URL comes from BaseModelImpl.getBaseUrl, the
 * request runs through RequstClient.get, and the LoadDatahandler answers by calling onSuccess with
 * the full list or onFailure with a message.
 */
package com.obmevia.zhanggui.model.receivables;

import android.content.Context;

import com.obmevia.zhanggui.model.common.BaseModelImpl;
import com.obmevia.zhanggui.model.common.OnNetRequestListener;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceivablesModelImpl extends BaseModelImpl implements ReceivablesModel{


    @Override
    public void netLoadReceivablesList(Context context, final OnNetRequestListener<List<MessagePayBean>> requestListener) {

        RequstClient mRequstClient = new RequstClient();
        String baseUrl =getBaseUrl(mRequstClient,context);
        // For sid 12 and aid 34 this yields
        // .../sbe4m/merchant/12/account/34/page/message-center/payee.
        String url = baseUrl+ "page/message-center/payee";
        mRequstClient.setMemberAuth(50, context);
        LoadDatahandler loadDatahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(int statusCode, String content, String message) {
                List<MessagePayBean> list = new ArrayList<>();
                try {
                    // Expects {"data":{"payments":[...]}}; a missing key or a wrong type throws,
                    // and the catch below reports it.
                    JSONObject object = new JSONObject(content);
                    JSONObject json = (JSONObject) object.get("data");
                    JSONArray array = json.getJSONArray("payments");
                    for(int i= 0; i<array.length(); i++){
                        JSONObject member = array.getJSONObject(i);
                        MessagePayBean member1 = new MessagePayBean();
                        // Every key but orderId is required; one entry lacking any of them fails
                        // the whole list, so no partial result is delivered.
                        member1.setAvatar(member.getString("avatar"));
                        member1.setDesc(member.getString("desc"));
                        member1.setMemberDetailURL(member.getString("memberDetailURL"));
                        member1.setMid(member.getInt("mid"));
                        member1.setTitle(member.getString("title"));
                        member1.setType(member.getString("type"));
                        member1.setTime(member.getLong("time"));
                        if(member.has("orderId")){
                            member1.setOrderId(member.getString("orderId"));
                        }
                        list.add(member1);
                    }
                    // Inside the try, so an exception thrown by the listener's onSuccess is also
                    // caught and reported through onFailure.
                    requestListener.onSuccess(list);
                }catch (Exception e){
                    requestListener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String content, String message) {
                super.onFailure(content, message);
                // Prefers message, and uses content when message is null or empty.
                requestListener.onFailure(message == null || message.isEmpty() ? content : message);
            }

        };
        mRequstClient.get(url,new LoadNewCacheResponsehandler(loadDatahandler));
    }
}
