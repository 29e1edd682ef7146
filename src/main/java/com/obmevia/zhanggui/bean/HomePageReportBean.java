/*
 * Serializable holder for a home-page report made of two pairs of strings: coupon-usage statistics
 * with their summary, and new-member statistics with their summary.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

public class HomePageReportBean implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	private String				coupon_statistics; 	//堂食优惠券使用情况
	private String				coupon_summary; 	//优惠券使用情况总结
	private String				new_fans_statistics;//新增会员情况
	private String				new_fans_summary; 	//新增会员情况总结
	
	/**
	 * The accessors use camel-case names while the fields keep snake_case names;
	 * setNewFansStatistics, for example, writes new_fans_statistics, and Java serialization
	 * records the snake_case field names.
	 */
	public void setNewFansStatistics(String newFansStatistics)
	{
		this.new_fans_statistics = newFansStatistics;
	}
	
	public String getNewFansStatistics()
	{
		return new_fans_statistics;
	}
	
	public void setCouponStatistics(String couponStatistics)
	{
		this.coupon_statistics = couponStatistics;
	}
	
	public String getCouponStatistics()
	{
		return coupon_statistics;
	}
	
	public void setNewFansSummary(String newFansSummary)
	{
		this.new_fans_summary = newFansSummary;
	}
	
	public String getNewFansSummary()
	{
		return new_fans_summary;
	}
	
	public void setCouponSummary(String couponSummary)
	{
		this.coupon_summary = couponSummary;
	}
	
	public String getCouponSummary()
	{
		return coupon_summary;
	}
}
