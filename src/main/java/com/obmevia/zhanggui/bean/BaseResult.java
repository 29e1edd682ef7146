/*
 * Generic result holder pairing an error message, errcode and ret with a payload of type T.
 */
package com.obmevia.zhanggui.bean;

public class BaseResult<T> {
	public String errmsg;
	public int errcode, ret;
	public T data;
}
