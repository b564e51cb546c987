/*
 * Serializable holder of a name and an int id with plain accessors; BrandInfo extends it and adds
 * an initial.
 */
package com.privetor.data;

import java.io.Serializable;

public class BaseInfo implements Serializable {
	private static final long serialVersionUID = -796123752523700571L;

	String name_;
	int id_;
	
	public void setName(String name) {
		name_ = name;
	}
	public String getName() {
		return  name_;
	}
	public void setId(int id) {
		id_ = id;
	}
	public int getId() {
		return id_;
	}
}
