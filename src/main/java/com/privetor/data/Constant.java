/*
 * Holds the app's shared string keys, integer codes, broadcast and push identifiers, and preset
 * option lists, all as static members read directly by other classes. Nothing here computes except
 * the static initializer, which builds the option lists once, when the class is first initialized.
 * Each list pairs a display label with a value string, and the lists are public, static and
 * mutable, so every reader gets the same list instance and sees any change another reader makes.
 * Nested classes group the business-key codes, push message types and subscription filter codes.
 */
package com.privetor.data;

import java.util.ArrayList;

public class Constant {
	public static final String APP_TYPE = "android";//项目类型
    public static final String PRD_VERSION = "337";//刷数据版本
	/**
	 * Versions are kept as strings, so comparing them as text does not follow numeric order: "10"
	 * sorts before "9", and "2.10.0" before "2.8.9".
	 */
	public static final String API_VERSION = "2.8.9";//接口版本
	public static final String CHECK_VERSION = "3.5.6";
	public static final String HTML_POSTFIX = "che300_wap=android";
	/**
	 * This key and the filter key below are distinct, so the search and filter dictionaries can be
	 * cached side by side without overwriting each other.
	 */
	public static final String CAR_SEARCH_MAP_KEY = "NewCarSearchMap";//车辆搜索字典缓存key
	public static final String CAR_SEARCH_MAP_KEY_FILTER = "FilterSearchMap";//车辆筛选字典缓存key
	public static final String PARAM_CAR_MAP = "carMap";//车辆搜索字典
	public static final String PARAM_CAR_SUBKEY = "subKey";//车辆搜索字典中的子项key
	public static final String CAR_SORT_KEY = "carSortKey";
	/**
	 * Same value as PARAM_SUBSCRIBE_ID, so a map or bundle written with both keys would hold only
	 * one entry under "id".
	 */
	public static final String PARAME_KEY_ID = "id";
	public static final String PARAM_CAR_NAME = "carName";
	public static final String PARAM_CAR_PAGE = "page";
	public static final String PARAM_CAR_MILESORT = "mileSort";
	public static final String PARAM_CAR_PRICESORT = "priceSort";
	public static final String PARAM_CAR_POSTDATESORT = "postDateSort";
	public static final String PARAM_CAR_PRICE_REDUCTIONSORT = "reduceRate";
	/**
	 * Same value as PARAM_KEY_PROVNAME, so the two keys address the same entry in any shared map.
	 */
	public static final String PARAM_CAR_PROV = "prov";
	public static final String PARAM_CAR_CITY = "city";
	public static final String PARAM_CAR_LEVEL = "level";
	public static final String PARAM_CAR_BOOKING_PRICE = "booking_price";
	public static final String PARAM_CAR_PROV_ID = "prov_id";
	public static final String PARAM_CAR_CITY_ID = "city_id";
	public static final String PARAM_CAR_DIST_ID = "dist_id";
	public static final String PARAM_CAR_DIST_NAME = "dist_name";
	public static final String PARAM_CAR_IGNORE_CITY = "ignore_cities";
	public static final String PARAM_CAR_SORT = "sort";
	public static final String PARAM_CAR_SORT_BY = "sort_by";
	public static final String PARAM_CAR_REGDATESORT = "regDateSort";
	public static final String PARAM_CAR_VPRSORT = "vprSort";
	public static final String PARAM_CAR_SOURCE = "carSource";
	public static final String PARAM_CAR_COLOR = "color";
	public static final String PARAM_CAR_MADE = "makerType";
	public static final String PARAM_CAR_YEAR = "year";
	public static final String PARAM_CAR_MILE = "mile";
	public static final String PARAM_CAR_MILE_AGE = "mile_age";
	public static final String PARAM_CAR_PRICE = "price";
	public static final String PARAM_CAR_BRAND = "brand";
	public static final String PARAM_CAR_SERIES = "series";
	public static final String PARAM_CAR_MODEL = "model";
	public static final String PARAM_CAR_BRAND_ID = "brand_id";
	public static final String PARAM_CAR_SERIES_ID = "series_id";
	public static final String PARAM_CAR_MODEL_ID = "model_id";
	public static final String PARAM_CAR_GEAR = "gear";
	public static final String PARAM_CAR_DRIVE = "driveType";
	public static final String PARAM_CAR_STRUCTURE = "body_type";
	public static final String PARAM_CAR_GEAR_TYPE = "gear_type";
	public static final String PARAM_CAR_FUEL_TYPE = "fuel_type";
	public static final String PARAM_CAR_DEFAULT_SORT = "";
	public static final String PARAM_CAR_LITER = "liter";
	public static final String PARAM_CAR_ENGINE = "engine";
	public static final String PARAM_CAR_DS = "ds";
	public static final String PARAM_CAR_SELLERTYPE = "sellerType";
	public static final String PARAM_CAR_SEAT = "seatNumber";//座位数
	public static final String PARAM_VIDEO_PATH = "video_path";//文件路径
	public static final String PARAM_VIDEO_CAR_TYPE = "video_car_type";//车辆类型
	public static final String PARAM_VIDEO_DESC = "video_desc";
	public static final String PARAM_VIDEO_SELL_CAR_MAP = "video_sell_car_map";
	public static final String PARAM_VIDEO_REPORT_ORDER_ID = "video_report_order_id";
	public static final String PARAM_VIDEO_REPORT_ORDER_TYPE = "video_report_order_type";
	public static final String PARAM_VIDEO_REPORT_ORDER_SERIES_NAME = "video_report_order_series_name";
	public static final String PARAM_VIDEO_REPORT_IMGS = "video_report_imgs";
	public static final String PARAM_KEY_COMPARE_CAR_ID = "compare_car_ids";
	/**
	 * The annotation makes the compiler warn wherever this key is still referenced.
	 */
	@Deprecated
	public static final String BROWSED_CAR_IDS = "browseCarIds";//近期浏览过的车辆
	//光点配置
	public static final String PARAM_LIGHT_SPOT_CONFIG = "highlightConfig";

