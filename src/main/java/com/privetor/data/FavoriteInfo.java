/*
 * Holds car entry fields on top of BaseInfo: model name, vpr, price, mileage, picture, city,
 * registration date and title, all as Strings.
 */
package com.privetor.data;

public class FavoriteInfo extends BaseInfo{
	/**
	 * Field names end in an underscore but their accessors drop it, so code that reads fields by
	 * name must use the underscored form.
	 */
	private String modelName_;
	private String vpr_;
	private String price_;
	private String mileAge_;
	private String picUrl_;
	private String cityName_;
	private String regDate_;
	private String title_;

	public String getModelName() {
		return modelName_;
	}

	public void setModelName(String modelName) {
		this.modelName_ = modelName;
	}

	public String getVpr() {
		return vpr_;
	}

	public void setVpr(String vpr) {
		this.vpr_ = vpr;
	}

	public String getPrice() {
		return price_;
	}

	public void setPrice(String price) {
		this.price_ = price;
	}

	/**
	 * Mileage is text, so units and numeric comparison are handled outside this class.
	 */
	public String getMileAge() {
		return mileAge_;
	}

	public void setMileAge(String mileAge) {
		this.mileAge_ = mileAge;
	}

	public String getPicUrl() {
		return picUrl_;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl_ = picUrl;
	}

	public String getCityName() {
		return cityName_;
	}

	public void setCityName(String cityName) {
		this.cityName_ = cityName;
	}

	public String getRegDate() {
		return regDate_;
	}

	public void setRegDate(String regDate) {
		this.regDate_ = regDate;
	}

	public String getTitle() {
		return title_;
	}

	public void setTitle(String title) {
		this.title_ = title;
	}

}
