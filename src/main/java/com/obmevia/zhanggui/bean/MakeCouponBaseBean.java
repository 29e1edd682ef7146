/*
 * Serializable pair of shop strings, a short name and a telephone number, stored and returned
 * unchanged by plain accessors with no checks on format or null.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

public class MakeCouponBaseBean implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	private String				shop_short_name;
	private String				shop_tel;
	
	public String getShop_short_name()
	{
		return shop_short_name;
	}
	
	public void setShop_short_name(String shop_short_name)
	{
		this.shop_short_name = shop_short_name;
	}
	
	public String getShop_tel()
	{
		return shop_tel;
	}
	
	public void setShop_tel(String shop_tel)
	{
		this.shop_tel = shop_tel;
	}
	
}