	public static final String PARAM_COUNTRY = "country";//车辆来源：country-国别：进口，合资，国产
	//其他
	public static final String PARAM_KEY_SUBSCRIBE_INFO = "subscribeInfo";
	public static final String PARAM_KEY_SELL_CAR_INFO = "sellCarInfo";//自己发布的车
	public static final String PARAM_KEY_NOLIMIT = "noLimit";//不限，从估价输入车辆信息过来
	public static final String PARAM_KEY_ENABLENOLIMIT = "enableNoLimit";//是否需要显示不限， true 显示， false 不显示
	public static final String PARAM_KEY_CITYCODE = "cityCode";//城市代码
	public static final String PARAM_KEY_MODELINFO = "modelInfo";//车辆车型信息
	public static final String PARAM_KEY_CITYNAME = "cityName";//城市名称
	public static final String PARAM_KEY_PROVNAME = "prov";//省份名称
	public static final String PARAM_KEY_SERIESNAME = "series_name";//车系名称
	public static final String PARAM_KEY_BRANDNAME = "brandName";//品牌名称
	public static final String PARAM_KEY_MODELNAME = "modelName";//车型名称
	public static final String PARAM_KEY_BRANDID = "brandId";//品牌Id
	public static final String PARAM_KEY_SERIESID = "seriesId";//车系Id
	public static final String PARAM_KEY_MODELID = "modelId";//车型Id
	public static final String PARAM_KEY_MILESSTR = "milesStr";//行驶里程
	public static final String PARAM_KEY_REGISTER_DATE = "registerDate";//上牌时间
	public static final String PARAM_KEY_MODELPRICE = "modelPrice";//车辆指导价
	public static final String PARAM_KEY_MODELYEAR = "modelYear";//车辆年款
	public static final String PARAM_KEY_MODELMINREGYEAR = "minRegYear";//年款起始上牌时间
	/**
	 * The "accurate" variants of the registration-year bounds have values distinct from minRegYear
	 * and maxRegYear, so both sets can be stored together without collision.
	 */
	public static final String PARAM_KEY_ACC_MODELMINREGYEAR = "accurateMinRegYear";//年款起始上牌时间
	public static final String PARAM_KEY_MODELMAXREGYEAR = "maxRegYear";//年款结束上牌时间
	public static final String PARAM_KEY_ACC_MODELMAXREGYEAR = "accurateMaxRegYear";//年款结束上牌时间
	//精准估价
	public static final String PARAM_KEY_ACC_CITYNAME = "accurateCity";
	public static final String PARAM_KEY_ACC_MILESSTR = "accurateMilesStr";
	public static final String PARAM_KEY_ACC_BRANDID = "accurateBrandId";
	public static final String PARAM_KEY_ACC_SERIESID = "accurateSeriesId";
	public static final String PARAM_KEY_ACC_MODELID = "accurateModelId";
	public static final String PARAM_KEY_ACC_MODELNAME = "accurateModelName";
	public static final String PARAM_KEY_ACC_REGISTERDATE = "accurateRegisterDate";
	/**
	 * Unlike most keys in this group, these two values carry no "accurate" prefix.
	 */
	public static final String PARAM_KEY_ACC_MINPROYEAR = "minProYear";//初次领证开始时间
	public static final String PARAM_KEY_ACC_MAXPROYEAR = "maxProYear";//初次领证结束时间
	public static final String PARAM_KEY_DATE = "accurateDate";
	public static final String PARAM_KEY_BUYTIMES = "accurateTimes";
	public static final String PARAM_KEY_PAINT = "accuratePaint";
	public static final String PARAM_KEY_CARCOLOR = "accurateColor";
	public static final String PARAM_KEY_WORK = "accurateWork";
	public static final String PARAM_KEY_TRIM = "accurateTrim";
	public static final String PARAM_KEY_CAR_TYPE = "accurateCarType";
	public static final String PARAM_KEY_BLUR_SEARCH = "search_title";
	//发布车源
	public static final String PARAM_KEY_ADDRESS = "address_map";
	public static final String PARAM_KEY_ADDRESS_CITY = "address_city";
	public static final String PARAM_KEY_ADDRESS_NAME = "address_name";
	public static final String PARAM_KEY_ADDRESS_TEL = "address_tel";
	public static final String PARAM_KEY_ADDRESS_DETAIL = "address_detail";

