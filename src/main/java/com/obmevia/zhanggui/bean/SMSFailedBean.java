/*
 * Serializable wrapper around a list of SMSFailedItemBean groups, created empty in the constructor
 * so getFialedList returns a list until setFialedList replaces it.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SMSFailedBean implements Serializable
{
	private static final long		serialVersionUID	= 1L;
	
	private ArrayList<SMSFailedItemBean>	fialedList;
	
	public SMSFailedBean()
	{
		super();
		this.fialedList = new ArrayList<SMSFailedItemBean>();
	}
	
	public ArrayList<SMSFailedItemBean> getFialedList()
	{
		return fialedList;
	}
	
	public void setFialedList(ArrayList<SMSFailedItemBean> fialedList)
	{
		this.fialedList = fialedList;
	}
	
}
