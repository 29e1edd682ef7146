/*
 * Abstract JSON-to-model parser; the <T> declared on paserObjectData is separate from the class T
 * and is chosen at each call.
 */
package com.obmevia.zhanggui.model.common;

import java.text.ParseException;
import java.util.ArrayList;

public abstract class BaseParser<T extends BaseBean> {

	/**
	 * 解析返回字符串为需要的数据模型
	 */
	public abstract <T extends BaseBean> T paserObjectData(String json) throws ParseException;

	public abstract ArrayList<T> paserData(String json) throws ParseException;

}
