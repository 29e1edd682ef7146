/*
 * Serializable holder for a home-page ranking card: a title, a rank and a count each paired with a
 * prompt string, a like count with its prompt, and two URIs for the like details and the full
 * ranking list. All nine fields are strings set and read through plain accessors, so values such
 * as the rank or the counts stay as text and are never parsed here.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

public class HomePageRankingBean implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	private String				title;				//标题
	private String				rank;				//排名
	private String				rank_prompt;		//排名提示
	private String				number;				//次数
	private String				number_prompt;		//次数提示
	private String				like_number;		//点赞数
	private String				like_prompt;		//点赞提示
	private String				liked_by_uri;		//点赞详情uri
	private String				ranking_list_uri;	//排行榜URI
	
	public void setLiked_by_uri(String liked_by_uri)
	{
		this.liked_by_uri = liked_by_uri;
	}
	
	public String getLiked_by_uri()
	{
		return liked_by_uri;
	}
	
	public void setLike_number(String like_number)
	{
		this.like_number = like_number;
	}
	
	public String getLike_number()
	{
		return like_number;
	}
	
	public void setNumber(String number)
	{
		this.number = number;
	}
	
	public String getNumber()
	{
		return number;
	}
	
	public void setRank(String rank)
	{
		this.rank = rank;
	}
	
	public String getRank()
	{
		return rank;
	}
	
	public void setLike_prompt(String like_prompt)
	{
		this.like_prompt = like_prompt;
	}
	
	public String getLike_prompt()
	{
		return like_prompt;
	}
	
	public void setRanking_list_uri(String ranking_list_uri)
	{
		this.ranking_list_uri = ranking_list_uri;
	}
	
	public String getRanking_list_uri()
	{
		return ranking_list_uri;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * Returns the value stored by setTitle; callers must use this exact name, geTtitle, because
	 * the class has no getTitle method.
	 */
	public String geTtitle()
	{
		return title;
	}
	
	public void setRank_prompt(String rank_prompt)
	{
		this.rank_prompt = rank_prompt;
	}
	
	public String getRank_prompt()
	{
		return rank_prompt;
	}
	
	public void setNumber_prompt(String number_prompt)
	{
		this.number_prompt = number_prompt;
	}
	
	public String getNumber_prompt()
	{
		return number_prompt;
	}
}