	public static final String LAT = "Latitude";
	public static final String LNG = "Longitude";
	public static final String LIMITED_CITIES = "limitedCities";

	public static final String PARAM_MAX_PAGE_ID = "max_page_id";
	public static final String PARAM_SUBSCRIBE_ID = "id";
	public static final String NOLIMIT_CATEGORY_INITIAL = "#";
	public static final String HOT_CATEGORY_INITIAL = "热门";


	/**
	 * The request codes are all distinct, so a returned code identifies exactly one request;
	 * REQUEST_RESULT_OK is drawn from the same numbering and must stay distinct from them too.
	 */
	public static final int REQUEST_LOGIN = 1000;
	public static final int REQUEST_SEARCH_CAR = 2000;
	public static final int REQUEST_DATE = 4000;
	public static final int REQUEST_DATE_NEW = 23000;
	public static final int REQUEST_MODEL = 5000;
	public static final int REQUEST_CITY = 6000;
	public static final int REQUEST_PROV = 7000;
	public static final int REQUEST_NEW_CAR_FILTER = 9000;
	public static final int REQUEST_CAR_LITER = 10000;
	public static final int REQUEST_CAR_GEAR = 11000;
	public static final int REQUEST_CAR_ENGINE = 12000;
	public static final int REQUEST_CAR_DS = 13000;
	public static final int REQUEST_CAR_MADE = 15000;
	public static final int REQUEST_CAR_PRICE = 17000;
	public static final int REQUEST_CAR_MILE = 18000;
	public static final int REQUEST_CAR_YEAR = 19000;
	public static final int REQUEST_CAR_COLOR = 20000;
	public static final int REQUEST_RESULT_OK = 24000;
	/**
	 * The three levels rise in the order brand, series, model.
	 */
	public static final int CAR_SELECT_LEVEL_BRAND = 1;
	public static final int CAR_SELECT_LEVEL_SERIES = 2;
	public static final int CAR_SELECT_LEVEL_MODEL = 3;

	//选车请求参数
	public static final String CAR_SELECT_LEVEL = "carSelectLevel";
	public static final String BOOKCARACTIVITY_TYPE = "bookCarActivityType";

	public static final String KEY_ZHUGEID = "zhugeId";
	public static final String KEY_COMMONID = "commonId";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_USERID = "userid";
	public static final String IS_REGISTER = "isRegisterDeviceId";
	public static final String KEY_LASTFRA = "lastFra";
	public static final String KEY_OPEN_MESSAGE_LIST = "key_open_message_list";
	public static final String KEY_FROM_CAR_DETAIL = "key_from_car_detail";
	public static final String KEY_CAR_DETAIL_MSG = "key_car_detail_msg";
	public static final String VALUE_OPEN_MESSAGE_LIST = "value_open_message_list";
	public static final String LAST_CLASS_NAME = "last_class_name";

