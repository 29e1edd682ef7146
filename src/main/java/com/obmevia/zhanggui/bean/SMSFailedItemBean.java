/*
 * Serializable group of failed SMS recipients sharing one reason string; the constructor creates
 * the recipient list empty, while reason stays null until setReason is called.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SMSFailedItemBean implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	private ArrayList<SMSSendLogBean>	failedItemList;
	private String						reason;

	public SMSFailedItemBean()
	{
		super();
		this.failedItemList = new ArrayList<SMSSendLogBean>();
	}
	
	public ArrayList<SMSSendLogBean> getFailedItemList()
	{
		return failedItemList;
	}
	
	public void setFailedItemList(ArrayList<SMSSendLogBean> failedItemList)
	{
		this.failedItemList = failedItemList;
	}
	
	public String getReason()
	{
		return reason;
	}
	
	public void setReason(String reason)
	{
		this.reason = reason;
	}
	
	
}
