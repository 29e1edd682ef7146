package com.obmevia.zhanggui.bean;

/**
 * A group the member belongs to; gid 0 means none, quit is the URI to leave it.
 */
public class UserDetailGroupBean {

	private String name;
	private int count;
	private int gid;
	private String detail;
	private String quit;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getQuit() {
		return quit;
	}

	public void setQuit(String quit) {
		this.quit = quit;
	}
}
