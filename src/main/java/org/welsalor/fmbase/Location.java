/*
 * A serializable value describing a place by an int type plus optional data and extra strings,
 * along with a first visible position.
 */
package org.welsalor.fmbase;

import java.io.Serializable;

public class Location implements Serializable {
	private static final String TAG = "Location";
	public Location(int type, String data, String extra) {
		this.type = type;
		this.data = data;
		this.extra = extra;
	}
	
	public Location(int type) {
		this(type, null, null);
	}
	
	public Location(int type, String data) {
		this(type, data, null);
	}
	
	/**
	 * Copies only type, data and extra, so the copy's firstVisiblePos starts at 0; it builds a new
	 * object instead of calling Object.clone.
	 */
	@Override
	public Location clone() {
		return new Location(type, data, extra);
	}
	
	public void setType(int iType) {
		type = iType;
	}

	public int getType() {
		return type;
	}
	
	public void setData(String sData) {
		data = sData;
	}
	public String getData() {
		return data;
	}
	
	public void setExtra(String sExtra) {
		extra = sExtra;
	}
	public String getExtra() {
		return extra;
	}
	
	public int getFirstVisiblePos() {
		return firstVisiblePos;
	}
	
	public void setFirstVisiblePos(int firstVisiblePos) {
		this.firstVisiblePos = firstVisiblePos;
	}
	
	/**
	 * Fixed so that serialized instances stay readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private int type;
	private String data;
	private String extra;
	
	private int firstVisiblePos;
}
