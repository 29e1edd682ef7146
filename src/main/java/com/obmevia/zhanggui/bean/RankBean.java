/*
 * Serializable ranking row holding a name, a liked flag, a like count and a core count as strings,
 * an int rank and a like URI.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

public class RankBean implements Serializable
{

	private static final long	serialVersionUID	= 1L;
	
	/**
	 * The primitive fields liked and rank start as false and 0 on a new bean; getLiked returns the
	 * flag under a get prefix rather than is.
	 */
	private boolean				liked;
	private String				name;
	private String				like_number;
	private String				core_number;
	private int					rank;
	private String				like_uri;
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public boolean getLiked()
	{
		return liked;
	}
	
	public void setLiked(boolean liked)
	{
		this.liked = liked;
	}
	
	public String getLikeNumber()
	{
		return like_number;
	}
	
	public void setLikeNumber(String likeNumber)
	{
		this.like_number = likeNumber;
	}
	
	public int getRank()
	{
		return rank;
	}
	
	public void setRank(int rank)
	{
		this.rank = rank;
	}
	
	public String getCoreNumber()
	{
		return core_number;
	}
	
	public void setCoreNumber(String coreNumber)
	{
		this.core_number = coreNumber;
	}
	
	public String getLikeUri()
	{
		return like_uri;
	}
	
	public void setLikeUri(String likeUri)
	{
		this.like_uri = likeUri;
	}
	
}