	/**
	 * The action strings spell "BORADCAST" even though the constant names say "BROADCAST"; a
	 * sender or receiver matching by literal must use the value, not the name.
	 */
	public static final String BROADCAST_NEW_MSG = "com.privetor.BORADCAST_NEW_MSG";//未读取消息数量更新Broadcast Action
	public static final String BROADCAST_MSG_TYPE = "BROADCAST_MSG_TYPE";//BORADCAST_NEW_MSG类型
	public static final String BROADCAST_EXTRA_TYPE = "BORADCAST_EXTRA_TYPE";//额外信息
	public static final String BROADCAST_READ_MSG = "com.privetor.BORADCAST_READ_MSG";//读取消息Broadcast Action

	/**
	 * Held as the string "-1", not an int, so it only matches a type that is also compared as
	 * text.
	 */
	public static final String DELETE_MESSAGE = "-1";//当所有消息读取完毕时推送的type

	public static final String TITLE = "title";//title
	public static final String BUSINESS_KEY = "business_key";
	public static final String CHE300_OPERATION = "che300_operation";//车300大按钮持久化key

	/**
	 * Uses an app-specific scheme rather than http, so whatever opens it has to recognize that
	 * scheme.
	 */
	public static final String CHE300_LOAN_GUIDE = "che300://open/webv/loan_guide.html"; //车贷公共的导向

	public static final String C2C_NEW_ILLEGAL_MSG = "C2C_NEW_ILLEGAL_MSG";//检测到最新的违章信息（车辆有新的违章信息后推送）
	public static final String C2C_VIN_MANUAL_VERIFY_SUCC = "C2C_VIN_MANUAL_VERIFY_SUCC";//自有车辆VIN硬件认证通过推送（VIN码查询中，车辆信息一致性核对的手工VIN码认证通过后推送）


	/**
	 * Business keys are numeric strings with gaps in the numbering; compare them with equals, not
	 * as numbers.
	 */
	public static class BusinessKey{
		public static final String VIN_DISCERN = "1";
		public static final String ACCURATE = "2";//		整车评估
		public static final String MAINTENANCE_QUERY = "3";//		检测报告里的保养查询
		public static final String ACCIDENT = "6";//		检测报告里的车况解析查询
		public static final String CAR_HISTORY = "7";//		卖车档案购买

		public static final String EXECUTOR = "22";
		public static final String MANUAL_CHECK_UP = "23";
		public static final String ACCIDENT_VEHICLE = "25";
		public static final String COMP_QUERY = "26";
		public static final String CAR_INFO = "27";
		public static final String MORTGAGE_STATE = "28";

	}

