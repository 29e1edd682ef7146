/*
 * Holds four strings for one home-page event entry, a uri, a value, a title and a cover, each
 * stored and returned unchanged through its own setter and getter with no checks.
 */
package com.obmevia.zhanggui.bean;

public class HomePageEventBean
{
	private static final long	serialVersionUID	= 1L;
	
	private String				uri;
	private String				value;
	private String				title;
	private String				cover;
	
	public void setUri(String uri)
	{
		this.uri = uri;
	}
	
	public String getUri()
	{
		return uri;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setCover(String cover)
	{
		this.cover = cover;
	}
	
	public String getCover()
	{
		return cover;
	}
	
}
