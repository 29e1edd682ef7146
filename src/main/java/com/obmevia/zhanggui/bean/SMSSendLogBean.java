/*
 * Serializable single SMS recipient, an int member id and a phone number string, used as list
 * items by SMSSucceededBean and SMSFailedItemBean.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

public class SMSSendLogBean implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	private int					member_id;
	private String				phone_number;
	
	public int getMember_id()
	{
		return member_id;
	}
	
	public void setMember_id(int member_id)
	{
		this.member_id = member_id;
	}
	
	public String getPhone_number()
	{
		return phone_number;
	}
	
	public void setPhone_number(String phone_number)
	{
		this.phone_number = phone_number;
	}
	
}