	/**
	 * Each push type's value equals its constant name except EVAL_MAINTAIN_SUCC,
	 * EVAL_MAINTAIN_FAIL and PER_ERROR_REPORT_MSG, so those three must be matched by value.
	 */
	public static class Push {
		public static final String DEFAULT = "DEFAULT";
		public static final String OPEN = "OPEN";
		public static final String OPEN_L = "OPEN_L";
		public static final String URL = "URL";
		public static final String URL_L = "URL_L";
		public static final String TOPIC_PRAISE_MSG = "TOPIC_PRAISE_MSG";//话题点赞消息
		public static final String COMMENT_PRAISE_MSG = "COMMENT_PRAISE_MSG";//评论点赞消息
		public static final String TOPIC_REPLY_MSG = "TOPIC_REPLY_MSG";//对话题回复消息
		public static final String COMMENT_REPLY_MSG = "COMMENT_REPLY_MSG";//对评论回复消息
		public static final String USER_COUPON = "USER_COUPON"; //优惠券收入
		public static final String TOPIC_REJECT_MSG = "TOPIC_REJECT_MSG"; //话题审核失败
		public static final String C2C_VH_HIS_FAIL = "C2C_VH_HIS_FAIL"; //过户验车审核失败
		public static final String C2C_VH_HIS_OUT = "C2C_VH_HIS_OUT"; //过户验车审核通过
		public static final String SYSTEM_MSG = "SYSTEM_MSG"; //系统通知
		public static final String C2C_GROUPCAST_MSG = "C2C_GROUPCAST_MSG"; //服务通知
		public static final String ADD_BLACK_USER_MSG = "ADD_BLACK_USER_MSG"; //系统警告
		public static final String C2C_INS_QUERY_OUT = "C2C_INS_QUERY_OUT"; //保险查询成功
		public static final String C2C_COMP_VEHICLE_OUT = "C2C_COMP_VEHICLE_OUT";//交警冲章记录查询成功
		public static final String C2C_COMP_VEHICLE_FAIL = "C2C_COMP_VEHICLE_FAIL";//交警冲章记录查询失败
		/**
		 * "C2C_MTA_QUERY_HIS_FAILED" and EVAL_MAINTAIN_FAIL's "C2C_MTA_QUERY_HIS_FAIL" are two
		 * different strings, so a check against one does not match the other.
		 */
		public static final String C2C_MTA_QUERY_HIS_FAILED = "C2C_MTA_QUERY_HIS_FAILED";//保养查询失败
		public static final String C2C_MORTGAGE_HIS_OUT = "C2C_MORTGAGE_HIS_OUT";//查询抵押记录成功
		public static final String C2C_BUY_CAR_EVAL_MSG = "C2C_BUY_CAR_EVAL_MSG";//买车评估成功
		public static final String SUBSCRIBE_HAS_NEW_CAR_MSG = "SUBSCRIBE_HAS_NEW_CAR_MSG";//包含新车源的订阅
		public static final String C2C_FAVOR_CAR_ILLEGAL_MSG = "C2C_FAVOR_CAR_ILLEGAL_MSG";//收藏车辆新增违章
		public static final String C2C_FAVOR_CAR_EVAL_MSG = "C2C_FAVOR_CAR_EVAL_MSG";//收藏车辆新增评估
		public static final String VIDEO_COMMENT_PRAISE_MSG = "VIDEO_COMMENT_PRAISE_MSG";//我的视频评论点赞
		public static final String VIDEO_COMMENT_REPLY_MSG = "VIDEO_COMMENT_REPLY_MSG";//我的视频评论回复
		public static final String VIDEO_SELL_CAR_PRAISE_MSG = "VIDEO_SELL_CAR_PRAISE_MSG";//我的陪卖车辆点赞
		public static final String VIDEO_SELL_CAR_REPLY_MSG = "VIDEO_SELL_CAR_REPLY_MSG";//我的陪卖车辆评论回复
		public static final String VIDEO_SELL_CAR_COMMENT_PRAISE_MSG = "VIDEO_SELL_CAR_COMMENT_PRAISE_MSG";//陪卖视频评论点赞
		public static final String VIDEO_SELL_CAR_COMMENT_REPLY_MSG = "VIDEO_SELL_CAR_COMMENT_REPLY_MSG";//陪卖视频评论回复
		public static final String DISHONEST_INQUIRY_FAIL = "DISHONEST_INQUIRY_FAIL";//非法网站查询失败
		public static final String C2C_GUESSCAR_AWARD_MSG = "C2C_GUESSCAR_AWARD_MSG";//押价积分信息
		public static final String C2C_VIN_MANUAL_VERIFY_MSG = "C2C_VIN_MANUAL_VERIFY_MSG";//硬件认证码数据推送（VIN码查询中，输入VIN码、前端车辆信息核对通过后推送）
		public static final String C2C_VIN_MANUAL_VERIFY_FAIL_MSG = "C2C_VIN_MANUAL_VERIFY_FAIL_MSG";//硬件认证码审核未通过（VIN码查询中，输入VIN码、前端车辆信息、核验后未通过）
		public static final String EVAL_MAINTAIN_SUCC = "C2C_MTA_QUERY_HIS_OUT";//保养查询完成
		public static final String EVAL_MAINTAIN_FAIL = "C2C_MTA_QUERY_HIS_FAIL";//保养查询失败
		public static final String PER_ERROR_REPORT_MSG = "PER_ERROR_REPORT";//快速评估结果推送
	}

	/**
	 * The gear codes match the values in bookSpeedItem, and the engine codes match those in
	 * bookEngineItem, so a value chosen from either list can be compared directly with these
	 * constants.
	 */
	public static class Subscribe{
		public static final String GEAR_TYPE_MANUAL = "1";
		public static final String GEAR_TYPE_AUTO = "2";
		public static final String ENGINE_TYPE_NATURAL = "0";
		public static final String ENGINE_TYPE_TURBO = "1";
	}

	/**
	 * Most values are class-name-like strings; JUDGE, NO_CHECK and CHECK are plain tokens.
	 */
	public static final String CAR = "CarFragment";//买车模块
	public static final String FIND = "FindFragment";//发现模块
	public static final String HOME = "HomeFragment";//首页
	public static final String SELL_CAR = "SellCarFragmentA";//发布车源
	public static final String JUDGE = "Judge";//估价模块
	public static final String NO_CHECK = "no_check";
	public static final String ASSESS = "QuickAssessFragment";

