/*
 * Plain data holder that Gson fills from the gongzuochong response's data field.
 */
package com.obmevia.zhanggui.model.worm;

public class WorkWorm {
	
	//密令
	public String secret ;
	public long timestamp;
	public String zmuid;
	//手机号
	public String phone;
	//昵称
	public String nick;
	
}
