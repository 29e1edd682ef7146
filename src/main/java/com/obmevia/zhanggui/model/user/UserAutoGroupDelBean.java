/*
 * Holds one fetched list of an auto-group's members together with the server's total_count, which
 * is stored separately from the list's own size.
 */
package com.obmevia.zhanggui.model.user;

import com.obmevia.zhanggui.model.common.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAutoGroupDelBean extends BaseBean implements Serializable{
	  
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty list, so getMembers returns null only if setMembers was given null.
	 */
	private ArrayList<UserBean> members = new ArrayList<UserBean>();
    private int total_count;
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getTotal_count() {
		return total_count;
	}
	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}
	public ArrayList<UserBean> getMembers() {
		return members;
	}
	public void setMembers(ArrayList<UserBean> members) {
		this.members = members;
	}
	
	

}
