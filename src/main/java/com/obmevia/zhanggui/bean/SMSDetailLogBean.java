/*
 * Serializable detail record of one SMS send, carrying the same shop, account, time, count,
 * channel, content, coupon and phone fields as SMSLogBean plus a resend id and a resend time. It
 * also nests the per-recipient outcome: failed holds groups of failed recipients with a reason for
 * each group, and succeeded holds the recipients that got the message. The constructor creates
 * empty coupon, failed and succeeded objects, so a fresh instance can be filled through the
 * getters without first creating the children.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

public class SMSDetailLogBean implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	/*
	 * 商户id
	 */
	private int					shop_id;
	/*
	 * 发送公告id
	 */
	private String				id;
	/*
	 * 补发id
	 */
	private String				resend_id;
	/*
	 * 管理员账号
	 */
	private String				account;
	/*
	 * 发送时间
	 */
	private long				added_at;
	/*
	 * 补发时间
	 */
	private long				resend_at;
	/*
	 * 主题
	 */
	private String				scene;
	/*
	 * 发送者
	 */
	private String				platform;
	
	/*
	 * 消耗条数
	 */
	private int					msg_cost;
	/*
	 * 总发送数据
	 */
	private int					amount;
	/*
	 * 失败数据
	 */
	private int					failed_cnt;
	/*
	 * 通道
	 */
	private String				channel;
	/*
	 * 发送方式
	 */
	private String				msg_type;
	/*
	 * 内容
	 */
	private String				content;
	/*
	 * 成功发送条数
	 */
	private int					succeeded_cnt;
	/*
	 * 剩余条数
	 */
	private int					balance;
	/*
	 * 发送人员URI
	 */
	private String				detail_uri;
	/*
	 * 代金券相关对象
	 */
	private MakeCouponBean		coupon;
	/*
	 * 手机号对象
	 */
	private String				phone_number;
	
	/**
	 * Points to an SMSFailedBean whose list groups failed recipients by reason.
	 */
	private SMSFailedBean				failed;
	
	/**
	 * Points to an SMSSucceededBean listing each successful recipient as an SMSSendLogBean.
	 */
	private SMSSucceededBean			succeeded;
	
	public SMSDetailLogBean()
	{
		super();
		// Creating these here means getFailed().getFialedList() and
		// getSucceeded().getSucceededList() return empty lists on a new bean instead of throwing
		// on null.
		this.failed = new SMSFailedBean();
		this.succeeded = new SMSSucceededBean();
		// The coupon starts as a blank MakeCouponBean with null strings and a price of 0.0, not as
		// null.
		this.coupon = new MakeCouponBean();
	}
	
	public int getShop_id()
	{
		return shop_id;
	}
	
	public void setShop_id(int shop_id)
	{
		this.shop_id = shop_id;
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public String getResend_id()
	{
		return resend_id;
	}
	
	public void setResend_id(String resend_id)
	{
		this.resend_id = resend_id;
	}
	
	public String getAccount()
	{
		return account;
	}
	
	public void setAccount(String account)
	{
		this.account = account;
	}
	
	public long getAdded_at()
	{
		return added_at;
	}
	
	public void setAdded_at(long added_at)
	{
		this.added_at = added_at;
	}
	
	public long getResend_at()
	{
		return resend_at;
	}
	
	public void setResend_at(long resend_at)
	{
		this.resend_at = resend_at;
	}
	
	public String getScene()
	{
		return scene;
	}
	
	public void setScene(String scene)
	{
		this.scene = scene;
	}
	
	public String getPlatform()
	{
		return platform;
	}
	
	public void setPlatform(String platform)
	{
		this.platform = platform;
	}
	
	public int getMsg_cost()
	{
		return msg_cost;
	}
	
	public void setMsg_cost(int msg_cost)
	{
		this.msg_cost = msg_cost;
	}
	
	public int getAmount()
	{
		return amount;
	}
	
	public void setAmount(int amount)
	{
		this.amount = amount;
	}
	
	/**
	 * failed_cnt, succeeded_cnt and amount are set independently, and nothing here checks that
	 * they add up or match the list sizes inside failed and succeeded.
	 */
	public int getFailed_cnt()
	{
		return failed_cnt;
	}
	
	public void setFailed_cnt(int failed_cnt)
	{
		this.failed_cnt = failed_cnt;
	}
	
	public String getChannel()
	{
		return channel;
	}
	
	public void setChannel(String channel)
	{
		this.channel = channel;
	}
	
	public String getMsg_type()
	{
		return msg_type;
	}
	
	public void setMsg_type(String msg_type)
	{
		this.msg_type = msg_type;
	}
	
	public String getContent()
	{
		return content;
	}
	
	public void setContent(String content)
	{
		this.content = content;
	}
	
	public int getSucceeded_cnt()
	{
		return succeeded_cnt;
	}
	
	public void setSucceeded_cnt(int succeeded_cnt)
	{
		this.succeeded_cnt = succeeded_cnt;
	}
	
	public int getBalance()
	{
		return balance;
	}
	
	public void setBalance(int balance)
	{
		this.balance = balance;
	}
	
	public String getDetail_uri()
	{
		return detail_uri;
	}
	
	public void setDetail_uri(String detail_uri)
	{
		this.detail_uri = detail_uri;
	}
	
	public MakeCouponBean getCoupon()
	{
		return coupon;
	}
	
	public void setCoupon(MakeCouponBean coupon)
	{
		this.coupon = coupon;
	}
	
	public String getPhone_number()
	{
		return phone_number;
	}
	
	public void setPhone_number(String phone_number)
	{
		this.phone_number = phone_number;
	}
	
	public SMSFailedBean getFailed()
	{
		return failed;
	}
	
	/**
	 * These setters replace the nested object outright, so passing null undoes what the
	 * constructor set up, and later chained getter calls would then throw.
	 */
	public void setFailed(SMSFailedBean failed)
	{
		this.failed = failed;
	}
	
	public SMSSucceededBean getSucceeded()
	{
		return succeeded;
	}
	
	public void setSucceeded(SMSSucceededBean succeeded)
	{
		this.succeeded = succeeded;
	}
	
}
