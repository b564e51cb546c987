/*
 * Keeps a process-wide static cache of provinces and cities and answers lookups by name or id.
 * updateCityData replaces both lists and rebuilds the name and id maps while holding a lock on
 * Data.class. The readers take no lock, and the list getters return the live lists. Lookups for
 * unknown names or ids return 0, "0", "" or null depending on the method, and none of them finds
 * anything until updateCityData has run.
 */
package com.privetor.data;

import androidx.annotation.Nullable;

import com.privetor.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {
	
	// province list
	private static List<ProvinceInfo> provinceList_ = new ArrayList<ProvinceInfo>();
	//省name--info的map存证、
	private static Map<String, ProvinceInfo> provinceInfo = new HashMap<String, ProvinceInfo>();
	private static Map<Integer, ProvinceInfo> provinceIDInfo = new HashMap<Integer, ProvinceInfo>();
	// city list
	
	private static List<CityInfo> cityList_ = new ArrayList<CityInfo>();
	///市名-cityInfo、
	private static Map<String, CityInfo> cityMap_ = new HashMap<String, CityInfo>();
	
	private static Map<Integer, CityInfo> cityIDMap_ = new HashMap<Integer, CityInfo>();
	
	
	
	// gear type
	private static Map<String, String> gearTypeMap_ =  new HashMap<String, String>();
	// engine type
	private static Map<String, String> engineTypeMap_ =  new HashMap<String, String>();
	
	/**
	 * The inputs are copied into the held lists first and the maps are rebuilt from those copies.
	 * When a name or id appears twice, the later entry wins in the map while the list keeps both.
	 */
	public static void updateCityData(List<ProvinceInfo> provinceList, List<CityInfo> cityList) {
		synchronized (Data.class) {

			provinceList_.clear();
			provinceList_.addAll(provinceList);
			provinceIDInfo.clear();
			provinceInfo.clear();
			for (ProvinceInfo provinceInfo: provinceList_) {
				provinceIDInfo.put(provinceInfo.getProvinceId(), provinceInfo);
				Data.provinceInfo.put(provinceInfo.getProvinceName(),provinceInfo);
			}

			cityList_.clear();
			cityList_.addAll(cityList);
			cityIDMap_.clear();
			cityMap_.clear();
			for (CityInfo cityInfo : cityList_) {
				cityIDMap_.put(cityInfo.getId(), cityInfo);
				cityMap_.put(cityInfo.getCityName(), cityInfo);
			}
		}
	}
	
	public static List<ProvinceInfo> getProvinces() {
		return provinceList_;
	}

	public static ProvinceInfo getProvince(int id) {
		return provinceIDInfo.get(id);
	}

	public static String getProvinceName(int provId) {
        ProvinceInfo provinceInfo = provinceIDInfo.get(provId);
		if (provinceInfo != null) {
			return  provinceInfo.getProvinceName();
		}
		return "";
	}
	
	
	@Nullable
	public static CityInfo getCityInfo(String name) {
		if(name==null) {
			return null;
		}
        CityInfo cityInfo = cityMap_.get(name);
		if (cityInfo != null) {
			return cityInfo;
		}
		
		for (CityInfo cityInfo2 : cityList_) {
			if (name.equals(cityInfo2.getCityName())) {
				return cityInfo2;
			}
		}
		return null;
	}
	
	public static List<CityInfo> getCities() {
		return cityList_;
	}

	public static int getCityID(String name) {
        CityInfo cityInfo = cityMap_.get(name);
		if (cityInfo == null)
			return 0;
		else
			return cityInfo.getId();
	}

	public static int  getSellCarCityID(String name){
		int  cityIndex=0;
		// 吉林 is redirected to the city entry 吉林市; every other name is looked up as given, and a
		// miss gives 0.
		if("吉林".equals(name)){
			cityIndex = getCityID("吉林市");
		}else{
			cityIndex = getCityID(name);
		}
		return cityIndex;
	}
	
	
	/**
	 * Tries the name as a city first and then as a province. A city name returns its own province
	 * id, a province name returns that province's id, and anything else returns 0.
	 */
	public static int getProvId(String cityName){
        CityInfo cityInfo = cityMap_.get(cityName);
		if (cityInfo == null){
            ProvinceInfo prov = provinceInfo.get(cityName);
			if (prov != null) {
				return prov.getProvinceId();
			}
			
			return 0;
		} else {
			return cityInfo.getProvinceId();
		}
	}
	
	
	/**
	 * main carries the province id and attach the city id, both as text, with "0" when absent. A
	 * city name gives its city id and the province found through cityIDMap_, a province name gives
	 * that id with attach "0", and blank or unknown names give "0" for both.
	 */
	public static TwoInfo getCityAndProvId(String name){
		TwoInfo result =new TwoInfo();
		result.setAttach("0");
		result.setMain("0");
		if (CommonUtils.isBlank(name)) {
			return result;
		}
        CityInfo cityInfo = cityMap_.get(name);
		if (cityInfo == null) {
            ProvinceInfo prov = provinceInfo.get(name);
			if (prov != null) {
				result.setMain(prov.getProvinceId()+"");
				result.setAttach("0");
				return result;
			}
		} else {
			result.setAttach(cityInfo.getId()+"");
			result.setMain(getCityProvinceID(cityInfo.getId()) + "");
			return result;
		}
		return result;
	}
	
	
	//return cityName base on cityId
	public static String getCityName(int cityId) {
        CityInfo cityInfo = cityIDMap_.get(cityId);
		if (cityInfo == null)
			return null;
		else
			return cityInfo.getCityName();
	}
		
	//return provinceId base on cityId
	public static int getCityProvinceID(int cityId) {
        CityInfo cityInfo = cityIDMap_.get(cityId);
		if (cityInfo == null)
			return 0;
		else
			return cityInfo.getProvinceId();
	}
	
	public static String getCityProvinceName(int cityId) {
        CityInfo cityInfo = cityIDMap_.get(cityId);
		if (cityInfo == null)
			return null;
		else
			return cityInfo.getProvinceName();
	}

	//return cityName, if not found, return provinceName
	public static String getCityName(int provId, int cityId) {
		String cityName = getCityName(cityId);
		if (CommonUtils.isNotEmpty(cityName)) {
			return cityName;
		}
		
		ProvinceInfo prov = getProvince(provId);
		if (prov != null) {
			return prov.getProvinceName();
		}
		// Last fallback when neither id is in the maps, so this overload returns null only if a
		// stored province name is null.
		return "全国";
	}
	
	/**
	 * Returns the live map, which this class never fills; any entries come from writes to the
	 * returned map.
	 */
	public static Map<String, String> getGearTypeMap() {
		return gearTypeMap_;
	}
	
	public static Map<String, String> getEngineTypeMap() {
		return engineTypeMap_;
	}

	public static String getProvinceIdByProvinceName(String provinceName) {
		// An unknown name gives "0".
		ProvinceInfo prov = provinceInfo.get(provinceName);
		if (prov == null) {
			return "0";
		}
		return  prov.getProvinceId()+"";
	}
}
