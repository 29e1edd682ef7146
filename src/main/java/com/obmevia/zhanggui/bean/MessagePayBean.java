/*
 * Serializable payment-message record: a merchant id, an order time as a long, member-detail and
 * avatar strings, a payment type, an order id, a description and a title. Values are stored and
 * returned without conversion, so the unit of time is whatever the caller set.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

public class MessagePayBean implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * 商家id
	 */
	private int					mid;
	/**
	 * 下单时间
	 */
	private long				time;
	/**
	 * 用户信息URI
	 */
	private String				memberDetailURL;
	private String				title;
	/**
	 * 头像信息
	 */
	private String				avatar;
	/**
	 * 付费类型
	 */
	private String				type;
	/**
	 * 订单号
	 */
	private String				orderId;
	/**
	 * 订单描述
	 */
	private String				desc;
	
	/**
	 * mid is a primitive int, so it reads 0 until set, and a caller cannot tell an unset id from
	 * an id of 0.
	 */
	public int getMid()
	{
		return mid;
	}
	
	public void setMid(int mid)
	{
		this.mid = mid;
	}
	
	public long getTime()
	{
		return time;
	}
	
	public void setTime(long time)
	{
		this.time = time;
	}
	
	public String getMemberDetailURL()
	{
		return memberDetailURL;
	}
	
	public void setMemberDetailURL(String memberDetailURL)
	{
		this.memberDetailURL = memberDetailURL;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getAvatar()
	{
		return avatar;
	}
	
	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	public String getDesc()
	{
		return desc;
	}
	
	public void setDesc(String desc)
	{
		this.desc = desc;
	}
	
	public String getOrderId()
	{
		return orderId;
	}
	
	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}
	
	
}
