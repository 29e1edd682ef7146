/*
 * Holds one selectable group row: id and numberOfMembers as ints, name and detailURL as strings,
 * and selected for the row's tick.
 */
package com.obmevia.zhanggui.bean;

/**
 * A group offered in the "add to group" list (GroupAddActivity).
 */
public class GroupChooseBean {

	private int id;
	private String name;
	private String detailURL;
	private int numberOfMembers;
	/**
	 * Starts false, so every group is unselected until setSelected(true) is called for it.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDetailURL(String detailURL) {
		this.detailURL = detailURL;
	}

	public int getNumberOfMembers() {
		return numberOfMembers;
	}

	public void setNumberOfMembers(int numberOfMembers) {
		this.numberOfMembers = numberOfMembers;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
