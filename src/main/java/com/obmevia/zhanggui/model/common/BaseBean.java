package com.obmevia.zhanggui.model.common;

/**
 * Model数据基类
 */
public abstract  class BaseBean {
	
}
