/*
 * Adds a String initial to the name and id held by BaseInfo.
 */
package com.privetor.data;

public class BrandInfo extends BaseInfo {
	String initial_;
	
	public void setInitial(String initial) {
		initial_ = initial;
	}
	public String getInitial() {
		return initial_;
	}
}