	public static final String OIL_PRICE = "OilPriceActivity";//油价页面
	public static final String CAR_BASICINFO = "CarBasicInfoActivity";//车辆介绍页面
	public static final String ASSESS_RESULT = "AssessResultActivity";//报告页面

	public static final String CHECK = "check";//车300验证

	public static final String SP_NO_CHANGE_CITY_NAME = "noChangeCityName";//不可改动的城市缓存
	public static final String SP_HOME_LEFT_TOP_CITY_NAME = "HomeLeftTopCityName";//首页左上角城市缓存
	/**
	 * Built by concatenation, so CAR "CarFragment" plus "City" gives "CarFragmentCity"; renaming
	 * CAR also renames this cache key and orphans values saved under the old one.
	 */
	public static final String SP_CAR_CITY_NAME = CAR + "City";//买车模块城市缓存
	/**
	 * Likewise "QuickAssessFragment" plus "City" gives "QuickAssessFragmentCity", and the next two
	 * lines give "AssessResultActivityCity" and "CarBasicInfoActivityCity".
	 */
	public static final String SP_ASSESS_CITY_NAME = ASSESS + "City";//估价模块城市缓存
	public static final String SP_ASSESS_RESULT_CITY_Name = ASSESS_RESULT + "City";//报告界面城市缓存
	public static final String SP_CAR_BASICINFO_CITY_NAME = CAR_BASICINFO + "City";
	public static final String SP_HAS_IDENTITY = "hasIdentity";

//	颜色值
	public static final int COLOR_BLACK = 0xff666666;
	public static final int COLOR_ORANGE = 0xFFFF6600;
	/**
	 * Two separate code sets share this block: DIALOG_CONFIRM_BUTTON_PROCESS and BOOK_CAR both
	 * equal 0, while ADVANCE_SEARCH through FILTER_FROM_SEARCH_CAR_LIST run 1 to 6 without
	 * repeats.
	 */
	public static final int DIALOG_CONFIRM_BUTTON_PROCESS = 0;
	public static final int ADVANCE_SEARCH = 1;
	public static final int ADD_SUBSCRIPTION = 2;
	public static final int ADVANCE_SEARCH_FROM_FILTER_LIST = 3;
	public static final int SELECT_CAR = 4;
	public static final int EDIT_SUBSCRIPTION = 5;
	public static final int FILTER_FROM_SEARCH_CAR_LIST = 6;
	public static final int BOOK_CAR = 0;
	/**
	 * User-facing text shown as is, not a key.
	 */
	public static final String NETWORK_ERROR_MSG = "网络开小差了，请检查网络！";
	public static final String FLAG = "flag";

    //*****************预约寻车静态列表
	public static ArrayList<TwoInfo> bookPriceItem = new ArrayList<>(); //预约成交价
	/**
	 * Null only while the class is being initialized; the static block assigns it before any other
	 * class can read it.
	 */
	public static ArrayList<TwoInfo> bookMileItem; //公里数
	public static ArrayList<TwoInfo> bookYearItem; //上牌年限
	public static ArrayList<TwoInfo> bookOutItem; //排量
	public static ArrayList<TwoInfo> bookSpeedItem; //变速箱
	public static ArrayList<TwoInfo> bookDriveItem; //驱动方式
	public static ArrayList<TwoInfo> bookEngineItem; //进气方式
	public static ArrayList<TwoInfo> bookStandardItem;  //排放标准
	public static ArrayList<TwoInfo> newCarBookStandardItem;  //排放标准
	public static ArrayList<TwoInfo> bookSellerItem; //卖家类型
	public static ArrayList<TwoInfo> bookMadeItem; //生产类型
	public static ArrayList<TwoInfo> bookOilItem;//燃油类型
	public static ArrayList<TwoInfo> timesItem;//过户次数
	public static ArrayList<TwoInfo> bookingPriceItem;//期望加价
	public static ArrayList<TwoInfo> sellerSortItem;//经销商排序
	public static ArrayList<TwoInfo> bookSeatItem;// 座位数
	public static ArrayList<TwoInfo> bookCarStructure;// 车辆结构

