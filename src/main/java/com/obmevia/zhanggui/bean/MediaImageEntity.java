/*
 * Plain holder for one image's metadata: id, data and title, three timestamps as longs, location
 * as two doubles, and orientation, width and height as ints, each set and read through its own
 * accessor with no checks.
 */
package com.obmevia.zhanggui.bean;

/**
 * One row of the MediaStore images table (MediaImageDAO).
 */
public class MediaImageEntity {

	private int id;
	private String data;
	private String title;
	private long dateAdded;
	private long dateModified;
	private long dateTaken;
	/**
	 * Doubles default to 0.0, so an image with no location set reads the same as one at latitude
	 * 0, longitude 0.
	 */
	private double latitude;
	private double longitude;
	private int orientation;
	/**
	 * Width and height are kept as given; nothing here swaps them according to orientation.
	 */
	private int width;
	private int height;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public long getDateModified() {
		return dateModified;
	}

	public void setDateModified(long dateModified) {
		this.dateModified = dateModified;
	}

	public long getDateTaken() {
		return dateTaken;
	}

	public void setDateTaken(long dateTaken) {
		this.dateTaken = dateTaken;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
