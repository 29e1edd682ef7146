/*
 * Fetches a group's member list asynchronously; the listener receives the parsed bean or an error
 * message.
 */
package com.obmevia.zhanggui.model.user;

import com.obmevia.zhanggui.model.common.OnNetRequestListener;

public interface UserAutoGroupDelModel {
	
	/***
	 * 	分组成员列表
	 */
	public void netLoadMemberList(String merchantId, String accountId, String deviceId,String groupId, OnNetRequestListener<UserAutoGroupDelBean> listener);
	
}
