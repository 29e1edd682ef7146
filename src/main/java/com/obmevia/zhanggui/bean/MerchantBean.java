/*
 * Serializable merchant entry with a name, a rank string, a like count as an int and a like URI,
 * all set and read through plain accessors.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

public class MerchantBean implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	private String				name;
	private String				rank;
	/**
	 * Primitive int, so a new bean reports 0 likes until setLike is called.
	 */
	private int					like;
	private String				like_uri;
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getRank()
	{
		return rank;
	}
	
	public void setRank(String rank)
	{
		this.rank = rank;
	}
	
	public int getLike()
	{
		return like;
	}
	
	public void setLike(int like)
	{
		this.like = like;
	}
	
	public String getLike_uri()
	{
		return like_uri;
	}
	
	public void setLike_uri(String like_uri)
	{
		this.like_uri = like_uri;
	}
	
}
