/*
 * Serializable coupon record with an id, a name and a number kept as strings and a price kept as a
 * double.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

public class MakeCouponBean implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	private String				id;
	private String				name;
	private String				number;
	/**
	 * Price is a primitive double, so a new bean reads 0.0 until setPrice is called.
	 */
	private double				price;
	
	public String getNumber()
	{
		return number;
	}
	
	public void setNumber(String number)
	{
		this.number = number;
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public double getPrice()
	{
		return price;
	}
	
	public void setPrice(double price)
	{
		this.price = price;
	}
	
}
