/*
 * Serializable wrapper around the list of recipients that received an SMS; the constructor creates
 * the list empty, so getSucceededList returns a list until setSucceededList replaces it.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SMSSucceededBean implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	private ArrayList<SMSSendLogBean>		succeededList;
	
	public SMSSucceededBean()
	{
		super();
		this.succeededList = new ArrayList<SMSSendLogBean>();
	}
	
	public ArrayList<SMSSendLogBean> getSucceededList()
	{
		return succeededList;
	}
	
	public void setSucceededList(ArrayList<SMSSendLogBean> succeededList)
	{
		this.succeededList = succeededList;
	}
	
	
}
