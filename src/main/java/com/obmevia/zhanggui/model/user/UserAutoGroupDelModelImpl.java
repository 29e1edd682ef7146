/*
 * Requests a group's member list by HTTP GET. The merchant, account and group ids go into the
 * path, and the merchant, account and device ids go into the headers. The response body is parsed
 * by UserAutoGroupDelPaser, and the resulting bean or an error message is passed to the caller's
 * listener.
 */
package com.obmevia.zhanggui.model.user;

import com.obmevia.zhanggui.model.common.BaseModelImpl;
import com.obmevia.zhanggui.model.common.OnNetRequestListener;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;

public class UserAutoGroupDelModelImpl extends BaseModelImpl implements
		UserAutoGroupDelModel {

	@Override
	public void netLoadMemberList(String merchantId, String accountId,
			String deviceId,String group_id, final OnNetRequestListener<UserAutoGroupDelBean> listener) {
		String uri = String.format("http://m.shop-api.example:7023/sbe4m/merchant/%s/account/%s/page/auto-group/%s", merchantId,accountId,group_id);
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setHeader(merchantId, accountId, deviceId);
		LoadDatahandler handler = new LoadDatahandler() {

			@Override
			public void onSuccess(int arg0, String arg1, String arg2) {
					try {
						UserAutoGroupDelPaser ss = new UserAutoGroupDelPaser();
						UserAutoGroupDelBean bean = ss.paserObjectData(arg1);
						listener.onSuccess(bean);
					} catch (Exception e) {
						// Any failure while parsing ends here, including a data field that is not
						// a JSON object.
						listener.onFailure(e.getMessage());
					}
			}


			@Override
			public void onFailure(String arg0,String arg1) {
				super.onFailure(arg0,arg1);
				// Prefers the second message and falls back to the first when the second is null
				// or empty, e.g. ("timeout", "") reports "timeout".
				listener.onFailure(arg1 == null || arg1.isEmpty() ? arg0 : arg1);
			}
		};

		LoadNewCacheResponsehandler cacheHandler = new LoadNewCacheResponsehandler(handler);
		mRequstClient.get(uri, cacheHandler);
	}
}
