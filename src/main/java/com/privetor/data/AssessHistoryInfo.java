/*
 * Holds one saved assessment record and a set of String key constants. The record has brand,
 * series and model ids, the series name, title, city, two prices, a registration date, mileage
 * text, assessment date text and a type. Each key constant matches a field name except
 * ASSESS_TYPE, whose value "assessType" differs from the field type. The accessors store and
 * return values unchanged.
 */
package com.privetor.data;

import java.util.Date;

//评估历史
public class AssessHistoryInfo {
	/**
	 * A long, unlike the int brand, series and model ids.
	 */
	private long id;
	
	private int brandId;
	private int seriesId;
	
	/**
	 * Starts as the empty string rather than null, so getSeriesName returns "" until it is set;
	 * every other String field starts null.
	 */
	private String seriesName = "";
	private int modelId;
	private String title;
	private String city;
	private String price;
	private String dealerPrice;
	/**
	 * The registration date is a Date while assDate is plain text, so the two need different
	 * handling when formatted or compared.
	 */
	private Date regDate;
	private String mileStr;
	private String assDate;
	private String type;

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDealerPrice() {
		return dealerPrice;
	}

	public void setDealerPrice(String dealerPrice) {
		this.dealerPrice = dealerPrice;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}
	public int getBrandId() {
		return brandId;
	}
	public void setSeriesId(int seriesId) {
		this.seriesId = seriesId;
	}
	public int getSeriesId() {
		return seriesId;
	}
	public void setModelId(int modelId) {
		this.modelId = modelId;
	}
	public int getModelId() {
		return modelId;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCity() {
		return city;
	}
	public void setRegDate(Date regDate) {
		this.regDate = regDate;
	}
	public Date getRegDate() {
		return regDate;
	}
	public void setMileStr(String mileStr) {
		this.mileStr = mileStr;
	}
	public String getMileStr() {
		return mileStr;
	}
	public void setAssDate(String assDate) {
		this.assDate = assDate;
	}
	public String getAssDate() {
		return assDate;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
	/**
	 * Key strings for this record's values; nothing in this class reads them.
	 */
	public static final String CITY = "city";
	public static final String REGDATE = "regDate";
	public static final String MILESTR = "mileStr";
	public static final String ASSDATE = "assDate";
	public static final String TITLE = "title";
	public static final String MODELID = "modelId";
	public static final String SERIESID = "seriesId";
	public static final String PRICE = "price";
	public static final String DEALER_PRICE = "dealerPrice";
	public static final String SERIESNAME = "seriesName";
	public static final String ASSESS_TYPE = "assessType";
	
	public static final String BRANDID = "brandId";
	public static final String ID = "id";
	
}
