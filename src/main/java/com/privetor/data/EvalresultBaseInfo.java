/*
 * Holds one valuation result for a car: names, price, four condition factors, year, model id,
 * emission standard, new-car price and its label, result text and sharing data. Every field has a
 * plain getter and setter with no computation. It implements Serializable, so Java serialization
 * writes every non-transient field, the label object included.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * 评估结果
 */
public class EvalresultBaseInfo implements Serializable {
	private String brandName;
	private String seriesName;
	/**
	 * Price, the four factors and year start as empty Strings, so their getters return "" rather
	 * than null when never set; brandName, seriesName and the other fields start null.
	 */
	private String price = "";
	private String defaultFactor = "";
	private String excellentFactor = "";
	private String goodFactor = "";
    private String normalFactor = "";
	private String year = "";
    private String model_id;
    //排放标准
    private String dischargeStandard;
    
    private String shareUrl;
    /**
     * Share URL, text, title and image are independent Strings with no defaults; nothing here
     * requires them to be set together.
     */
    public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	private String shareText;
    private String shareTitle;

    public String getStop_make() {
        return stop_make;
    }

    public void setStop_make(String stop_make) {
        this.stop_make = stop_make;
    }

    private String stop_make;

    public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public void setNewCarPrice(String newCarPrice) {
		this.newCarPrice = newCarPrice;
	}

	private String newCarPrice;//新车指导价
	
	
	public String getNewCarPrice() {
		return newCarPrice;
	}


	/**
	 * This is the only constructor and it takes no arguments, so every value must be supplied
	 * through setters after construction.
	 */
	public EvalresultBaseInfo() {
		super();
	}

	public String getPrice() {
		return price;
	}

	public String getDefaultFactor() {
		return defaultFactor;
	}

	public String getExcellentFactor() {
		return excellentFactor;
	}

	public String getGoodFactor() {
		return goodFactor;
	}

	/**
	 * Accepts null, which replaces the empty-string default; after that getPrice returns null.
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	public void setDefaultFactor(String defaultFactor) {
		this.defaultFactor = defaultFactor;
	}

	public void setExcellentFactor(String excellentFactor) {
		this.excellentFactor = excellentFactor;
	}

	public void setGoodFactor(String goodFactor) {
		this.goodFactor = goodFactor;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

    public void setNormalFactor(String normalFactor) {
        this.normalFactor = normalFactor;
    }

    public String getNormalFactor() {
        return normalFactor;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_id() {
        return model_id;
    }

    public String getDischargeStandard() {
        return dischargeStandard;
    }

    public void setDischargeStandard(String dischargeStandard) {
        this.dischargeStandard = dischargeStandard;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    private String shareImg;//分享的图片

    private String evalResultStr;//评估结果文案

    public String getEvalResultStr() {
        return evalResultStr;
    }

    public void setEvalResultStr(String evalResultStr) {
        this.evalResultStr = evalResultStr;
    }

    /**
     * Java serialization of this object also writes this label, so its type must be Serializable
     * for that to succeed; a null label is written as null.
     */
    private CarBaseInfo.NewCarPriceLabel new_car_price_label;
    
    public CarBaseInfo.NewCarPriceLabel getNew_car_price_label() {
        return new_car_price_label;
    }

    public void setNew_car_price_label(CarBaseInfo.NewCarPriceLabel new_car_price_label) {
        this.new_car_price_label = new_car_price_label;
    }

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

}
