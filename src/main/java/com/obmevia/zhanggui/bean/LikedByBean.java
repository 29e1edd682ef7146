/*
 * Serializable list of merchants who gave likes, plus a total count kept as a string.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LikedByBean implements Serializable
{
	
	private static final long			serialVersionUID	= 1L;
	/**
	 * Starts as an empty list, so getMerchantList does not return null until setMerchantList
	 * replaces it, possibly with null.
	 */
	private ArrayList<MerchantBean>	merchantList		= new ArrayList<MerchantBean>();
	private String						total_count;
	
	public String getTotalCount()
	{
		return total_count;
	}
	
	public void setTotalCount(String like_total)
	{
		this.total_count = like_total;
	}
	
	public ArrayList<MerchantBean> getMerchantList()
	{
		return merchantList;
	}
	
	public void setMerchantList(ArrayList<MerchantBean> merchantList)
	{
		this.merchantList = merchantList;
	}
	
}
