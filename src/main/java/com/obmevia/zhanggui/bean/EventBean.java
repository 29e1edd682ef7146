/*
 * Carries one event as flat fields with no logic: each getter returns exactly what its setter
 * stored, so a field the producer does not fill reads as null, or 0 for source. The classification
 * comes as name and id pairs (eventClass/eventClassId, subtype/subtypeId, type/typeId), and the
 * member's own data (name, phone_number, user_type, in_shop, new_member, has_coupon, mId,
 * user_mac) sits in the same object rather than in a separate bean.
 */
package com.obmevia.zhanggui.bean;

/**
 * One member event: a member-event list row or an event log entry (with its member).
 * id is filled from "avatar" by the member-event lists.
 */
public class EventBean {

	/**
	 * Separate from mId below; setting one leaves the other untouched.
	 */
	private String id;
	private String timestamp;
	private String description;
	private String catalog;
	private String eventClass;
	private String eventClassId;
	private String subtype;
	private String subtypeId;
	private String type;
	private String typeId;
	/**
	 * The only primitive field, so an unset source reads 0 and cannot be told apart from a real 0.
	 */
	private int source;
	private String avatar;
	/**
	 * Stored as a plain string; no parsing or checking happens here.
	 */
	private String events_uri;
	private String name;
	private String phone_number;
	private String user_type;
	/**
	 * in_shop, new_member and has_coupon are held as strings, not booleans, so callers compare
	 * text and must allow for null when a value was never set.
	 */
	private String in_shop;
	private String new_member;
	private String has_coupon;
	private String mId;
	private String user_mac;

	public void setId(String id) {
		this.id = id;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public void setEventClass(String eventClass) {
		this.eventClass = eventClass;
	}

	public String getEventClassId() {
		return eventClassId;
	}

	public void setEventClassId(String eventClassId) {
		this.eventClassId = eventClassId;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public void setSubtypeId(String subtypeId) {
		this.subtypeId = subtypeId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getEvents_uri() {
		return events_uri;
	}

	public void setEvents_uri(String events_uri) {
		this.events_uri = events_uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getIn_shop() {
		return in_shop;
	}

	public void setIn_shop(String in_shop) {
		this.in_shop = in_shop;
	}

	public String getNew_member() {
		return new_member;
	}

	public void setNew_member(String new_member) {
		this.new_member = new_member;
	}

	public String getHas_coupon() {
		return has_coupon;
	}

	public void setHas_coupon(String has_coupon) {
		this.has_coupon = has_coupon;
	}

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public void setUser_mac(String user_mac) {
		this.user_mac = user_mac;
	}
}
