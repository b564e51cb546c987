/*
 * Static helpers turn server JSON into the app's data objects: city lists, brands, series and
 * models with gear and displacement filters, car listings, favourites, subscriptions, search hits,
 * comparison tables and payment records. A last helper sorts a parameter map by key and hands the
 * joined values to Crypt. Each call builds fresh objects and shares no state with the others, so
 * the helpers can run in any order. Parsers built on getString or getInt throw JSONException when
 * a key is missing, while those built on optString fall back to an empty string or zero.
 */
package com.privetor.data;

import android.content.Context;
import android.text.TextUtils;

import com.privetor.util.CommonUtils;
import com.common.crypt.Crypt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {

	/**
	 * 解析限行城市
	 */
	public static List<CityInfo> convertLimitCityInfo(JSONObject jo) throws JSONException{
		// Expects an "initial" array of group letters and a "group" object that maps each letter
		// to an array of cities. Cities are emitted letter by letter in the order of "initial",
		// and each one is tagged with its letter.
		List<CityInfo> cityList = new ArrayList<CityInfo>();
		// This is read outside the try, so a missing "initial" array reaches the caller as a
		// JSONException.
		JSONArray keys = jo.getJSONArray("initial");
		try {
			JSONObject group = jo.getJSONObject("group");
			for (int i = 0; i < keys.length(); i++) {
				String initial = keys.getString(i);
				JSONArray citiesArray = group.getJSONArray(initial);
				for (int j = 0; j < citiesArray.length(); j++) {
					JSONObject cityJo = citiesArray.getJSONObject(j);
					CityInfo ci = new CityInfo();
					ci.setCityName(cityJo.getString("name"));
					ci.setId(cityJo.getInt("id"));
					ci.setInitial(initial);
					ci.setProvinceId(cityJo.getInt("prov"));
					cityList.add(ci);
				}
			}
		} catch (Exception e) {
			// A failure inside the loop, such as a missing group or city field, is only printed.
			// The cities parsed before it are still returned and the rest are dropped, so callers
			// can receive a partial list.
			e.printStackTrace();
		}
		return cityList;
	}
	
	/**
	 * 解析热门品牌
	 */
	public static List<BrandInfo> convertHotBrandToJava(String content) throws JSONException{
		List<BrandInfo> brandInfos = new ArrayList<BrandInfo>();
		// content must be a top-level JSON array, and each element needs an int "brand" and a
		// string "title"; otherwise the whole call throws and nothing is returned.
		JSONArray dataArray = new JSONArray(content);
		for (int i = 0; i < dataArray.length(); i++) {
			JSONObject dataJo = dataArray.getJSONObject(i);
			BrandInfo bi = new BrandInfo();
			bi.setId(dataJo.getInt("brand"));
			bi.setName(dataJo.getString("title"));
			brandInfos.add(bi);
		}
		return brandInfos;
	}

	/**
	 * 根据品牌获取车系列表
	 */
	public static List<SeriesInfo> convertCarsForBrandToJava(String content) throws Exception {
		List<SeriesInfo> seriesInfos = new ArrayList<SeriesInfo>();
		// "data" is read as text first because it may hold either an empty array or an object
		// keyed by group name. Only the exact text "[]" returns an empty list early; any other
		// text must parse as an object.
		JSONObject result = new JSONObject(content);
		String dataS = result.getString("data");
		if (dataS.equals("[]")) {
			return seriesInfos;
		}
		JSONObject dataJo = new JSONObject(dataS);
		// 按keys中的顺序取出分组
		JSONArray keysArray = result.getJSONArray("keys");
		// Groups are walked in the order of the "keys" array, so the list follows the server's
		// grouping order. Each key must exist in data.
		for (int i = 0; i < keysArray.length(); i++) {
			String key = keysArray.getString(i);
			JSONArray seriesArray = dataJo.getJSONArray(key);
			int size = seriesArray.length();
			for (int j = 0; j < size; j++) {
				SeriesInfo si = new SeriesInfo();
				// opt(j) is cast straight to JSONObject, so each element must be an object. The
				// price bounds, image and stop_sale fields become empty strings when absent.
				JSONObject temp = (JSONObject) seriesArray.opt(j);
				si.setSeriesGroupName(key);
				si.setId(temp.getInt("id"));
				si.setName(temp.getString("name"));
				si.setLowestPrice(temp.optString("price_range_low"));
				si.setHighestPrice(temp.optString("price_range_high"));
				si.setImage(temp.optString("image"));
				si.setStop_sale(temp.optString("stop_sale"));
				seriesInfos.add(si);
			}
		}
		return seriesInfos;
	}

	/**
	 * 解析车系的型号列表
	 */
	public static ModelListInfo convertCarsDetailsToJava(String content) throws Exception {
		// One response yields three parts: models grouped by year key, a map from gear to
		// displacement names, and a flat map from displacement name to value for filtering.
		JSONObject result = new JSONObject(content);
		ModelListInfo modelsInfo = new ModelListInfo();
		ArrayList<ModelInfo> modelInfos = new ArrayList<ModelInfo>();
		JSONObject dataJo = result.getJSONObject("data");
		// 按keys中的顺序取出分组
		JSONArray keysArray = result.getJSONArray("keys");
		// 根据key来取对应
		for (int i = 0; i < keysArray.length(); i++) {
			String key = keysArray.getString(i);
			JSONArray modelArray = dataJo.getJSONArray(key);
			for (int j = 0; j < modelArray.length(); j++) {
				JSONObject temp = modelArray.getJSONObject(j);
				ModelInfo mi = new ModelInfo();
				mi.setYear(key);
				mi.setId(temp.getInt("id"));
				mi.setSimpleName(temp.getString("name"));
				mi.setName(temp.getString("full_name"));
				// optDouble gives NaN when price is missing and optInt gives 0 for a missing
				// minimum year. The maximum years use getInt, so a missing one aborts the whole
				// parse.
				mi.setPrice(temp.optDouble("price"));
				mi.setLiter(temp.getString("liter"));
				mi.setGearType(temp.getString("gear_type"));
				mi.setMinRegYear(temp.optInt("min_reg_year"));
				mi.setMaxRegYear(temp.getInt("max_reg_year"));
				mi.setMin_make_year(temp.optInt("min_make_year"));
				mi.setMax_make_Year(temp.getInt("max_make_year"));

				modelInfos.add(mi);
			}
		}
		JSONObject litersJo = result.getJSONObject("liters");
		JSONArray gearsArray = result.getJSONArray("gears");
		Map<String, List<String>> gearMap = new HashMap<String, List<String>>();
		// One map collects every displacement name with its value across all gears. If gears A and
		// B both list name N, B is processed later and its value for N overwrites A's.
		HashMap<String, String> temp = new HashMap<String, String>();
		for (int i = 0; i < gearsArray.length(); i++) {
			String gear = gearsArray.getString(i);
			// 获取相应的排量列表
			JSONArray litersArray = litersJo.getJSONArray(gear);
			List<String> litersList = new ArrayList<String>();
			for (int j = 0; j < litersArray.length(); j++) {
				JSONObject tmpJo = litersArray.getJSONObject(j);
				String tmp = tmpJo.optString("name");
				litersList.add(tmp);
				// 参数添加到temp中
				temp.put(tmp, tmpJo.optString("value"));
			}
			gearMap.put(gear, litersList);
		}

		modelsInfo.setFilterMap(temp);
		modelsInfo.setModelInfos(modelInfos);
		modelsInfo.setGearMap(gearMap);
		return modelsInfo;
	}
	
	/**
	 * 收藏JSON解析
	 */
	public static CarInfo getFavoriteInfoFromJson(JSONObject carJson) throws JSONException{
		// Strict parser: every key read with getString or getInt must be present or a
		// JSONException is thrown. Only qa_flag, comments, source_name and has_video are optional.
		CarInfo carInfo=new CarInfo();
		carInfo.setCarID(carJson.getString("id"));
		carInfo.setCarBrandID(carJson.getString("brand"));
		carInfo.setCarSeriesID(carJson.getString("series"));
		carInfo.setCarModelID(carJson.getString("model"));
		carInfo.setVpr(carJson.getString("vpr"));
		carInfo.setCarPrice(carJson.getString("price"));
		carInfo.setPicURL(carJson.getString("pic_url"));
		carInfo.setMiles(carJson.getString("mile"));
		carInfo.setRegisterDate(carJson.getString("reg_date"));
		// The city id comes from Data.getCityID, looked up by city name and turned into text by
		// concatenation. The name itself is stored separately below.
		carInfo.setCarCity("" + Data
				.getCityID(carJson.getString("city_name")));
		carInfo.setCity_name(carJson.getString("city_name"));
		carInfo.setTitle(carJson.getString("title"));
		carInfo.setSellerType(carJson.getInt("seller_type"));
		carInfo.setQa(carJson.optInt("qa_flag"));
		carInfo.setInspected(carJson.getInt("inspected"));
		carInfo.setTag(carJson.getString("tag"));
		carInfo.setTagColor(carJson.getString("tag_bg_color"));
		carInfo.setUpdateTime(carJson.getString("update_date"));
		carInfo.setCarStatus(carJson.getString("car_status"));
		carInfo.setEvalPrice(carJson.getString("eval_price"));
		// opt returns null only when the key is absent, and then comments stay unset. A JSON null
		// comes back as JSONObject.NULL, whose text is "null", and is stored as an empty string.
		if(carJson.opt("comments")!=null){
			if(carJson.opt("comments").toString().equals("null")){
				carInfo.setComments("");
			}
			else{
				carInfo.setComments(carJson.getString("comments"));
			}
		}
		carInfo.setSource_name(carJson.optString("source_name"));
		carInfo.setHas_video(carJson.optString("has_video"));
		return carInfo;
	}

	/**
	 * 订阅解析
	 */
	public static SubscribeInfo getSubscribeInfoFromJson(JSONObject subJson) {
		// Every field uses optString, so missing keys become empty strings and absent data never
		// causes a throw here.
		SubscribeInfo sub = new SubscribeInfo();
		sub.setId(subJson.optString("id"));
		sub.setSubKey(subJson.optString("sub_key"));
		sub.setBrandId(subJson.optString("brand_id"));
		sub.setSeriesId(subJson.optString("series_id"));
		sub.setModelId(subJson.optString("model_id"));
		sub.setCarPrice(subJson.optString("car_price"));
		sub.setCarAge(subJson.optString("car_age"));
		sub.setCarLiter(subJson.optString("car_liter"));
		sub.setProvId(subJson.optString("prov_id"));
		sub.setCityId(subJson.optString("city_id"));
		sub.setSellerType(subJson.optString("seller_type"));
		sub.setGearType(subJson.optString("gear_type"));
		sub.setEngineType(subJson.optString("engine_type"));
		sub.setStandard(subJson.optString("ds"));
		sub.setLevel(subJson.optString("level"));
		sub.setCarMile(subJson.optString("car_mile"));
		// Only has_new equal to 1 counts as new; a missing value, 0 or any other number gives
		// false.
		if (subJson.optInt("has_new") == 1) {
			sub.setHasNew(true);
		} else {
			sub.setHasNew(false);
		}
		sub.setColor_(subJson.optString("color"));
		sub.setSource(subJson.optString("car_source"));
		sub.setFuelType(subJson.optString("fuel_type"));
		sub.setDriveType(subJson.optString("drive_type"));
		sub.setMade_(subJson.optString("maker_type"));
		sub.setCityName(subJson.optString("city_name"));
		sub.setProvName(subJson.optString("prov_name"));
		sub.setBrandName(subJson.optString("brand_name"));
		sub.setSeriesName(subJson.optString("series_name"));
		sub.setModelName(subJson.optString("model_name"));
		sub.setSeatNumber(subJson.optString("seat_number"));
		sub.setBodyType(subJson.optString("body_type"));
		
		// ignore_cities may be an array or a plain value. An array is joined with commas, for
		// example ["3","7"] becomes "3,7"; otherwise the raw text, or an empty string if the key
		// is absent, is stored.
		JSONArray cityArray = subJson.optJSONArray("ignore_cities");
		if (cityArray != null) {
			ArrayList<String> temp = new ArrayList<String>();
			for (int i = 0; i < cityArray.length(); i++) {
				temp.add(cityArray.optString(i));
			}
			sub.setIgnoreCity(TextUtils.join(",", temp));
		} else {
			sub.setIgnoreCity(subJson.optString("ignore_cities"));
		}
		sub.setHighlight_config(subJson.optString("highlight_config"));
		sub.country = subJson.optString("country");
		//设置标题
		sub.setTitle(CommonUtils.buildFilterText(sub));
		return sub;
	}

	/**
	 * 车源解析
	 */
	public static CarInfo getCarInfoFromJson(JSONObject carJsonObject) throws JSONException {
		// Lenient parser for list items: text fields fall back to empty strings and numeric flags
		// to 0, so partial records still produce a CarInfo.
		CarInfo carInfo = new CarInfo();
		carInfo.setCarBrandID(carJsonObject.optString("brand_id"));
		carInfo.setCarCity(carJsonObject.optString("city"));
		carInfo.setCity_name(carJsonObject.optString("city_name"));
		carInfo.setCarDetailURL(carJsonObject.optString("url"));
		carInfo.setCarID(carJsonObject.optString("id"));
		carInfo.setCarModelID(carJsonObject.optString("model_id"));
		carInfo.setCarPrice(carJsonObject.optString("price"));
		carInfo.setCarSeriesID(carJsonObject.optString("series_id"));
		carInfo.setEvalPrice(carJsonObject.optString("eval_price"));
		carInfo.setMiles(carJsonObject.optString("mile_age"));
		carInfo.setPicURL(carJsonObject.optString("pic_url"));
		carInfo.setRegisterDate(carJsonObject.optString("register_date"));
		carInfo.setTel(carJsonObject.optString("tel"));
		carInfo.setTitle(carJsonObject.optString("model_name"));
		carInfo.setUpdateTime(carJsonObject.optString("update_time"));
		carInfo.setVpr(carJsonObject.optString("vpr"));
		carInfo.setCarSource(carJsonObject.optString("car_source"));
		carInfo.setSellerType(carJsonObject.optInt("seller_type"));
		carInfo.setQa(carJsonObject.optInt("qa_flag"));
		carInfo.setInspected(carJsonObject.optInt("inspected"));
		carInfo.setTag(carJsonObject.optString("tag"));
		carInfo.setTagColor(carJsonObject.optString("tag_bg_color"));
		carInfo.setCarStatus(carJsonObject.optString("car_status"));
		carInfo.setSource_name(carJsonObject.optString("source_name"));
		carInfo.setBooking_buy_car_url(carJsonObject.optString("booking_buy_car_url"));
		carInfo.setBooking_buy_car_image_url(carJsonObject.optString("booking_buy_car_image_url"));
		// need_login is set only when the key exists, so CarInfo's own default is kept otherwise.
		// When the key is present, getInt throws unless the value converts to an int.
		if(carJsonObject.has("need_login")){
			carInfo.setNeed_login(carJsonObject.getInt("need_login"));
		}
		carInfo.setHas_video(carJsonObject.optString("has_video"));
		// optBoolean gives false when stick is absent.
		carInfo.stick = carJsonObject.optBoolean("stick");
		return carInfo;
	}

	/**
	 * 车辆搜索结果
	 */
	public static List<CarSearchInfo> convertSearchInfoToJava(JSONArray result) throws JSONException{
		// Each element must carry brand, series, title, brand_name and series_name. A missing key
		// throws a JSONException and the whole list is discarded.
		List<CarSearchInfo> sInfo=new ArrayList<CarSearchInfo>();
		for (int i = 0; i < result.length(); i++) {
			JSONObject jo=result.optJSONObject(i);
			CarSearchInfo csi=new CarSearchInfo();
			csi.setBrandId(jo.getString("brand"));
			csi.setSeriesId(jo.getString("series"));
			csi.setTitle(jo.getString("title"));
			csi.setBrand_name(jo.getString("brand_name"));
			csi.setSeries_name(jo.getString("series_name"));
			sInfo.add(csi);
		}
		return  sInfo;

	}
	
	
	
	/**
	 * 新车搜索
	 */
	public static List<NewCarSearchInfo> convertNewSearchInfoToJava(JSONArray result) throws JSONException{
		// Follows the same pattern as convertSearchInfoToJava, reading brand_img and model in
		// place of the two name fields.
		List<NewCarSearchInfo> sInfo=new ArrayList<NewCarSearchInfo>();
		for (int i = 0; i < result.length(); i++) {
			JSONObject jo=result.optJSONObject(i);
			NewCarSearchInfo csi=new NewCarSearchInfo();
			csi.setBrand(jo.getString("brand"));
			csi.setSeries(jo.getString("series"));
			csi.setTitle(jo.getString("title"));
			csi.setBrand_img(jo.getString("brand_img"));
			csi.setMdoel(jo.getString("model"));
			sInfo.add(csi);
		}
		return  sInfo;

	}
	
	/**
	 * 附近车源解析
	 */
	public static CarInfo getNearCarInfoFromJson(JSONObject carJson) throws JSONException {
		// Strict parser for nearby listings: most fields use get methods and throw when absent.
		// Only source_name and eval_price are optional.
		CarInfo carInfo = new CarInfo();
		carInfo.setTitle(carJson.getString("model_name"));
		carInfo.setMiles(carJson.getString("mile_age"));
		// Keeps only the text before the first space of register_date, dropping any time part. A
		// value with no space is kept whole.
		carInfo.setRegisterDate(carJson.getString("register_date")
				.split(" ")[0]);
		carInfo.setCarCity(Data
				.getCityID(carJson.getString("city_name")) + "");
		carInfo.setCarID(carJson.getString("id"));
		carInfo.setCity_name(carJson.getString("city_name"));
		carInfo.setCarModelID(carJson.getString("model_id"));
		carInfo.setCarPrice(carJson.getString("price"));
		carInfo.setPicURL(carJson.getString("pic_url"));
		carInfo.setVpr(carJson.getString("vpr"));
		carInfo.setCarSource(carJson.getString("car_source"));
		carInfo.setSellerType(carJson.getInt("seller_type"));
		carInfo.setQa(carJson.getInt("qa_flag"));
		carInfo.setInspected(carJson.getInt("inspected"));
		carInfo.setTag(carJson.getString("tag"));
		carInfo.setTagColor(carJson.getString("tag_bg_color"));
		carInfo.setUpdateTime(carJson.getString("update_time"));
		// Status is not read from the JSON; every car parsed here is given status "1".
		carInfo.setCarStatus("1");
		carInfo.setSource_name(carJson.optString("source_name"));
		carInfo.setEvalPrice(carJson.optString("eval_price"));
		return carInfo;
	}
	//车源比较解析
	public static CarCmpInfo convertCarCmpInfo(JSONObject all,
											   List<CarInfo> carInfos) throws JSONException {

		// The three collections are attached before they are filled, so the additions below show
		// up through carCmpInfo without setting them again.
		CarCmpInfo carCmpInfo = new CarCmpInfo();
		List<String> categoryList = new ArrayList<String>();
		Map<String, List<String>> paramMap = new HashMap<String, List<String>>();
		List<SingleCarCmpInfo> carCmpInfos = new ArrayList<SingleCarCmpInfo>();
		carCmpInfo.setCategoryList(categoryList);
		carCmpInfo.setParamMap(paramMap);
		carCmpInfo.setCarInfos(carCmpInfos);
		// categoryList keeps the group order from "order". Only groups named there are copied from
		// each car's data; other keys are ignored.
		JSONArray order = all.getJSONArray("order");
		// 存储排序
		for (int j = 0; j < order.length(); j++) {
			categoryList.add(order.getString(j));
		}
		JSONObject allData = all.getJSONObject("data");
		// Each CarInfo's CarID must be a key in "data" or getJSONObject throws. The header fields
		// come from the CarInfo, not from the JSON.
		for (CarInfo carInfo : carInfos) {
			SingleCarCmpInfo scmi = new SingleCarCmpInfo();
			scmi.setModelName(carInfo.getTitle());
			scmi.setImgUrl(carInfo.getPicURL());
			scmi.setTel(carInfo.getTel());
			scmi.setCarID(carInfo.getCarID());
			scmi.setSourceName(carInfo.getSource_name());
			scmi.setUrl(carInfo.getUrl());
			scmi.setCarSource(carInfo.getCarSource_());
			// key:分组,value:key描述
			Map<String, Map<String, String>> categoryMap = new HashMap<String, Map<String, String>>();
			scmi.setValues(categoryMap);
			
			//save color inf
			Map<String, Map<String, String>> cMap = new HashMap<String, Map<String, String>>();
			scmi.setColors(cMap);

			JSONObject carDataJo = allData.getJSONObject(carInfo.getCarID());
			Iterator<String> carDataKeys = carDataJo.keys();
			while (carDataKeys.hasNext()) {
				String ck = carDataKeys.next();
				for (int k = 0; k < categoryList.size(); k++) {
					String temp = categoryList.get(k);
					if (ck.equals(temp)) {
						Map<String, String> map = new HashMap<String, String>();
						categoryMap.put(temp, map);
						
						//保存color
						Map<String, String> colorMap = new HashMap<String, String>();
						cMap.put(temp, colorMap);
						
						// paramMap is shared by all cars, so each group's list is the union of
						// parameter names in first-seen order. A car lacking a parameter simply
						// has no entry for it in its own map.
						List<String> paramList = paramMap.get(temp);
						if (paramList == null) {
							paramList = new ArrayList<String>();
							paramMap.put(temp, paramList);
						}
						JSONObject descJo = carDataJo.getJSONObject(temp);
						Iterator<String> descKeys = descJo.keys();
						while (descKeys.hasNext()) {
							String descKey = descKeys.next();
							if (!paramList.contains(descKey)) {
								paramList.add(descKey);
							}
							JSONObject detailJo = descJo
									.getJSONObject(descKey);
							// Each parameter object needs both a "value" and a "color" string, or
							// a JSONException is thrown.
							String detailValue = detailJo.getString("value");
							String colorStr = detailJo.getString("color");
							// 处理1和0
							if (CommonUtils.isNotEmpty(detailValue)) {
								if (detailValue.equals("1")) {
									detailValue = "\u25CF";
								} else if (detailValue.equals("0")) {
									detailValue = "\u25CB";
								}
							} else {
								detailValue = "-";
							}
							map.put(descKey, detailValue);
							colorMap.put(descKey, colorStr);
						}
					}
				}
			}
			carCmpInfos.add(scmi);
		}

		return carCmpInfo;
	}

	/**
	 * 解析支付宝数据
	 */
	public static PayInfo covertPayInfoFromJson(JSONObject data) throws JSONException {
		// Every field is an optional string that defaults to empty. The month is taken from the
		// key "mouth".
		PayInfo payinfo = new PayInfo();
		payinfo.setId(data.optString("id"));
		payinfo.setContent(data.optString("content"));
		payinfo.setActive(data.optString("active"));
		payinfo.setProductName(data.optString("product_name"));
		payinfo.setProductDesc(data.optString("product_desc"));
		payinfo.setAmount(data.optString("amount"));
		payinfo.setBaseFee(data.optString("base_fee"));
		payinfo.setCreateTime(data.optString("create_time"));
		payinfo.setDeviceNum(data.optString("device_num"));
		payinfo.setDiscount(data.optString("discount"));
		payinfo.setMonth(data.optString("mouth"));
		payinfo.setTariffCode(data.optString("tariff_code"));
		payinfo.setOrderNumber(data.optString("order_number"));
		payinfo.setAlipayCallback(data.optString("alipay_callback"));
		return payinfo;
	}

	/**
	 * 获取签名后的文本<br>
	 * eg:将map按照key排序后,拼接value,然后进行加密<br>
	 */
	public static String getSignText(Context context, Map<String, String> map) {
		// Returns Crypt.getEncryptText applied to the map's values joined with no separator in
		// ascending key order; the keys themselves are left out. For example, {b=2, a=1, c=3}
		// yields the text "123" before encryption.
		StringBuilder sb = new StringBuilder();
		// A null or empty map skips encryption and returns an empty string.
		if (map != null && !map.isEmpty()) {
			// String.compareTo gives the same natural order a plain TreeMap would use, so
			// uppercase keys sort before lowercase ones.
			Comparator<String> comparator = new Comparator<String>() {

				@Override
				public int compare(String lhs, String rhs) {
					return lhs.compareTo(rhs);
				}
			};
			TreeMap<String, String> sortTreeMap = new TreeMap<String, String>(
					comparator);
			sortTreeMap.putAll(map);
			Set<Entry<String, String>> entrySet = sortTreeMap.entrySet();
			Iterator<Entry<String, String>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				// Looking up the entry's key returns its value. A null value is appended as the
				// text "null" by StringBuilder.
				sb.append(sortTreeMap.get(iterator.next().getKey()));
			}
			return Crypt.getEncryptText(context, sb.toString());
		}
		return "";
	}
}
