/*
 * Holds a single CCSCount under count, and is not Serializable itself.
 */
package com.qihoo360.news.model;

public class CCSModel {

	private CCSCount count;

	public CCSCount getCount() {
		return count;
	}

	public void setCount(CCSCount count) {
		this.count = count;
	}

}
