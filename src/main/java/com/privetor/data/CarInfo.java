/*
 * Holds one for-sale car listing as mutable fields with accessors, plus String key constants and a
 * few behaviours: identity by car id, a has-video test, phone number trimming and copying. equals
 * and hashCode look only at carID_, so listings with the same id count as one entry in sets and
 * map keys, whatever their other fields hold. It is Serializable and Cloneable, and every field is
 * a String, an int or a boolean, so a clone shares no mutable state with the original.
 */
package com.privetor.data;

import com.privetor.util.CommonUtils;

import java.io.Serializable;

/**
 * 在售车辆信息
 */
 
public class CarInfo implements Serializable,Cloneable{

/**
 * Fixed so that serialized instances stay readable after recompiling, as long as the field layout
 * stays compatible.
 */
private static final long serialVersionUID = -598906714772323560L;			
	
	private String carStatus_;
	private String carID_;
	private String carCity_;			
	private String title_;
	private String picURL_;
	private String carBrandID_;
	private String carSeriesID_;
	private String carModelID_;
	private String carPrice_;
	private String miles_;
	private String registerDate_;
	private String tel_;
	private int sellerType_;
	private String carSource_;
	private String updateTime_;
	private String carDetailURL_;
	private String evalPrice_;
	private String vpr_;
	private int qa;
	/**
	 * Key names for listing values; nothing in this class reads them, and some, such as POST_TIME
	 * and PRICE_REDUCE, have no field of the same name here.
	 */
	public static final String CITY = "city";
	public static final String TITLE = "title";
	public static final String ID = "id";
	public static final String MILES = "miles";
	public static final String REGDATE = "regDate";
	public static final String SELLER_TYPE = "sellerType";
	public static final String PRICE = "price";
	public static final String PICURL = "picUrl";
	public static final String UPDATE_TIME = "updateTime";
	public static final String POST_TIME = "postTime";
	
	public static final String QA = "qa";
	public static final String INSPECT = "inspect";
	
	public static final String VPR = "vpr";
	public static final String EVAL_PRICE = "evalPrice";
	
	public static final String PRICE_REDUCE = "priceReduce";
	public static final String TAG = "tag";
	public static final String TAG_COLOR = "tagColor";
	
	
	private int inspected;
	private String tag;
	private String tagColor;
	
	private String comments;
	
	private String booking_buy_car_url;
	private String booking_buy_car_image_url;
	
	private String has_video;
	
	private String city_name;
	
	private String url;
	
	private int need_login;
	
	private String source_name;

	public void setHas_video(String has_video) {
		this.has_video = has_video;
	}

	/**
	 * True only for the exact string "1"; null, "0", " 1" or any other value gives false. Calling
	 * equals on the literal avoids a null check.
	 */
	public boolean hasVideo(){
		if("1".equals(has_video)){
			return true;
		}
		return false;
	}
	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public int getNeed_login() {
		return need_login;
	}

