package com.obmevia.zhanggui.bean;

/**
 * Status is a plain string and must exactly match limit, active or offline.
 */
public class Wifi {
	/**
	 * 动态码
	 */
	public String router_no;
	/**
	 * Wi-Fi名称
	 */
	public String name;
	/**
	 * Wi-Fi密码
	 */
	public String pwd;
	/**
	 * 是否密码wifi
	 */
	public boolean is_set_pwd;
	/**
	 * limit, //已绑定，无权使用  
	 * active, //正常可用  
	 * offline
	 * //断线/不可用
	 */
	public String status;
}
