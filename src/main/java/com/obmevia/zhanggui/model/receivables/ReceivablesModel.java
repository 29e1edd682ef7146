package com.obmevia.zhanggui.model.receivables;

import android.content.Context;

import com.obmevia.zhanggui.model.common.OnNetRequestListener;

import java.util.List;

/**
 * 类描述：收款业务Model接口
 */
public interface ReceivablesModel {
	
	/**
	 * 获取收款数据
	 */
	void netLoadReceivablesList(Context context, OnNetRequestListener<List<MessagePayBean>> requestListener);
}