	public void setNeed_login(int need_login) {
		this.need_login = need_login;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Public and not read anywhere in this class; it defaults to false and clone copies it like
	 * the private fields.
	 */
	public boolean stick;
	
	public String getSource_name() {
		return source_name;
	}

	public void setSource_name(String source_name) {
		this.source_name = source_name;
	}

	/**
	 * Equal only when o is a CarInfo whose car id is non-null and matches this one's; title, price
	 * and every other field are ignored. For example, two CarInfo objects with id "100" are equal
	 * even if their prices differ.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof CarInfo){
			String id_ = ((CarInfo)o).getCarID();
			if(id_ != null && id_.equals(this.carID_) ){
				return true;
			}
		}
		return false;
	}

	/**
	 * Hashes only carID_, which matches equals; carID_ must be set before an instance goes into a
	 * hash-based collection, because a null id makes this call throw NullPointerException.
	 */
	@Override
	public int hashCode() {
		return this.carID_.hashCode();
	}

	public String getCarStatus() {
		return carStatus_;
	}

	public void setCarStatus(String status) {
		carStatus_ = status;
	}

	public String getCarID() {
		return carID_;
	}

	public void setCarID(String id) {
		carID_ = id;
	}

	public String getCarDetailURL() {
		return carDetailURL_;
	}

	public void setCarDetailURL(String url) {
		carDetailURL_ = url;
	}

	
	public String getCarCity() {
		return carCity_;
	}

	public void setCarCity(String city) {
		carCity_ = city;
	}

	public String getTitle() {
		return title_;
	}

	public void setTitle(String title) {
		title_ = title;
	}

	public String getPicURL() {
		return picURL_;
	}

	public void setPicURL(String picURL) {
		picURL_ = picURL;
	}

	public String getCarBrandID() {
		return carBrandID_;
	}

	public void setCarBrandID(String carBrandID) {
		carBrandID_ = carBrandID;
	}

	public String getCarSeriesID() {
		return carSeriesID_;
	}

	public void setCarSeriesID(String carSeriesID) {
		carSeriesID_ = carSeriesID;
	}

	public String getCarModelID() {
		return carModelID_;
	}

	public void setCarModelID(String carModelID) {
		carModelID_ = carModelID;
	}

	
	public String getCarPrice() {
		return carPrice_;
	}

	public void setCarPrice(String carPrice) {
		carPrice_ = carPrice;
	}

	public String getMiles() {
		return miles_;
	}

	public void setMiles(String miles) {
		miles_ = miles;
	}

	public String getRegisterDate() {
		return registerDate_;
	}

	public void setRegisterDate(String registerDate) {
		registerDate_ = registerDate;
	}

	public String getTel() {
		return tel_;
	}
	
	/**
	 * Keeps the first number token from the text. When CommonUtils.firstValidToken returns null,
	 * the raw input is stored instead.
	 */
	public void setTel(String tel) {
		tel_=CommonUtils.firstValidToken(tel);
		if (tel_ == null) {
			tel_ = tel;
		}
	}

	public int getSellerType() {
		return sellerType_;
	}

	public void setSellerType(int sellerType) {
		sellerType_ = sellerType;
	}

	/**
	 * The getter keeps a trailing underscore while the setter is setCarSource, so the two do not
	 * form a matching property pair by name.
	 */
	public String getCarSource_() {
		return carSource_;
	}

	public void setCarSource(String carSource) {
		carSource_ = carSource;
	}

	
	public String getUpdateTime() {
		return updateTime_;
	}

	public void setUpdateTime(String time) {
		updateTime_ = time;
	}
	
	
	public String getEvalPrice() {
		return evalPrice_;
	}
	
	public void setEvalPrice(String evalPrice) {
		evalPrice_=evalPrice;
	}
	
	/**
	 * vpr is text here, unlike the double vpr in AssessCarInfo, so it must be parsed before
	 * numeric use.
	 */
	public String getVpr() {
		return vpr_;
	}
	
	public void setVpr(String vpr) {
		vpr_=vpr;
	}

	
	public int getQa() {
		return qa;
	}

	public void setQa(int qa) {
		this.qa = qa;
	}

	public int getInspected() {
		return inspected;
	}

	public void setInspected(int inspected) {
		this.inspected = inspected;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTagColor() {
		return tagColor;
	}

	public void setTagColor(String tagColor) {
		this.tagColor = tagColor;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getBooking_buy_car_image_url() {
		return booking_buy_car_image_url;
	}

	public void setBooking_buy_car_image_url(String booking_buy_car_image_url) {
		this.booking_buy_car_image_url = booking_buy_car_image_url;
	}

	public String getBooking_buy_car_url() {
		return booking_buy_car_url;
	}

	public void setBooking_buy_car_url(String booking_buy_car_url) {
		this.booking_buy_car_url = booking_buy_car_url;
	}

	/**
	 * super.clone copies each field by value, and because the class implements Cloneable it does
	 * not throw here. The catch branch would return a blank CarInfo with nothing copied.
	 */
	@Override
	public CarInfo clone() {
        Object clone = null;
		try {
            clone = super.clone();
		} catch (CloneNotSupportedException e) {
			clone =   new CarInfo();
		}

        return (CarInfo) clone;
	}
}