	static {
		// Values are in "low-high" form; "0" stands for the unlimited choice and a single number
		// marks an open top band, so "30" goes with the label for 300,000 and above.
		bookPriceItem.add(new TwoInfo("不限", "0"));
		bookPriceItem.add(new TwoInfo("3万以下", "0-3"));
		bookPriceItem.add(new TwoInfo("3-5万", "3-5"));
		bookPriceItem.add(new TwoInfo("5-10万", "5-10"));
		bookPriceItem.add(new TwoInfo("10-15万", "10-15"));
		bookPriceItem.add(new TwoInfo("15-20万", "15-20"));
		bookPriceItem.add(new TwoInfo("20-25万", "20-25"));
		bookPriceItem.add(new TwoInfo("25-30万", "25-30"));
		bookPriceItem.add(new TwoInfo("30万以上", "30"));

		bookMileItem = new ArrayList<>();
		// Every band starts at 0, so each value is a cap, as in "0-5" for under 50,000 km.
		bookMileItem.add(new TwoInfo("不限", "0"));
		bookMileItem.add(new TwoInfo("1万公里内", "0-1"));
		bookMileItem.add(new TwoInfo("3万公里内", "0-3"));
		bookMileItem.add(new TwoInfo("5万公里内", "0-5"));
		bookMileItem.add(new TwoInfo("8万公里内", "0-8"));
		bookMileItem.add(new TwoInfo("10万公里内", "0-10"));

		bookYearItem = new ArrayList<>();
		bookYearItem.add(new TwoInfo("不限", "0"));
		bookYearItem.add(new TwoInfo("1年内", "0-1"));
		bookYearItem.add(new TwoInfo("3年内", "0-3"));
		bookYearItem.add(new TwoInfo("5年内", "0-5"));
		bookYearItem.add(new TwoInfo("8年内", "0-8"));
		bookYearItem.add(new TwoInfo("10年内", "0-10"));

		bookOutItem = new ArrayList<>();
		bookOutItem.add(new TwoInfo("不限", "0"));
		// Bounds may be decimals such as "1.1-1.6", and the top band is the single value "4.0".
		bookOutItem.add(new TwoInfo("1.0L及以下", "0-1"));
		bookOutItem.add(new TwoInfo("1.1-1.6L", "1.1-1.6"));
		bookOutItem.add(new TwoInfo("1.7-2.0L", "1.7-2.0"));
		bookOutItem.add(new TwoInfo("2.1-2.5L", "2.1-2.5"));
		bookOutItem.add(new TwoInfo("2.6-3.0L", "2.6-3.0"));
		bookOutItem.add(new TwoInfo("3.1-4.0L", "3.1-4.0"));
		bookOutItem.add(new TwoInfo("4.0L及以上", "4.0"));

		bookSpeedItem = new ArrayList<>();
		// Unlike the price, mileage and year lists, the unlimited entry here and in the lists that
		// follow is not "0".
		bookSpeedItem.add(new TwoInfo("不限", ""));
		bookSpeedItem.add(new TwoInfo("手动", "1"));
		bookSpeedItem.add(new TwoInfo("自动", "2"));

		bookDriveItem = new ArrayList<>();
		bookDriveItem.add(new TwoInfo("不限", ""));
		// Entries are listed in display order, not value order: front, rear, two-wheel and
		// four-wheel drive carry 3, 4, 1 and 2.
		bookDriveItem.add(new TwoInfo("前驱", "3"));
		bookDriveItem.add(new TwoInfo("后驱", "4"));
		bookDriveItem.add(new TwoInfo("两驱", "1"));
		bookDriveItem.add(new TwoInfo("四驱", "2"));

		bookEngineItem = new ArrayList<>();
		bookEngineItem.add(new TwoInfo("不限", ""));
		bookEngineItem.add(new TwoInfo("自然吸气", "0"));
		bookEngineItem.add(new TwoInfo("涡轮增压", "1"));

		bookStandardItem = new ArrayList<>();
		bookStandardItem.add(new TwoInfo("不限", ""));
		// Values mix forms: "6" and "5" are single standards, while "4-0", "3-0" and "2-0" use the
		// two-part form.
		bookStandardItem.add(new TwoInfo("国六", "6"));
        bookStandardItem.add(new TwoInfo("国五", "5"));
		bookStandardItem.add(new TwoInfo("国四及以上", "4-0"));
		bookStandardItem.add(new TwoInfo("国三及以上", "3-0"));
		bookStandardItem.add(new TwoInfo("国二及以上", "2-0"));

		newCarBookStandardItem = new ArrayList<>();
		// A shorter variant for new cars in which every standard, including "4", is a single value
		// with no two-part form.
		newCarBookStandardItem.add(new TwoInfo("不限", ""));
		newCarBookStandardItem.add(new TwoInfo("国六", "6"));
		newCarBookStandardItem.add(new TwoInfo("国五", "5"));
		newCarBookStandardItem.add(new TwoInfo("国四", "4"));

		bookSellerItem = new ArrayList<>();
		bookSellerItem.add(new TwoInfo("不限", ""));
		bookSellerItem.add(new TwoInfo("个人", "1"));
		bookSellerItem.add(new TwoInfo("商家", "2"));

		bookMadeItem = new ArrayList<>();
		bookMadeItem.add(new TwoInfo("不限", ""));
		// Import, joint venture and domestic carry 3, 2 and 1, listed in descending value order.
		bookMadeItem.add(new TwoInfo("进口", "3"));
		bookMadeItem.add(new TwoInfo("合资", "2"));
		bookMadeItem.add(new TwoInfo("国产", "1"));

		bookOilItem = new ArrayList<>();
		bookOilItem.add(new TwoInfo("不限", ""));
		bookOilItem.add(new TwoInfo("汽油", "0"));
		bookOilItem.add(new TwoInfo("柴油", "1"));
		bookOilItem.add(new TwoInfo("纯电动", "2"));
		bookOilItem.add(new TwoInfo("油电混合", "3"));
		bookOilItem.add(new TwoInfo("油气混合", "4"));
		bookOilItem.add(new TwoInfo("天然气", "5"));

		timesItem = new ArrayList<>();
        // Counts 0 to 10 map to their own digits, and the "more than 10" entry takes "11", one
        // above the largest exact count.
        timesItem.add(new TwoInfo("0次","0"));
        timesItem.add(new TwoInfo("1次","1"));
		timesItem.add(new TwoInfo("2次","2"));
		timesItem.add(new TwoInfo("3次","3"));
		timesItem.add(new TwoInfo("4次","4"));
        timesItem.add(new TwoInfo("5次","5"));
        timesItem.add(new TwoInfo("6次","6"));
        timesItem.add(new TwoInfo("7次","7"));
        timesItem.add(new TwoInfo("8次","8"));
        timesItem.add(new TwoInfo("9次","9"));
        timesItem.add(new TwoInfo("10次","10"));
        timesItem.add(new TwoInfo("10次以上","11"));

		bookingPriceItem = new ArrayList<>();
		// Bands differ from bookPriceItem (0-5, 5-10, 10-20 and so on), so a value from one list
		// is not a valid choice in the other.
		bookingPriceItem.add(new TwoInfo("不限", "0"));
		bookingPriceItem.add(new TwoInfo("5万以下", "0-5"));
		bookingPriceItem.add(new TwoInfo("5-10万", "5-10"));
		bookingPriceItem.add(new TwoInfo("10-20万", "10-20"));
		bookingPriceItem.add(new TwoInfo("20-30万", "20-30"));
		bookingPriceItem.add(new TwoInfo("30-50万", "30-50"));
		bookingPriceItem.add(new TwoInfo("50万以上", "50"));


		sellerSortItem = new ArrayList<>();
		// Values are sort identifiers rather than numbers, and there is no unlimited entry; the
		// first item is the default sort.
		sellerSortItem.add(new TwoInfo("默认排序", "default_sort"));
		sellerSortItem.add(new TwoInfo("信用分高", "dealer_score_sort"));
		sellerSortItem.add(new TwoInfo("优先认证商家", "is_certified_sort"));

		bookSeatItem = new ArrayList<>();
		bookSeatItem.add(new TwoInfo("不限", ""));
		bookSeatItem.add(new TwoInfo("2座", "2"));
		bookSeatItem.add(new TwoInfo("4座", "4"));
		bookSeatItem.add(new TwoInfo("5座", "5"));
		bookSeatItem.add(new TwoInfo("6座", "6"));
		// Written in the same "low-high" form as the other bands, with 999 as the upper end of the
		// seven-and-above band.
		bookSeatItem.add(new TwoInfo("7座及以上", "7-999"));

		// Double-brace initialization creates an anonymous subclass of ArrayList whose instance
		// initializer runs these adds; here each value repeats its label text instead of a numeric
		// code.
		bookCarStructure = new ArrayList<TwoInfo>(){{
			add(new TwoInfo("不限", ""));
			add(new TwoInfo("两厢","两厢"));
			add(new TwoInfo("三厢","三厢"));
			add(new TwoInfo("掀背","掀背"));
			add(new TwoInfo("旅行车","旅行车"));
			add(new TwoInfo("敞篷车","敞篷车"));
		}};
	}
}
