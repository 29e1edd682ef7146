/*
 * Generic wrapper whose single data field holds the decoded payload.
 */
package com.obmevia.zhanggui.model.common;

/**
 * 接收数据解析的最外层的标签
 */
public class BaseResult<T> {
    public T data;
}
