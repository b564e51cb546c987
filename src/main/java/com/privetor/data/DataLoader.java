/*
 * Wraps the app's server calls and its local stores behind one process-wide instance that
 * getInstance creates. Each request method builds a path or a parameter map and sends it through
 * doGet or doPost. Those add the shared device, channel, version, timestamp and signature fields,
 * then hand the full URL to doRequest, whose HTTPResult the caller parses into a RestResult,
 * Result or bean. Static fields cache several replies for the life of the process. Assessment,
 * search and browse histories live in SQLite with in-memory lists kept in step. Cities and flags
 * go to the "share" preferences file, and a static location client feeds the located city back
 * through those preferences and an event.
 */
package com.privetor.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.privetor.database.Car300DatabaseHelper;
import com.privetor.event.EventHolder;
import com.privetor.net.HttpHelper;
import com.privetor.util.CommonUtils;
import com.privetor.util.JsonUtils;
import com.privetor.util.PrefsUtils;
import com.privetor.util.ThreadPoolUtils;
import com.ralrevel.toc.application.Car300App;
import com.ralrevel.toc.application.ClientInfo;
import com.ralrevel.toc.application.startup.OnlineParamsLoader;
import com.ralrevel.toc.helper2.MessageRouter;
import com.ralrevel.toc.helper2.UserInfoHelper;
import com.common.crypt.Crypt;
import com.branerio.permission.PermissionRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrevel.toc.module.sellcar.SellCarHelp;
import kotlin.Unit;
import com.qq.e.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起网络请求的方法封装入口类
 */
public class DataLoader {
    /**
     * The "{0}" placeholder is left in the path; getPraiseURL returns the URL with the placeholder
     * still in it.
     */
    private static final String CAR_PRAISE_PATH = "/api/lib/util/series/koubei?series_id={0}&che300_wap=android";
    /**
     * The base URLs are not final so that the static block below can replace them. getServerURL,
     * getOpenURL, getAggrementURL and getPicURL each choose between a formal and a test pair by
     * isFormalServer.
     */
    public static String CURRENT_SERVER = "https://dingjia.service.example";
    public static String TEST_SERVER = "http://dingjia.ceshi.service.example";
    public static String AGGREMENT_SERVER = "http://www.service.example";
    public static String TEST_AGGREMENT_SERVER = "http://www.ceshi.service.example";
    public static String AD_CURRENT_SERVER = "https://open.service.example";
    public static String AD_TEST_SERVER = "http://open.ceshi.service.example";
    public static String PIC_SERVER = "http://pic.service.example";
    public static String TEST_PIC_SERVER = "http://pic.ceshi.service.example";

    // One setting, the system property "privetor.server" (e.g. http://127.0.0.1:8080, set before
    // this class loads), points every base URL above at that server instead.
    static {
        String server = System.getProperty("privetor.server");
        if (server != null && !server.isEmpty()) {
            CURRENT_SERVER = TEST_SERVER = AGGREMENT_SERVER = TEST_AGGREMENT_SERVER = server;
            AD_CURRENT_SERVER = AD_TEST_SERVER = PIC_SERVER = TEST_PIC_SERVER = server;
        }
    }
    /**
     * 定位获取城市成功
     */
    public static final int GET_LOCATION_SUCCESS = 16716340;
    /**
     * 定位获取城市失败
     */
    public static final int GET_LOCATION_FAIL = -1044481;
    /**
     * Preferences key under which setTempCity stores its whole province-to-city map as one JSON
     * object string.
     */
    private static final String CITY_MAP_KEY = "cityMap";
    /**
     * Host list for switchServer. The constructor appends the current server, so the list gains
     * one entry per DataLoader built, and getInstance builds one per process.
     */
    private static List<String> SERVERS = new ArrayList<String>();
    public static String ROOT_PATH = "/api/v289/";
    /**
     * Log tag. It stays empty unless the constructor finds the "fortest" channel with the test
     * server chosen.
     */
    private static String TAG = "";
    /**
     * The singleton, created lazily by getInstance under the class lock.
     */
    private static DataLoader instance_;
    // for gps location
    private static LocationClient mLocationClient = null;
    /**
     * Loaded lazily from preferences by setTempCity or getTempCity and written back whole on every
     * change.
     */
    private static Map<String, String> tempCityMap_;
    private Car300DatabaseHelper dbHelper_;
    private Context context_;
    private static List<String> brandInitials_;
    /**
     * Search history per category. It is filled by getSearchInfo, and addSearchInfo and
     * clearSearchInfo change it in step with the search_history table.
     */
    private static Map<String, List<CarSearchInfo>> carSearchInfoMap_;
    /**
     * Hot searches, fetched once by getPopSearch and kept only after a reply parses.
     */
    private static List<NewCarSearchInfo> popSearchInfos_;
    /**
     * In-memory copy of the assess_history table, newest first. Methods that remove records read
     * this field directly, so getAssessHistory must have run before they do.
     */
    private static List<AssessHistoryInfo> assessHistoryInfo_;
    /**
     * Set by setOnlineInfo. getOnlineInfo substitutes an empty OnlineInfo while it is null.
     */
    private static OnlineInfo onlineInfo;
    /**
     * Cache for getNewCarBrandList. It is refetched while it or its data list is null or empty.
     */
    private static NewBrandInfo newCarBrands;
    /**
     * Default phone number. setTel replaces it with non-empty values only.
     */
    private static String TEL = "400-000-0000";
    private static String ENSURE_TEL = "13000000000";
    /**
     * True selects the production URLs everywhere. In the "fortest" channel the constructor
     * overrides it from preferences.
     */
    public static boolean isFormalServer = true;


    public Car300DatabaseHelper getDbHelper() {
        return dbHelper_;
    }

    /**
     * Brings the local database up to date after an app upgrade: missing tables and columns are
     * added, then the version steps after oldVersion up to newVersion run.
     */
    public void onUpgradeDb(int oldVersion, int newVersion) {
        // The writable database is opened first so that onUpgrade works on a live handle.
        dbHelper_.onUpgrade(dbHelper_.getWritableDatabase(), oldVersion, newVersion);
    }

    /**
     * Keeps the context that getInstance passes in. In the "fortest" channel it reads the
     * isFormalServer preference, which swichToAffairOrTestServer writes, so a server switch takes
     * effect when a later process builds the instance. Because isFormalServer is static, that
     * value then drives every URL getter. The server chosen this way becomes the first entry of
     * SERVERS.
     */
    private DataLoader(Context context) {
        if (dbHelper_ == null) {
            dbHelper_ = new Car300DatabaseHelper(context);
        }
        context_ = context;
        if (CommonUtils.getChannelId(context).equals("fortest")) {
            isFormalServer = PrefsUtils.getBoolean2(context, "isFormalServer", isFormalServer);
            TAG = !isFormalServer ? "DataLoader" : "";
        }
        SERVERS.add(getServerURL());
    }

    /**
     * 获取在线参数
     *
     * @return {@link OnlineInfo}
     */
    public static OnlineInfo getOnlineInfo() {
        // Asks the loader to fetch the online parameters when they have not been loaded. The
        // method never returns null: if nothing has been set, an empty OnlineInfo is created and
        // kept.
        if (!OnlineParamsLoader.instance.isOnlineLoaded()) {
            OnlineParamsLoader.loadOnlineParams();
        }
        if (onlineInfo == null) {
            onlineInfo = new OnlineInfo();
        }
        return onlineInfo;
    }

    /**
     * 设置在线参数
     *
     * @param onlineInfo {@link OnlineInfo}
     */
    public static void setOnlineInfo(OnlineInfo onlineInfo) {
        DataLoader.onlineInfo = onlineInfo;
    }

    /**
     * 缓存电话
     *
     * @param tel 电话
     */
    public static void setTel(String tel) {
        // An empty or null number is ignored, so the previous value, or the default, stays in
        // place.
        if (CommonUtils.isNotEmpty(tel)) {
            TEL = tel;
        }
    }

    public static String getTel() {
        return TEL;
    }

    public static String getEnsureTel() {
        return ENSURE_TEL;
    }

    /**
     * 缓存保障热线电话
     *
     * @param tel 电话
     */
    public static void setEnsureTel(String tel) {
        if (CommonUtils.isNotEmpty(tel)) {
            ENSURE_TEL = tel;
        }
    }

    /**
     * 缓存city
     *
     * @param province
     * @param city
     */
    public synchronized void setTempCity(String province, String city) {
        // The map is persisted in full after each put. Writing the same province again replaces
        // its city, and the synchronized method keeps the lazy load and the write from
        // interleaving.
        if (tempCityMap_ == null) {
            tempCityMap_ = loadMap(CITY_MAP_KEY);
        }
        tempCityMap_.put(province, city);
        saveMap(CITY_MAP_KEY, tempCityMap_);
    }

    /**
     * 读取缓存的city
     *
     * @param key 缓存时用的键
     */
    public synchronized String getTempCity(String key) {
        // Returns null when no city has been cached for this key.
        if (tempCityMap_ == null) {
            tempCityMap_ = loadMap(CITY_MAP_KEY);
        }
        return tempCityMap_.get(key);
    }

    public Context getContext() {
        return context_;
    }

    /**
     * Stores the application context so the singleton never holds an Activity. The context
     * argument is ignored on every call after the first.
     */
    public static synchronized DataLoader getInstance(Context context) {
        if (instance_ == null) {
            instance_ = new DataLoader(context.getApplicationContext());
        }
        return instance_;
    }

    public void closeDB() {
        dbHelper_.close();
    }

    /**
     * 位置服务：存储城市
     *
     * @param initCity 城市
     */
    public void saveInitCity(String initCity) {
        // Data.getCityID returns 0 for a name it does not know. Such a name is stored as "", so
        // this method stores either a known city or an empty string.
        if (Data.getCityID(initCity) == 0) {
            initCity = "";
        }
        save(context_, "city", initCity);
    }

    /**
     * 获取初始化定位城市
     *
     * @return 初始化定位城市
     */
    public String getInitCity() {
        // Reads the "city" key. It returns "" when no location has been saved yet.
        String germCity = "";
        return load(context_, "city", germCity);
    }


    /*****
     *
     * 获取地理位置
     *
     */
    public void getLocationCity(final Activity activity,
                                final Handler handler) {
        // Captured so that the background thread below can read the saved city back through this
        // instance.
        final DataLoader loader = this;

        // The location work runs inside the permission request's callback. The client is started
        // there, and a separate thread waits for its result.
        PermissionRequest.with(activity, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE").request(() -> {
            startInitLocation(activity);
            // The listener in startInitLocation stops the client after one fix, so this thread
            // waits for isStarted to turn false or for 5000 ms to pass, whichever comes first. The
            // outcome is reported through the handler's message codes.
            new Thread(() -> {
                RestResult restResult = new RestResult();
                restResult.setSuccess(false);
                long startTime = System.currentTimeMillis();
                // mLocationClient is non-null here because startInitLocation, called just above,
                // creates it on first use.
                while (mLocationClient.isStarted()) {
                    long endTime = System.currentTimeMillis();
                    // On timeout the client is stopped and GET_LOCATION_FAIL is sent with the
                    // message text. The return keeps the success message from being sent as well.
                    if (endTime - startTime > 5000) {
                        mLocationClient.stop();
                        restResult.setSuccess(false);
                        restResult.setMessage("未获取到定位城市，请确认网络连接良好");
                        handler.obtainMessage(GET_LOCATION_FAIL,
                                restResult.getMessage()).sendToTarget();
                        return;
                    }
                    try {
                        // Polling every 10 ms gives about 500 checks before the 5000 ms limit.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Success only means the client stopped. The city sent may be "" when the fix had
                // no city or Data did not know the name.
                restResult.setSuccess(true);
                // The city is read back from preferences. The listener saves it before it stops
                // the client, so the value read here is the one from this fix.
                restResult.setData(loader.getInitCity());
                handler.obtainMessage(GET_LOCATION_SUCCESS,
                        restResult.getData()).sendToTarget();
            }).start();
        });


    }

    // 位置监听
    public void startInitLocation(Context context) {
        // The application context, not the caller's, is captured by the listener, which lives as
        // long as the static client.
        final Context applicationContext = context.getApplicationContext();
        final DataLoader loader = this;
        // The first call creates the client, registers the listener, sets the options and starts
        // it. Later calls only start the same client again with the listener and options from that
        // first call.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(applicationContext);
            // Runs once per start. It saves coordinates, city, district and province, posts
            // INITLOCATION and then stops the client.
            mLocationClient.registerLocationListener(location -> {
                long startTime = System.currentTimeMillis();
                String city = "";
                String district = "";
                // With a null location, city and district stay "". The empty city is still saved
                // and still posted in the event.
                if (location != null) {
                    city = location.getCity();
                    // The coordinates are doubles; save stores them through toString, so they are
                    // read back as strings.
                    loader.save(applicationContext, "Longitude", location.getLongitude());
                    loader.save(applicationContext, "Latitude", location.getLatitude());
                    if (city == null) {
                        city = "";
                    } else {
                        // Any name that contains "市" loses its last character, except "吉林市", which
                        // is kept whole. For example "南京市" becomes "南京".
                        if (city.contains("市")&&!city.equals("吉林市")) {
                            city = city.substring(0, city.length() - 1);
                        }
                    }
                    Log.i("LoadingDialog", "------定位逻辑获得城市-----------");

                    district = location.getDistrict();
                    if (district == null) {
                        district = "";
                    }
                }
                final String city1 = city;
                // The city is saved here, before the client stops. The district and province
                // saves run on the thread pool, so they can finish in any order and after the
                // event below is posted.
                loader.saveInitCity(city1);
                final String district1 = district;
                ThreadPoolUtils.execute(() -> loader.saveInitDis(district1));
                String province = "";
                // The province is found through a chain: city name to city id, city id to province
                // id, province id to ProvinceInfo. A city that Data does not know gives a null
                // ProvinceInfo, and the province saved is "".
                ProvinceInfo provinceInfo = Data.getProvince(Data.getCityProvinceID(Data
                        .getCityID(city)));
                if (provinceInfo != null) {
                    province = provinceInfo.getProvinceName();
                }
                final String province1 = province;
                ThreadPoolUtils.execute(() -> loader.saveInitProv(province1));
                // The time logged covers only this listener body, not the wait for the fix.
                Log.d("MainActivity", "Locate city costs " + (System.currentTimeMillis() - startTime));
                CityInfo cityInfo = new CityInfo();
                cityInfo.setCityName(city);
                // The CityInfo is stored on the shared INITLOCATION constant before the constant
                // is posted. Subscribers read it from there, and the next fix replaces it.
                EventHolder.EventType.INITLOCATION.setValue(cityInfo);
                EventBus.getDefault().post(EventHolder.EventType.INITLOCATION);
                // Stopping the client here is what ends the isStarted polling loop in
                // getLocationCity.
                mLocationClient.stop();
            });

            // 配置定位SDK参数
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
            option.setCoorType("gcj02"); // 坐标类型gcj02
            // 设置发起定位请求的间隔
            option.setScanSpan(5000);
            option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
            // The product name passed to the location client is the app's own app_name string
            // resource.
            option.setProdName(context.getString(R.string.app_name));

            // 设置locationClientOption
            mLocationClient.setLocOption(option);
            mLocationClient.start();
        } else {
            mLocationClient.start();
        }

    }

    /**
     * 位置服务：存储当前所在区
     *
     * @param dis 当前所在区
     */
    public void saveInitDis(String dis) {
        // The "dis" key is written from the thread pool by the location listener, so it can land
        // after the location event has been posted.
        save(context_, "dis", dis);
    }

    /**
     * 获得当前所在区
     *
     * @return 当前位置的地区
     */
    public String getInitDis() {
        return load(context_, "dis", "");
    }

    /**
     * 位置服务：存储当前所在省份
     *
     * @param province 省份
     */
    public void saveInitProv(String province) {
        // Written from the thread pool in the location listener, like the district, so it may lag
        // behind the saved city.
        save(context_, "prov", province);
    }

    /**
     * 获取初始化定位省份
     *
     * @return 初始化定位省份
     */
    public String getInitProv() {
        String province = "";
        return load(context_, "prov", province);
    }

    /**
     * First drops incomplete records, then drops an earlier record for the same car. The new
     * record then goes to the head of both the cache and the table, so each car, city, mileage and
     * registration date combination appears once.
     */
    public void addAssessHistory(AssessHistoryInfo assInfo) {
        // delete incomplete records and the one that already exists
        getAssessHistory();
        List<Long> assIds = new ArrayList<>();
        // The ids are collected first and then removed. removeAssessHistory deletes each one from
        // both the cache and the table, and records with a blank city or mileage never survive an
        // add.
        for (int i = 0, iSize = assessHistoryInfo_.size(); i < iSize; i++) {
            AssessHistoryInfo info = assessHistoryInfo_.get(i);
            if (CommonUtils.isBlank(info.getCity()) || CommonUtils.isBlank(info.getMileStr())) {
                assIds.add(info.getId());
            }
        }
        for (Long id : assIds) {
            removeAssessHistory(id);
        }
        // A record matches when the city is equal ignoring case and the model id, mileage string
        // and registration date are equal. The CopyOnWriteArrayList iterator works on a snapshot,
        // so removing inside the loop is allowed. The break removes at most one match.
        for (AssessHistoryInfo asionInfo_ : assessHistoryInfo_) {
            if (asionInfo_.getCity().equalsIgnoreCase(assInfo.getCity())
                    && asionInfo_.getModelId() == assInfo.getModelId()
                    && asionInfo_.getMileStr().equals(assInfo.getMileStr())
                    && asionInfo_.getRegDate().equals(assInfo.getRegDate())) {
                long id = asionInfo_.getId();
                removeAssessHistory(id);
                break;
            }
        }
        // add to database
        ContentValues cv = new ContentValues();
        cv.put("id", assInfo.getId());
        cv.put("assDate", assInfo.getAssDate());
        cv.put("city", assInfo.getCity());
        // The registration date is stored formatted by formatDay; getAssessHistory parses it back
        // with parseDateLoose.
        cv.put("regDate", CommonUtils.formatDay(assInfo.getRegDate()));
        cv.put("mileStr", assInfo.getMileStr());
        cv.put("modelId", assInfo.getModelId());
        cv.put("seriesId", assInfo.getSeriesId());
        cv.put("seriesName", assInfo.getSeriesName());
        cv.put("title", assInfo.getTitle());
        cv.put("price", assInfo.getPrice());
        cv.put("brandId", assInfo.getBrandId());
        cv.put("dealerPrice", assInfo.getDealerPrice());
        cv.put("assessType", assInfo.getType());
        // put to the first position
        assessHistoryInfo_.add(0, assInfo);
        dbHelper_.insert("assess_history", null, cv);

    }

    /**
     * 获取本地估价记录
     *
     * @return
     */
    public List<AssessHistoryInfo> getAssessHistory() {
        // The table is loaded once per process under the instance lock. The CopyOnWriteArrayList
        // lets other methods iterate the list while records are removed.
        synchronized (DataLoader.this) {
            if (assessHistoryInfo_ == null) {
                assessHistoryInfo_ = new CopyOnWriteArrayList<>();
                // load from database
                String[] columns = new String[]{
                        "assDate", "city", "regDate", "id", "mileStr", "modelId", "seriesId",
                        "seriesName", "title", "price", "brandId", "dealerPrice", "assessType"
                };
                Cursor cursor = dbHelper_.query("assess_history", columns, null, null,
                        null, null, null);
                // On an empty table moveToFirst fails and isAfterLast is already true, so the loop
                // is skipped and the cache becomes an empty list.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AssessHistoryInfo assessInfo = new AssessHistoryInfo();
                    assessInfo.setAssDate(cursor.getString(0));
                    assessInfo.setCity(cursor.getString(1));
                    assessInfo.setRegDate(CommonUtils.parseDateLoose(cursor.getString(2)));
                    assessInfo.setId(cursor.getLong(3));
                    assessInfo.setMileStr(cursor.getString(4));
                    assessInfo.setModelId(cursor.getInt(5));
                    assessInfo.setSeriesId(cursor.getInt(6));
                    assessInfo.setSeriesName(cursor.getString(7));
                    assessInfo.setTitle(cursor.getString(8));
                    assessInfo.setPrice(cursor.getString(9));
                    assessInfo.setBrandId(cursor.getInt(10));
                    assessInfo.setDealerPrice(cursor.getString(11));
                    assessInfo.setType(cursor.getString(12));
                    // put to the front
                    assessHistoryInfo_.add(0, assessInfo);

                    cursor.moveToNext();
                }
                cursor.close();
            }
            return assessHistoryInfo_;
        }
    }

    /**
     * 移除估价记录
     *
     * @param id
     */
    public void removeAssessHistory(long id) {
        // Needs assessHistoryInfo_ loaded by getAssessHistory, because the field is read without a
        // null check. Only the first record with this id is removed from the cache, while every
        // table row with that id is deleted.
        for (AssessHistoryInfo assessInfo_ : assessHistoryInfo_) {
            if (assessInfo_.getId() == id) {
                assessHistoryInfo_.remove(assessInfo_);
                // remove from database
                dbHelper_.delete("assess_history", "id=?",
                        new String[]{String.valueOf(assessInfo_.getId())});
                break;
            }
        }
    }

    /**
     * Cache entries are removed by equals, through contains and remove. Table rows are deleted by
     * id in one statement; for ids 4 and 7 the clause is "id IN (4,7)". The ids are numbers, so
     * they need no quoting.
     */
    public void removeAssessHistories(List<AssessHistoryInfo> removeAssHis) {
        for (AssessHistoryInfo assessInfo_ : removeAssHis) {
            if (assessHistoryInfo_.contains(assessInfo_)) {
                assessHistoryInfo_.remove(assessInfo_);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0, iSize = removeAssHis.size(); i < iSize; i++) {
            builder.append(String.valueOf(removeAssHis.get(i).getId()));
            if (i < iSize - 1) {
                builder.append(",");
            }
        }
        // remove from database
        dbHelper_.delete("assess_history", MessageFormat.format("id IN ({0})",
                builder.toString()), (String[]) null);
    }

    /** Most cars kept in the browse history; the oldest views drop out beyond it. */
    private static final int MAX_BROWSE_HISTORY = 100;

    private void ensureBrowseHistoryTable() {
        // Databases created before the table existed get it here (CREATE ... IF NOT EXISTS).
        dbHelper_.createTable(dbHelper_.getWritableDatabase(), Car300DatabaseHelper.browseHistoryTable);
    }

    /**
     * Records that the car was viewed: it goes (back) to the top of the browse history, stored as
     * the CarInfo the history list shows. Runs on the caller's thread (a worker thread).
     */
    public synchronized void addBrowseHistory(CarBaseInfo car) {
        // A null car, or one with an empty id, is not recorded.
        if (car == null || CommonUtils.isEmpty(car.getId())) {
            return;
        }
        ensureBrowseHistoryTable();
        // The stored JSON is this CarInfo. getDataBrowseHistory rebuilds CarInfo from it, so any
        // field not copied here comes back at its default value.
        CarInfo info = new CarInfo();
        info.setCarID(car.getId());
        info.setTitle(car.getTitle());
        info.setPicURL(car.getPic_url());
        info.setCarBrandID(car.getBrand_id());
        info.setCarSeriesID(car.getSeries_id());
        info.setCarModelID(car.getModel_id());
        info.setCarPrice(String.valueOf(car.getPrice()));
        info.setEvalPrice(String.valueOf(car.getEval_price()));
        info.setVpr(String.valueOf(car.getVpr()));
        info.setMiles(car.getMile_age());
        info.setRegisterDate(car.getRegister_date());
        info.setCarCity(car.getCity_name());
        info.setCity_name(car.getCity_name());
        info.setTel(car.getTel());
        info.setCarSource(car.getCar_source());
        info.setSource_name(car.getSource_name());
        info.setSellerType(CommonUtils.toInt(car.getSeller_type()));
        info.setUpdateTime(car.getUpdate_time());
        info.setCarDetailURL(car.getUrl());
        info.setUrl(car.getUrl());
        info.setInspected(car.getInspected());
        ContentValues cv = new ContentValues();
        cv.put("carId", car.getId());
        cv.put("json", new com.google.gson.Gson().toJson(info));
        cv.put("viewTime", System.currentTimeMillis());
        // Deleting before inserting keeps one row per carId. Viewing a car again gives it a new
        // viewTime and moves it to the top.
        dbHelper_.delete(Car300DatabaseHelper.browseHistoryTable, "carId=?", new String[]{car.getId()});
        dbHelper_.insert(Car300DatabaseHelper.browseHistoryTable, null, cv);
        // Keeps only the newest MAX_BROWSE_HISTORY views.
        dbHelper_.delete(Car300DatabaseHelper.browseHistoryTable,
                "carId NOT IN (SELECT carId FROM " + Car300DatabaseHelper.browseHistoryTable
                        + " ORDER BY viewTime DESC LIMIT " + MAX_BROWSE_HISTORY + ")", null);
    }

    /**
     * The browsed cars, most recently viewed first; empty when there are none.
     */
    public synchronized List<CarInfo> getDataBrowseHistory() {
        ensureBrowseHistoryTable();
        List<CarInfo> list = new ArrayList<>();
        // viewTime DESC gives the most recently viewed car first.
        Cursor cursor = dbHelper_.query(Car300DatabaseHelper.browseHistoryTable, new String[]{"json"},
                null, null, null, null, "viewTime DESC");
        com.google.gson.Gson gson = new com.google.gson.Gson();
        try {
            // The cursor starts before the first row, so moveToNext also covers an empty table.
            while (cursor.moveToNext()) {
                try {
                    CarInfo info = gson.fromJson(cursor.getString(0), CarInfo.class);
                    if (info != null) {
                        list.add(info);
                    }
                } catch (com.google.gson.JsonSyntaxException e) {
                    // A row written by another app version that no longer parses is skipped.
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Removes the cars with these ids from the browse history.
     */
    public synchronized void removeBrowseHistory(List<String> carIds) {
        // A null or empty list returns before the table is touched.
        if (carIds == null || carIds.isEmpty()) {
            return;
        }
        ensureBrowseHistoryTable();
        for (String id : carIds) {
            dbHelper_.delete(Car300DatabaseHelper.browseHistoryTable, "carId=?", new String[]{id});
        }
    }

    public RestResult checkCarExist(String carIds) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        // An empty id string counts as success with an empty ArrayList as data, whereas a reply
        // gives a Boolean. Callers must handle both types.
        if (!CommonUtils.isNotEmpty(carIds)) {
            result.setSuccess(true);
            result.setData(new ArrayList<CarInfo>());
            return result;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("carIds", carIds);
        String url = "util/car/view_history_cars";
        HTTPResult httpResult = doPost(url, params);
        if (httpResult.success) {
            String data = httpResult.data;
            // The data is false only when the reply is exactly "[]"; any other body counts as at
            // least one car existing.
            if (data.equals("[]")) {
                result.setData(false);
            } else {
                result.setData(true);
            }
            result.setSuccess(true);
        } else {
            result.setMessage(httpResult.msg);
        }
        return result;
    }

    public void addSearchInfo(CarSearchInfo searchInfo, String category) {
        // A blank category becomes "default", the same rule getSearchInfo applies, so both reach
        // the same cached list.
        if (CommonUtils.isBlank(category)) {
            category = "default";
        }
        getSearchInfo(category);
        List<CarSearchInfo> carSearchInfos = carSearchInfoMap_.get(category);
        // Which matching rule applies depends on the stored entry's searchType, not on the new
        // entry's. Type 1 entries match by title, and all others match by brand id and series id
        // together.
        for (CarSearchInfo temp_ : carSearchInfos) {
            if (temp_.getSearchType() == 1) {
                if (!temp_.getTitle().equals(searchInfo.getTitle()))
                    continue;
                // The break right after the removal keeps the ArrayList iterator from being used
                // again after a change, which would throw ConcurrentModificationException.
                carSearchInfos.remove(temp_);
                dbHelper_.delete("search_history",
                        "searchType=? and title=?",
                        new String[]{String.valueOf(temp_.getSearchType()),
                                temp_.getTitle()});
                break;
            } else {
                if (!temp_.getBrandId().equals(searchInfo.getBrandId())
                        || !temp_.getSeriesId().equals(searchInfo.getSeriesId()))
                    continue;
                carSearchInfos.remove(temp_);
                dbHelper_.delete("search_history", "brandId=? and seriesId=?",
                        new String[]{temp_.getBrandId(), temp_.getSeriesId()});
                break;
            }
        }
        ContentValues cv = new ContentValues();
        cv.put("brandId", searchInfo.getBrandId());
        cv.put("seriesId", searchInfo.getSeriesId());
        cv.put("category", category);
        cv.put("title", searchInfo.getTitle());
        cv.put("brandName", searchInfo.getBrand_name());
        cv.put("seriesName", searchInfo.getSeries_name());
        cv.put("searchType", searchInfo.getSearchType());

        // Index 0 keeps the cache newest first, like the reversed load in getSearchInfo.
        carSearchInfos.add(0, searchInfo);
        // insert to database
        dbHelper_.insert("search_history", null, cv);
    }

    /**
     * The category must already be in carSearchInfoMap_ under the exact same name, loaded by
     * getSearchInfo, or the cache step throws a NullPointerException. Unlike the other search
     * methods, this one does not map a blank category to "default".
     */
    public void clearSearchInfo(String category) {
        // clear from database
        dbHelper_.delete("search_history", "category=?", new String[]{category});
        // clear from cache
        carSearchInfoMap_.get(category).clear();
    }

    public List<CarSearchInfo> getSearchInfo(String category) {
        // Loads each category's list once under the instance lock. The map is also a
        // synchronizedMap, so single calls on it from other threads are locked too.
        synchronized (DataLoader.this) {
            if (CommonUtils.isBlank(category)) {
                category = "default";
            }
            if (carSearchInfoMap_ == null) {
                carSearchInfoMap_ = Collections
                        .synchronizedMap(new HashMap<String, List<CarSearchInfo>>());
            }
            List<CarSearchInfo> carSearchInfos = carSearchInfoMap_.get(category);
            if (carSearchInfos == null) {
                carSearchInfos = new ArrayList<CarSearchInfo>();
                // The list is put into the map before the query, so a category with no rows is
                // still cached and is not queried again.
                carSearchInfoMap_.put(category, carSearchInfos);
                // load from database
                String[] columns = new String[]{"brandId", "seriesId", "category", "title",
                        "brandName", "seriesName", "searchType"};
                Cursor cursor = dbHelper_.query("search_history", columns,
                        "category=?", new String[]{category}, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CarSearchInfo searchInfo = new CarSearchInfo();
                    searchInfo.setBrandId(cursor.getString(0));
                    searchInfo.setSeriesId(cursor.getString(1));
                    searchInfo.setCategory(cursor.getString(2));
                    searchInfo.setTitle(cursor.getString(3));
                    searchInfo.setBrand_name(cursor.getString(4));
                    searchInfo.setSeries_name(cursor.getString(5));
                    searchInfo.setSearchType(cursor.getInt(6));
                    // Insertion at index 0 reverses the cursor's order, as in getAssessHistory.
                    carSearchInfos.add(0, searchInfo);

                    cursor.moveToNext();
                }
                cursor.close();
            }
            return carSearchInfos;
        }
    }

    /**
     * A GET with no body and no retry. callAdMonitor uses it for URLs that do not get the common
     * parameters.
     */
    private static HTTPResult doRequest(String urlStr) {
        return doRequest(urlStr, null, 0);
    }

    /**
     * 统一封装的HTTP请求方法
     *
     * @param urlStr
     * @param params
     * @param retry  retry count
     * @return result
     */
    private static HTTPResult doRequest(String urlStr, Map<String, String> params, int retry) {
        Log.d(TAG, "url is " + urlStr);
        HTTPResult httpResult = new HTTPResult();
        // A single HttpURLConnection serves each call. The finally block closes the reader and
        // disconnects the connection on every path, including after a retry returns.
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // A request fails after 4 s without a connection or after 5 s without data; either
            // case takes the timeout branch below.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(4000);
            conn.setRequestProperty("User-Agent", ClientInfo.getUserAgent());
            // A non-null map makes this a POST, because writing a body switches HttpURLConnection
            // to POST; an empty map still posts an empty body. doPost always passes a map, and
            // doRequest(String) passes null, which gives a GET.
            if (params != null) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,
                        "UTF-8"));
                writer.write(getPostDataString(params));
                writer.flush();
                writer.close();
                os.close();
            }
            // getHeaderField sends the request and reads the headers before the status code is
            // checked. The push code and message therefore reach MessageRouter for every response,
            // error responses included.
            MessageRouter.handlePush(conn.getHeaderField("Che300-Code"), conn.getHeaderField("Che300-Msg"));
            int responseCode = conn.getResponseCode();
            Log.d(TAG, "responseCode: " + responseCode);
            // Only status 200 is read; any other status becomes a failure with the generic network
            // message.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                StringBuilder result = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),
                        "utf-8"));
                String responseMsg = null;
                // readLine drops line breaks, so a body of several lines is joined without them.
                while ((responseMsg = reader.readLine()) != null) {
                    result.append(responseMsg);
                }
                String str = result.toString();
                Log.d(TAG, "result: " + str);
                // For a JSON object a missing "status" counts as success. A false status makes a
                // failure whose message is the "error" field; if that field is missing, getString
                // throws and the generic catch below supplies the network message. Arrays and
                // plain text always count as success.
                if (str.startsWith("{")) {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.optBoolean("status", true)) {
                        httpResult.success = true;
                    } else {
                        httpResult.success = false;
                        httpResult.msg = jsonObject.getString("error");
                    }
                } else {
                    httpResult.success = true;
                }
                // The body is kept even when the status is false, so handlers can still read extra
                // fields from a failed reply.
                httpResult.data = str;
            } else {
                try {
                    String msg = conn.getResponseMessage();
                    Log.i(TAG, "responseMessage: " + msg);
                } catch (IOException e) {
                }
                httpResult.success = false;
                httpResult.msg = "网络开小差了，请检查网络！";
            }
        } catch (SocketTimeoutException | UnknownHostException e) {
            Log.w(TAG, "Can't do http request " + e.getMessage(), e);
            if (retry > 0) {
                String nextServer = switchServer(urlStr);
                return doRequest(nextServer, params, retry - 1);
            } else {
                httpResult.success = false;
                httpResult.msg = "网络开小差了，请检查网络！";
            }
        } catch (Exception e) {
            Log.w(TAG, "Can't do http request " + e.getMessage(), e);
            httpResult.success = false;
            httpResult.msg = "网络开小差了，请检查网络！";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return httpResult;
    }

    /**
     * Replaces the first listed host found in the URL with the host after it. With SERVERS holding
     * A and B, "A/api/x" becomes "B/api/x". A URL on the last host, or on none, is returned
     * unchanged, and with a single entry nothing changes.
     */
    public static String switchServer(String url) {
        for (int i = 0; i < SERVERS.size(); i++) {
            String server = SERVERS.get(i);
            if (url.contains(server)) {
                if (i + 1 < SERVERS.size()) {
                    Log.d(TAG, "switch server to " + server);
                    return url.replace(server, SERVERS.get(i + 1));
                }
            }
        }
        return url;
    }

    /**
     * http请求参数预处理
     *
     * @param params 请求参数
     * @return 处理后的请求参数
     * @throws UnsupportedEncodingException 不支持的编码
     */
    public static String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
        // Builds a form body. Null values are skipped and keys and values are UTF-8 URL-encoded,
        // so {"a": "x y", "b": null} gives "a=x+y". The pair order follows the map's iteration,
        // which is unspecified for a HashMap.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String paramKey : params.keySet()) {
            String value = params.get(paramKey);
            if (value == null) {
                continue;
            }
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(paramKey, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value, "UTF-8"));
        }
        String s = result.toString();
        // only the keys are logged, values may hold codes and signatures
        Log.d(TAG, "post params is " + params.keySet());
        return s;
    }

    /**
     * 为http的get请求添加公共参数
     * 参数:device_id,app_channel,api_version,app_version,
     * platform,app_type,prd_version,ts,device_crypt_sign
     *
     * @param urlPath
     * @return 添加号的url
     */
    public String getGetUrl(String urlPath) {
        // A path starting with "http" is used as it is; otherwise it goes under the current server
        // and ROOT_PATH. For example "activity" becomes CURRENT_SERVER + "/api/v289/activity?"
        // followed by "&tel=...", so a URL without a query starts its query with "?&".
        String server = getServerURL();
        String url;
        if (urlPath.startsWith("http")) {
            url = urlPath;
        } else {
            url = server + ROOT_PATH + urlPath;
        }
        StringBuilder sb = new StringBuilder(url);
        if (!url.contains("?")) {
            sb.append("?");
        }

        // tel and device_id are added only when the URL does not already carry them. The remaining
        // fields are appended every time, unencoded.
        if (!url.contains("?tel=") && !url.contains("&tel=")) {
            String tel = UserInfoHelper.getUsername();
            if (CommonUtils.isNotEmpty(tel)) {
                sb.append("&tel=").append(tel);
            }
        }
        String deviceId = CommonUtils.getAppInfoByType(2, context_);
        if (!url.contains("device_id=")) {
            sb.append("&device_id=").append(deviceId);
        }
        sb.append("&app_channel=").append(CommonUtils.getChannelId(context_)).
                append("&version=").append("3.5.6").
                append("&platform=").append("android").
                append("&app_type=").append("android").
                append("&prd_version=").append("337").
                append("&app_version=").append(CommonUtils.getVersionName(context_)).
                append("&api_version=").append("2.8.9");
        // The timestamp is in seconds. With device id "abc" and ts "1000", the signed text is
        // "device_idabcts1000", and Crypt's result goes into device_crypt_sign.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        sb.append("&ts=").append(timestamp);
        String encrypt = "device_id" + deviceId + "ts" + timestamp;
        sb.append("&device_crypt_sign=").append(Crypt.getEncryptText(context_, encrypt));
        return sb.toString();
    }

    /**
     * The interface used to get all sorts of lists
     *
     * @param urlPath
     * @return
     */
    private HTTPResult doGet(String urlPath) {
        // Every GET in this class except callAdMonitor goes through here and so carries the common
        // query parameters.
        return doRequest(getGetUrl(urlPath));
    }

    /**
     * 通过post方法请求网络
     *
     * @param urlPath url地址
     * @param params  请求参数
     * @return http结果
     */
    public HTTPResult doPost(String urlPath, Map<String, String> params) {
        // The caller's map is changed in place, so it leaves with all the common keys. getCarList
        // relies on getting the same object back, and reusing a map resends the old ts and
        // signature only until they are overwritten here.
        String server = getServerURL();
        String url;
        if (urlPath.startsWith("http")) {
            url = urlPath;
        } else {
            url = server + ROOT_PATH + urlPath;
        }
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // The maintenance sign URL is sent with the caller's parameters alone, without the common
        // fields or the signature below.
        if (url.contains("maintenance_query/sign/do_sign")) {
            return doRequest(url, params, 0);
        }
        /*
         * Append all common parameters
         */
        if (!params.containsKey("tel")) {
            String tel = UserInfoHelper.getUsername();
            if (CommonUtils.isNotEmpty(tel)) {
                params.put("tel", tel);
            }
        }
        String deviceId = CommonUtils.getAppInfoByType(2, context_);
        if (!params.containsKey("device_id")) {
            params.put("device_id", deviceId);
        }
        params.put("app_channel", CommonUtils.getChannelId(context_));
        if (!params.containsKey("version")) {
            params.put("version", "3.5.6");
        }
        params.put("api_version", "2.8.9");
        params.put("app_version", CommonUtils.getVersionName(context_));
        params.put("platform", "android");
        params.put("app_type", "android");
        params.put("prd_version", "337");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("ts", timestamp);
        String encrypt = "device_id" + deviceId + "ts" + timestamp;
        params.put("device_crypt_sign", Crypt.getEncryptText(context_, encrypt));
        return doRequest(url, params, 0);
    }

    /**
     * 获取在售品牌列表
     *
     * @return
     */
    public NewBrandInfo getNewCarBrandList() {
        synchronized (DataLoader.this) {
            if (newCarBrands == null
                    || newCarBrands.getData() == null
                    || newCarBrands.getData().size() < 1) {
                // The empty object is assigned before the request. A failed or unparsable reply
                // therefore leaves empty data, and the next call fetches again.
                newCarBrands = new NewBrandInfo();
                HTTPResult httpResult = doPost("util/brand/online_brand_list",
                        new HashMap<String, String>());
                if (httpResult.success) {
                    try {
                        List<BrandInfo> data = new ArrayList<>();
                        List<String> initial = new ArrayList<>();
                        List<BrandInfo> hot_brand_list = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(httpResult.data);
                        JSONArray initiArr = jsonObject.getJSONArray("initial");
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        JSONArray hot_brand_arr = jsonObject.getJSONArray("hot_brand_list");
                        for (int i = 0; i < hot_brand_arr.length(); i++) {
                            JSONObject jobj = hot_brand_arr.getJSONObject(i);
                            BrandInfo brandInfo = new BrandInfo();
                            // Hot brands are read from the "brand" and "title" keys, while brands
                            // grouped by letter use "id" and "name".
                            brandInfo.setId(jobj.optInt("brand"));
                            brandInfo.setName(jobj.getString("title"));
                            hot_brand_list.add(brandInfo);
                        }

                        for (int i = 0; i < initiArr.length(); i++) {
                            String alpha = initiArr.getString(i);
                            initial.add(alpha);
                            // Each initial in "initial" must be a key of "data" holding an array;
                            // a missing key throws and leaves the lists partly filled.
                            JSONArray brandsArr = dataObj.getJSONArray(alpha);
                            for (int j = 0; j < brandsArr.length(); j++) {
                                JSONObject jobj = brandsArr.getJSONObject(j);
                                BrandInfo brandInfo = new BrandInfo();
                                brandInfo.setId(jobj.optInt("id"));
                                brandInfo.setName(jobj.getString("name"));
                                brandInfo.setInitial(alpha);
                                data.add(brandInfo);
                            }
                        }
                        // "热门" is put at the head of the initials as the hot heading. No brand in
                        // data carries that initial; the hot brands are kept separately in
                        // hot_brand_list.
                        initial.add(0, "热门");
                        newCarBrands.setData(data);
                        newCarBrands.setInitial(initial);
                        newCarBrands.setHot_brand_list(hot_brand_list);

                    } catch (Exception e) {
                        Log.e(TAG, "Can't get brand list", e);
                    }
                } else {
                    Log.e(TAG, "Can't get brand list");
                }
            }
            return newCarBrands;
        }
    }


    /**
     * 获取品牌列表
     *
     * @return 品牌信息 {@link BrandInfo}
     */
    public List<BrandInfo> getCarBrandList() {
        // Not cached: each call fetches the full list, with unlimited set to 1. A successful reply
        // replaces brandInitials_. An error partway through leaves both the initials and the
        // returned list partly filled.
        synchronized (DataLoader.this) {
            List<BrandInfo> list = new ArrayList<>();
            Map<String, String> params = new HashMap<>();
            params.put("unlimited", "1");
            HTTPResult httpResult = doPost("util/brand/list", params);
            if (httpResult.success) {
                try {
                    brandInitials_ = new ArrayList<String>();
                    JSONObject jsonObject = new JSONObject(httpResult.data);
                    JSONArray initiArr = jsonObject.getJSONArray("initial");
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    for (int i = 0; i < initiArr.length(); i++) {
                        String alpha = initiArr.getString(i);
                        brandInitials_.add(alpha);
                        JSONArray brandsArr = dataObj.getJSONArray(alpha);
                        for (int j = 0; j < brandsArr.length(); j++) {
                            JSONObject jobj = brandsArr.getJSONObject(j);
                            BrandInfo brandInfo = new BrandInfo();
                            brandInfo.setId(jobj.optInt("id"));
                            brandInfo.setName(jobj.getString("name"));
                            brandInfo.setInitial(alpha);
                            list.add(brandInfo);
                        }
                    }
                    brandInitials_.add(0, "热门");
                } catch (Exception e) {
                    Log.e(TAG, "Can't get brand list", e);
                }
            } else {
                Log.e(TAG, "Can't get brand list");
            }
            return list;
        }
    }

    private static SparseArray<List<SeriesInfo>> newCarSeries_ = new SparseArray<>();

    /**
     * Each brand's series list is cached by brand id after a successful parse. A failure returns
     * null and is not cached, so the next call asks again.
     */
    public List<SeriesInfo> getNewCarSeriesList(int brandId) {
        if (newCarSeries_ != null && newCarSeries_.get(brandId) != null) {
            return newCarSeries_.get(brandId);
        }
        List<SeriesInfo> carsList = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("brand", String.valueOf(brandId));
        HTTPResult httpResult = doPost("util/brand/find_online_series_by_brand", params);
        if (httpResult.success) {
            try {
                carsList = DataUtil.convertCarsForBrandToJava(httpResult.data);
                newCarSeries_.put(brandId, carsList);
            } catch (Exception e) {
                Log.e(TAG, "Can't get list for brand " + brandId, e);
            }
        } else {
            Log.e(TAG, "Can't get list for brand " + brandId);
        }
        return carsList;
    }

    /**
     * Null until getCarBrandList has succeeded or setBrandInitials has been called.
     */
    public List<String> getBrandInitials() {
        return brandInitials_;
    }

    public static void setBrandInitials(List<String> list) {
        brandInitials_ = list;
    }

    /**
     * 获取车系列表
     *
     * @param brandId brand id
     * @return {@code null} if failed
     */
    @Nullable
    public List<SeriesInfo> getCarSeriesList(int brandId) {
        // Unlike getNewCarSeriesList, nothing is cached, and unlimited is set to 0. The result is
        // null when the request or the parse fails.
        List<SeriesInfo> list = null;
        Map<String, String> params = new HashMap<>();
        params.put("brand", String.valueOf(brandId));
        params.put("unlimited", "0");
        HTTPResult httpResult = doPost("util/brand/find_series_by_brand", params);
        if (httpResult.success) {
            try {
                list = DataUtil.convertCarsForBrandToJava(httpResult.data);
            } catch (Exception e) {
                Log.e(TAG, "Can't get list for brand " + brandId, e);
            }
        } else {
            Log.e(TAG, "Can't get list for brand " + brandId);
        }
        return list;
    }

    /**
     * 获取停售的车型列表
     *
     * @param seriesId series id
     * @return model list info
     */
    @Nullable
    public ModelListInfo getCarModelList(int seriesId) {
        Map<String, String> params = new HashMap<>();
        params.put("series", String.valueOf(seriesId));
        params.put("unlimited", "0");
        // Null is returned on a failed request or a parse error; both are only logged.
        HTTPResult httpResult = doPost("util/series/find_model_by_series", params);
        if (httpResult.success) {
            try {
                return DataUtil.convertCarsDetailsToJava(httpResult.data);
            } catch (Exception e) {
                Log.e(TAG, "Can't get model list by " + seriesId, e);
            }
        } else {
            Log.e(TAG, "Can't get model list by " + seriesId);
        }
        return null;
    }

    /**
     * 获取热门品牌
     *
     * @return 品牌信息 {@link BrandInfo}
     */
    @Nullable
    public synchronized List<BrandInfo> getHotBrandInfos() {
        // Starts as an empty list, so a failed request returns an empty list rather than null.
        List<BrandInfo> list = new ArrayList<BrandInfo>();
        HTTPResult httpResult = doGet("util/brand/hot_brand_list");
        if (httpResult.success) {
            try {
                list = DataUtil.convertHotBrandToJava(httpResult.data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * 获取贷款信息列表
     *
     * @param cityId city id
     * @return loan list
     */
    public RestResult getLoanList(int cityId) {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", "" + cityId);
        HTTPResult httpResult = doPost("loan_channel/find_by_city", params);
        if (httpResult.success) {
            try {
                JSONArray jsonArray = new JSONArray(httpResult.data);
                List<LoanInfo> list = new ArrayList<LoanInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    LoanInfo info = new LoanInfo();
                    // getString throws when any of the four keys is missing, which fails the whole
                    // list with the generic message.
                    info.setName(jsonObject.getString("alias_name"));
                    info.setCount(jsonObject.getString("choose_times"));
                    info.setDesc(jsonObject.getString("channel_desc"));
                    info.setChannel_name(jsonObject.getString("channel_name"));
                    list.add(info);
                }
                restResult.setData(list);
                restResult.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /**
     * 添加贷款申请
     *
     * @param params parameters
     * @return result
     */
    public RestResult addLoan(Map<String, String> params) {
        // The caller's map is sent through doPost, which adds the common fields to that same map.
        HTTPResult httpResult = doPost("loan/add", params);
        return handleHTTPResult(httpResult);
    }

    public RestResult loadCarNumber(Map<String, String> params) {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        HTTPResult httpResult = doPost("util/car/mixed_car_count", params);
        try {
            if (httpResult.success) {
                JSONArray jsonArray = new JSONArray(httpResult.data);
                List<TwoInfo> list = new ArrayList<TwoInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    TwoInfo twoInfo = new TwoInfo();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each TwoInfo holds the count as main and the type as attach. optString
                    // yields "" for a missing key instead of failing.
                    twoInfo.setMain(jsonObject.optString("count"));
                    twoInfo.setAttach(jsonObject.optString("type"));
                    list.add(twoInfo);
                }
                restResult.setSuccess(true);
                restResult.setData(list);
            } else {
                restResult.setMessage(httpResult.msg);
            }
        } catch (Exception e) {
            // Any error, a JSON one included, puts the exception's own message into the result.
            restResult.setMessage(e.getMessage());
        }
        return restResult;
    }

    /**
     * 获取车辆级别列表
     *
     * @return list
     */
    public List<TwoInfo> loadCarLevel() {
        List<TwoInfo> list = new ArrayList<TwoInfo>();
        HTTPResult httpResult = doGet("util/series/all_series_level");
        if (httpResult.success) {
            try {
                JSONArray jsonArray = new JSONArray(httpResult.data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    TwoInfo info = new TwoInfo();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    info.setMain(jsonObject.optString("name"));
                    info.setAttach(jsonObject.optString("id"));
                    info.setOther("no_check");
                    list.add(info);
                }
            } catch (Exception e) {
                Log.e(TAG, "Can't get level list", e);
            }
        } else {
            Log.e(TAG, "Can't get level list");
        }
        return list;
    }

    /** The filters of the new-car select wizard (a list of NewCarSelectInfo). */
    public RestResult getNewSelect() {
        return getList("util/car_model/model_filter_config", new TypeToken<List<NewCarSelectInfo>>() {
        });
    }

    /** How many new-car models meet the wizard's filters (an Integer). */
    public RestResult getNewModelNum(Map<String, String> params) {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        HTTPResult httpResult = doPost("util/car_model/model_filter_count", params);
        if (httpResult.success) {
            try {
                // optInt gives 0 when "count" is missing, which is reported as success with a
                // count of 0.
                restResult.setData(new JSONObject(httpResult.data).optInt("count"));
                restResult.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    // -----------------------------------------------------------------
    private static List<CityInfo> consumptionEnabledCityList_ = null;

    public RestResult loadInstlmentCity() {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        // The list is cached only when non-empty, so an empty reply is fetched again next time.
        if (consumptionEnabledCityList_ != null
                && consumptionEnabledCityList_.size() != 0) {
            restResult.setData(consumptionEnabledCityList_);
            restResult.setSuccess(true);
            return restResult;
        }
        HTTPResult httpResult = doGet("util/city/list_consumption_loan_city");
        if (httpResult.success) {
            try {
                JSONObject json = new JSONObject(httpResult.data);
                consumptionEnabledCityList_ = DataUtil.convertLimitCityInfo(json);
                restResult.setData(consumptionEnabledCityList_);
                restResult.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    public RestResult addConsuption(String cityId, String tel, String name,
                                    String channelName, String carId) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", cityId);
        params.put("customer_tel", tel);
        params.put("customer_name", name);
        params.put("source", channelName);
        // car_id is sent only when a car id is given.
        if (CommonUtils.isNotEmpty(carId)) {
            params.put("car_id", carId);
        }
        HTTPResult httpResult = doPost("loan/add_consumption", params);
        if (httpResult.success) {
            result.setSuccess(true);
        } else {
            result.setMessage(httpResult.msg);
        }
        return result;
    }

    public List<TwoInfo> loadCarColor() {
        List<TwoInfo> list = new ArrayList<TwoInfo>();
        HTTPResult httpResult = doPost("util/car/car_color",
                new HashMap<String, String>());
        if (httpResult.success) {
            try {
                JSONArray jsonArray = new JSONArray(httpResult.data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    TwoInfo info = new TwoInfo();
                    // Each element is cast to String. A non-string element throws, and the list
                    // built so far is returned.
                    info.setMain((String) jsonArray.get(i));
                    info.setOther("no_check");
                    list.add(info);
                }
            } catch (Exception e) {
                Log.e(TAG, "Can't get color list", e);
            }
        } else {
            Log.e(TAG, "Can't get color list");
        }
        return list;
    }

    public List<TwoInfo> loadCarSource() {
        List<TwoInfo> list = new ArrayList<TwoInfo>();
        HTTPResult httpResult = doPost("util/car/car_source",
                new HashMap<String, String>());
        if (httpResult.success) {
            try {
                JSONArray jsonArray = new JSONArray(httpResult.data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    TwoInfo info = new TwoInfo();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each source keeps its display name as main and its code as attach.
                    info.setMain(jsonObject.optString("source_name"));
                    info.setAttach(jsonObject.optString("car_source"));
                    info.setOther("no_check");
                    list.add(info);
                }
            } catch (Exception e) {
                Log.e(TAG, "Can't get source list", e);
            }
        } else {
            Log.e(TAG, "Can't get source list");
        }
        return list;
    }

    /**
     * Get verification code for a specified tel.
     *
     * @param tel  tel
     * @param real sent as the check parameter
     * @return Empty or additional message
     */
    public Result getVerificationCode(String tel, boolean real) {
        // The phone number is placed into the path unencoded; "check" is "1" when real is true and
        // "0" otherwise.
        String urlStr = MessageFormat.format("util/verifycode/get?tel={0}&check={1}", tel, real ? "1" : "0");
        Result result = new Result();
        HTTPResult httpResult = doGet(urlStr);
        if (httpResult.success) {
            result.success = true;
            result.msg = httpResult.msg;
        } else {
            Log.e(TAG, "Can't get verification code with " + tel);
            result.success = false;
            result.msg = httpResult.msg;
        }
        // try get message from the error field
        try {
            JSONObject jsonObject = new JSONObject(httpResult.data);
            String additionalMsg = jsonObject.optString("error");
            if (additionalMsg != null && !CommonUtils.isBlank(additionalMsg)) {
                result.msg = additionalMsg;
            }
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    /**
     * 获取语音登录的验证码
     *
     * @param tel  电话号
     * @param real 是否是真实用户
     * @return RestResult 类型
     */
    public RestResult getLoginCodeByVoice(String tel, boolean real) {
        String urlStr = MessageFormat.format("util/verifycode/get?tel={0}&check={1}&type=2", tel, real ? "1" : "0");
        RestResult restResult = new RestResult();
        HTTPResult httpResult = doGet(urlStr);
        if (httpResult.success) {
            restResult.setSuccess(true);
        } else {
            Log.e(TAG, "Can't get verification code with " + tel);
            restResult.setSuccess(false);
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /**
     * Login by verification code
     *
     * @param tel
     * @param code
     * @return
     */
    public Result loginByCode(String tel, String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tel", tel);
        params.put("code", code);
        // The city and province ids come from the located city: attach holds the city id and main
        // holds the province id.
        TwoInfo cityAndProvId = Data.getCityAndProvId(getInitCity());
        params.put("city_id", cityAndProvId.getAttach());
        params.put("prov_id", cityAndProvId.getMain());

        HTTPResult httpResult = doPost("util/user/login_by_code", params);
        return handleLoginHTTPResult(httpResult);
    }

    public void logout() {
        // The reply is ignored; the request is sent for its effect only.
        doGet("util/user/user_log_out");

    }

    public Result changeUserMobile(String tel, String code) {
        Result result = new Result();
        result.success = false;

        Map<String, String> params = new HashMap<>();
        params.put("new_tel", tel);
        params.put("code", code);

        HTTPResult httpResult = doPost("util/user_authorized/rebind_user_mobile", params);
        return handleChangeUserHTTPResult(httpResult);
    }

    /**
     * The ids are read from the nested "data" object even when the request failed;
     * handleLoginHTTPResult reads the same ids at the top level instead.
     */
    private Result handleChangeUserHTTPResult(HTTPResult httpResult) {
        Result result = new Result();
        if (httpResult.success) {
            result.success = true;
        } else {
            result.success = false;
            result.msg = httpResult.msg;
        }
        String mainData = JsonUtils.getString2(httpResult.data, "data");
        result.zhuge_id = JsonUtils.getString2(mainData, "zhuge_id");
        result.common_id = JsonUtils.getString2(mainData, "common_id");
        return result;
    }

    /**
     * user_id, zhuge_id and common_id are read from the top level of the reply, even after a
     * failure.
     */
    private Result handleLoginHTTPResult(HTTPResult httpResult) {
        Result result = new Result();
        if (httpResult.success) {
            result.success = true;
        } else {
            result.success = false;
            result.msg = httpResult.msg;
        }
        String data = httpResult.data;
        result.userId = JsonUtils.getInt(data, "user_id");
        result.zhuge_id = JsonUtils.getString2(data, "zhuge_id");
        result.common_id = JsonUtils.getString2(data, "common_id");
        return result;
    }


    /**
     * Send feedback
     *
     * @param content feedback content
     * @return whether successful or not
     */
    public RestResult sendFeedBack(String content) {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        // The open server's URL starts with "http", so doPost uses it as it is but still adds the
        // common parameters.
        String url = getOpenURL() + "api/app/feedback";

        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("version", CommonUtils.getVersionName(getContext()));

        HTTPResult httpResult = doPost(url, map);
        // Success needs both an HTTP success and the exact text "code":2000 in the body; the same
        // value written with a space after the colon would not match.
        if (httpResult.success && httpResult.data.contains("\"code\":2000")) {
            restResult.setSuccess(true);
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /**
     * 处理http返回结果
     *
     * @param httpResult http result
     * @return 处理后
     */
    private RestResult handleHTTPResult(HTTPResult httpResult) {
        // On success the message is the reply's "message" field, or "" when it is absent. A reply
        // that is not a JSON object puts the exception's message into the result instead.
        RestResult result = new RestResult();
        result.setSuccess(false);
        try {
            if (httpResult.success) {
                JSONObject json = new JSONObject(httpResult.data);
                String msg = json.optString("message");
                result.setSuccess(true);
                result.setMessage(msg);
            } else {
                result.setMessage(httpResult.msg);
            }
        } catch (Exception e) {
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /*
     * 获取卖车以及状态
     */
    public RestResult getSellCarListByTel() {
        RestResult result = new RestResult();
        result.setSuccess(false);
        String url = "sale_car_authorized/sale_car_history";
        HTTPResult httpResult = doGet(url);
        if (httpResult.success) {
            try {
                List<SellCarHistoryInfo> list = new ArrayList<SellCarHistoryInfo>();
                JSONObject json = new JSONObject(httpResult.data);
                // A "data" of "[]" gives an empty list. A missing "data" reads as "", which fails
                // getJSONArray and produces the generic message.
                if (!json.optString("data").equals("[]")) {
                    JSONArray jsonArray = json.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SellCarHistoryInfo info = new SellCarHistoryInfo();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        info.setLabel(jsonObject.optString("label"));
                        info.setCity(jsonObject.optString("city_name"));
                        info.setDist_name(jsonObject.optString("dist_name"));
                        info.setAddTime(jsonObject.optString("add_time"));
                        info.setId(jsonObject.optString("id"));
                        info.setIs_available(jsonObject.optBoolean("is_available"));
                        // Channels are optional; a record without them gets an empty list.
                        JSONArray channelArray = jsonObject.optJSONArray("channels");
                        List<String> channels = new ArrayList<>();
                        if (channelArray != null) {
                            for (int k = 0; k < channelArray.length(); k++) {
                                channels.add(channelArray.getString(k));
                            }
                        }
                        info.setChannels(channels);
                        list.add(info);
                    }
                }
                result.setSuccess(true);
                result.setData(list);
            } catch (JSONException e) {
                e.printStackTrace();
                result.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            result.setMessage(httpResult.msg);
        }
        return result;
    }

    /**
     * 预约看车
     *
     * @param city            城市名
     * @param buy_condition   车辆信息
     * @param contactTel_ 电话
     * @return 结果
     */
    public RestResult bookCar(String city, String buy_condition,
                              String contactTel_) {
        try {
            // The value is percent-encoded here and encoded again when doRequest builds the form
            // body.
            buy_condition = URLEncoder.encode(buy_condition, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", city);
        params.put("contact_tel", contactTel_);
        params.put("buy_condition", buy_condition);

        HTTPResult httpResult = doPost("buy_car_authorized/add", params);
        return handleHTTPResult(httpResult);
    }

    /**
     * 获取城市推荐车源
     *
     * @param params city 城市id prov 省id
     * @return 车辆列表
     */
    public RestResult getNearCarList(Map<String, String> params) {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        String cityid = params.get("city");
        // When no city is given, the located city's id is used. The province is then derived from
        // that id, so a city value that is not numeric throws NumberFormatException.
        if (!CommonUtils.isNotEmpty(cityid)) {
            cityid = String.valueOf(Data.getCityID(getInitCity()));
            params.put("city", cityid);
        }
        if (!CommonUtils.isNotEmpty(params.get("prov"))) {
            params.put("prov", String.valueOf(Data.getCityProvinceID(Integer.parseInt(cityid))));
        }
        HTTPResult httpResult = doPost("util/car/find_recommend_car_by_city",
                params);
        if (httpResult.success) {
            try {
                JSONArray jsonArray = new JSONArray(httpResult.data);
                List<CarInfo> carlist = new ArrayList<CarInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    CarInfo info = DataUtil.getNearCarInfoFromJson(jsonArray
                            .getJSONObject(i));
                    carlist.add(info);
                }
                restResult.setSuccess(true);
                restResult.setData(carlist);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /**
     * Sends a sell request for the car to the chosen channels. On success the data is the whole
     * reply (sell_car_success_url, redirect_url, is_repeat_submit).
     */
    public RestResult addSellCarInfo(SellCarInfo info, String tel, boolean fromEval) {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", String.valueOf(info.getCityId()));
        params.put("prov_id", String.valueOf(info.getProvId()));
        params.put("contact_tel", tel);
        params.put("brand", String.valueOf(info.getBrandId()));
        params.put("series", String.valueOf(info.getSeriesId()));
        // Only the first four characters of the registration date are kept, followed by "-01", so
        // a "YYYY-MM" value becomes that year's "-01". A shorter or null value throws.
        params.put("reg_date", info.getRegDate().substring(0, 4) + "-01");
        params.put("source", fromEval ? "che300_app_eval" : "che300_app_sell_car");
        params.put("sell_channels", info.getServerName());
        HTTPResult httpResult = doPost("sale_car/add", params);
        if (httpResult.success) {
            try {
                // The whole reply object is passed on as the data, for the caller to read its
                // fields.
                restResult.setData(new JSONObject(httpResult.data));
                restResult.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /**
     * Mails the sell request's details to the chosen channels; the outcome is not reported.
     */
    public void sendSellNotificationMail(SellCarInfo info, String tel) {
        // The mail body is an HTML fragment with <br> separators. It is percent-encoded here,
        // encoded again in the form body, and the reply is not read.
        String detail = String.format("帮卖需求：%s<br>地区：%s<br>联系方式：%s<br>上牌时间：%s<br>",
                info.getBrandName() + "-" + info.getSeriesName(), info.getCityName(), tel, info.getRegDate());
        try {
            detail = java.net.URLEncoder.encode(detail, "utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("detail", detail);
        params.put("sell_channels", info.getServerName());
        params.put("from", "che300_app");
        doPost("sale_car/send_mail", params);
    }

    public RestResult getSellCarChannel(String cityId) {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", cityId);

        HTTPResult httpResult = doPost("sale_car_channel/find_by_city", params);
        if (httpResult.success) {
            try {
                // Parsing as a JSONArray only checks the shape. A reply that is not an array
                // throws, which gives the channel-failure message, before Gson parses it again.
                new JSONArray(httpResult.data);
                // The data is set by the callback handed to ChannelListCallback, not by this
                // method directly.
                new SellCarHelp.ChannelListCallback(list -> {
                    restResult.setData(list);
                    return Unit.INSTANCE;
                }).parseChannels(new Gson().fromJson(httpResult.data, JsonArray.class));
                restResult.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("卖车平台获取失败，请重试");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    // -----------------------------------------------------------------
    private static List<CityInfo> buyEnabledCityList_ = null;


    /**
     * Unlike the buy and loan city lists, this list is fetched on every call.
     */
    public synchronized RestResult getSellEnabledCityList() {
        RestResult restResult = new RestResult();
        HTTPResult httpResult = doGet("util/city/list_sale_city");
        if (httpResult.success) {
            try {
                JSONObject json = new JSONObject(httpResult.data);
                List<CityInfo> cityList = DataUtil.convertLimitCityInfo(json);
                restResult.setData(cityList);
                restResult.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    public synchronized RestResult getBuyEnabledCityList() {
        RestResult restResult = new RestResult();
        // The buy-city list is cached only once non-empty, so an empty reply is fetched again.
        if (buyEnabledCityList_ != null && buyEnabledCityList_.size() != 0) {
            restResult.setSuccess(true);
            restResult.setData(buyEnabledCityList_);
            return restResult;
        }
        restResult.setSuccess(false);
        HTTPResult httpResult = doGet("util/city/list_buy_city");
        if (httpResult.success) {
            try {
                JSONObject json = new JSONObject(httpResult.data);
                buyEnabledCityList_ = DataUtil.convertLimitCityInfo(json);
                restResult.setData(buyEnabledCityList_);
                restResult.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    // -----------------------------------------------------------------
    private static List<CityInfo> loanCityList_ = null;

    public synchronized RestResult getLoanEnabledCityList() {
        RestResult restResult = new RestResult();
        // Any non-null list is cached here, an empty one included, so an empty reply is not
        // fetched again in this process.
        if (loanCityList_ != null) {
            restResult.setSuccess(true);
            restResult.setData(loanCityList_);
            return restResult;
        }
        restResult.setSuccess(false);
        HTTPResult httpResult = doGet("util/city/list_loan_city");
        if (httpResult.success) {
            try {
                JSONObject json = new JSONObject(httpResult.data);
                loanCityList_ = DataUtil.convertLimitCityInfo(json);
                restResult.setData(loanCityList_);
                restResult.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /**
     * 获取车辆列表
     * <p>
     * 参数中的筛选条件会参与签名，结果中的max_page_id会写回参数
     *
     * @param params
     * @return
     */
    public RestResult getCarList(Map<String, String> params) {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        String city = params.get("city");
        // Missing city and province default to "0" before signing, so the zeros are part of the
        // signed values.
        if (!CommonUtils.isNotEmpty(city)) {
            params.put("city", "0");
        }
        if (!CommonUtils.isNotEmpty(params.get("prov"))) {
            params.put("prov", "0");
        }
        // The sign covers only the filter keys of getCarListSign. It is computed before doPost
        // adds the common fields, and doPost leaves it as it is.
        params.put("sign", getCarListSign(params));
        Log.i(TAG, "getCarList: " + params.get("sign"));
        HTTPResult httpResult = doPost("car/car_list", params);
        if (httpResult.success) {
            try {
                BaseModel bm = new BaseModel(httpResult.data);
                // A false status in the reply's envelope becomes the generic network message, even
                // though the HTTP call succeeded.
                if (!bm.status) {
                    restResult.setMessage("网络开小差了，请检查网络！");
                    return restResult;
                }
                JSONObject jsonObject = new JSONObject(bm.data);
                // max_page_id is written back into the caller's map, so the next page request
                // sends it. It is not a signed key, so it does not change the sign.
                params.put("max_page_id", jsonObject.optString("max_page_id"));
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                restResult.setSuccess(true);
                List<CarInfo> carlist = new ArrayList<CarInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    CarInfo carInfo = DataUtil
                            .getCarInfoFromJson(jsonArray.getJSONObject(i));
                    carlist.add(carInfo);
                }
                restResult.setData(carlist);

            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    private String getCarListSign(Map<String, String> params) {
        // The keys that take part in the car-list signature; any other parameter is left out of
        // it.
        final HashSet<String> SIGN_KEYS = new HashSet<>(Arrays.asList(
                "brand", "carSource", "city", "color", "driveType",
                "ds", "engine", "fuel_type", "gear", "level",
                "liter", "makerType", "mile", "page", "price",
                "prov", "sellerType", "series", "year",
                "search_title", "highlightConfig", "country"));
        // Filtering is done on a copy, so the caller's map keeps its other keys, which are still
        // sent.
        HashMap<String, String> signParams = new HashMap<>(params);
        signParams.keySet().retainAll(SIGN_KEYS);
        signParams.put("device_id", CommonUtils.getAppInfoByType(2, context_));
        return HttpHelper.signParams(context_, signParams);
    }

    /**
     * 获取收藏列表
     *
     * @param params 参数
     * @return list
     */
    public RestResult getFavorites(Map<String, String> params) {
        // The first sort parameter found decides the order, checked in this sequence: vpr, price,
        // registration date, mileage, post date, reduce rate. With priceSort "asc" and mileSort
        // "desc", the query gets sort=price&order=asc.
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        StringBuilder sb = new StringBuilder(
                "favorite_authorized/list?page=1");
        String value = null;
        String key = "";
        value = params.get("vprSort");
        if (CommonUtils.isNotEmpty(value)) {
            key = "vpr";
        } else {
            value = params.get("priceSort");
            if (CommonUtils.isNotEmpty(value)) {
                key = "price";
            } else {
                value = params.get("regDateSort");
                if (CommonUtils.isNotEmpty(value)) {
                    key = "register_date";
                } else {
                    value = params.get("mileSort");
                    if (CommonUtils.isNotEmpty(value)) {
                        key = "mile_age";
                    } else {
                        value = params.get("postDateSort");
                        if (CommonUtils.isNotEmpty(value)) {
                            key = "update_time";
                        } else {
                            value = params.get("reduceRate");
                            if (CommonUtils.isNotEmpty(value)) {
                                key = "price_reduce_rate";
                            }
                        }
                    }
                }
            }
        }

        // The sort and order values are appended raw, without URL encoding.
        if (CommonUtils.isNotEmpty(key)) {
            addHTTPGetParameter(sb, "sort", key);
            addHTTPGetParameter(sb, "order", value);
        }

        HTTPResult httpResult = doGet(sb.toString());
        if (httpResult.success) {
            try {
                JSONObject jsonObject = new JSONObject(httpResult.data);
                List<CarInfo> list = new ArrayList<CarInfo>();
                // A missing "data" throws in getString and gives the generic message, while "[]"
                // gives an empty list.
                if (!jsonObject.getString("data").equals("[]")) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        CarInfo info = DataUtil
                                .getFavoriteInfoFromJson(data.getJSONObject(i));
                        list.add(info);
                    }
                }
                // return list
                restResult.setSuccess(true);
                restResult.setData(list);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }

        return restResult;
    }

    /**
     * 添加车辆收藏
     *
     * @param carId         carId
     * @param carTel carTel
     * @return result
     */
    public RestResult addFavorite(String carId, String carTel) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("carId", carId);
        params.put("car_tel", carTel);
        HTTPResult httpResult = doPost("favorite_authorized/add", params);
        return handleHTTPResult(httpResult);
    }

    public RestResult deleteFavorite(String carId) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("carId", carId);
        HTTPResult httpResult = doPost("favorite_authorized/del", params);
        return handleHTTPResult(httpResult);
    }

    public RestResult getSubScriptionsFromWeb() {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        HTTPResult httpResult = doGet("subscribe_authorized/list");
        if (httpResult.success) {
            try {
                JSONArray jsonArray = new JSONArray(httpResult.data);
                List<SubscribeInfo> list = new ArrayList<SubscribeInfo>();
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    SubscribeInfo info = DataUtil
                            .getSubscribeInfoFromJson(jsonArray
                                    .getJSONObject(i));
                    list.add(info);
                }
                restResult.setSuccess(true);
                restResult.setData(list);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    public RestResult deleteSubscription(String subKey) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("subKey", subKey);
        HTTPResult httpResult = doPost("subscribe_authorized/del", params);
        return handleHTTPResult(httpResult);
    }

    public RestResult addSubscription(SubscribeInfo info) {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        Map<String, String> params = new HashMap<String, String>();
        // Null fields need no check here: getPostDataString leaves null values out of the form
        // body.
        params.put("prov", info.getProvId());
        params.put("city", info.getCityId());
        params.put("brand", info.getBrandId());
        params.put("series", info.getSeriesId());
        params.put("model", info.getModelId());
        params.put("year", info.getCarAge());
        params.put("price", info.getCarPrice());
        params.put("mile", info.getCarMile());
        params.put("liter", info.getCarLiter());
        params.put("gear", info.getGearType());
        params.put("engine", info.getEngineType());
        params.put("ds", info.getStandard());
        params.put("sellerType", info.getSellerType());
        params.put("level", info.getLevel());
        params.put("color", info.getColor_());
        params.put("carSource", info.getSource());
        params.put("fuel_type", info.getFuelType());
        params.put("maker_type", info.getMade_());
        HTTPResult httpResult = doPost("subscribe_authorized/add", params);
        if (httpResult.success) {
            restResult.setSuccess(true);
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /**
     * 获取热搜
     *
     * @return 结果
     */
    public synchronized List<NewCarSearchInfo> getPopSearch() {
        // The list is kept once a reply parses. Until then each call asks again, and null is
        // returned on failure.
        if (popSearchInfos_ == null) {
            HTTPResult httpResult = doGet("util/brand/hot_search_list");
            if (httpResult.success) {
                try {
                    JSONArray jsonArray = new JSONArray(httpResult.data);
                    popSearchInfos_ = DataUtil.convertNewSearchInfoToJava(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return popSearchInfos_;
    }


    /**
     * 模糊搜索
     *
     * @param input      input
     * @param searchType search type
     * @param status     status
     * @return search info
     */
    public RestResult getFuzzyList(String input, String searchType,
                                   String status) {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        try {
            // Percent-encoded here and again in the form body, as in bookCar.
            input = URLEncoder.encode(input, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("string", input);
        if (CommonUtils.isNotEmpty(searchType)) {
            params.put("type", searchType);
        }
        if (CommonUtils.isNotEmpty(status)) {
            params.put("status", status);
        }
        HTTPResult httpResult = doPost("util/fuzzy/brand_or_series", params);
        if (httpResult.success) {
            try {
                JSONArray jsonArray = new JSONArray(httpResult.data);
                List<CarSearchInfo> type_suggestion = DataUtil
                        .convertSearchInfoToJava(jsonArray);
                restResult.setSuccess(true);
                restResult.setData(type_suggestion);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /**
     * 获取活动封面
     *
     * @param cityId_ city id
     * @return cover
     */
    public RestResult getCover(String cityId_) {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        String url = "activity";
        // A blank id or "0" means no city, and the plain "activity" path is requested.
        if (CommonUtils.isBlank(cityId_) || cityId_.equalsIgnoreCase("0")) {
            url = "activity";
        } else {
            url = url + "?city=" + cityId_;
        }
        HTTPResult httpResult = doGet(url);
        if (httpResult.success) {
            try {
                JSONObject jsonObject = new JSONObject(httpResult.data);
                jsonObject = jsonObject.getJSONObject("cover");
                CoverInfo info = new CoverInfo();
                // getString needs android_link, tuiguang_not_4s and title; the monitor URL is
                // optional.
                info.setUrl(jsonObject.getString("android_link"));
                info.setPicUrl(jsonObject
                        .getString("tuiguang_not_4s"));
                info.setTitle(jsonObject.getString("title"));
                info.setAd_monitor_url(jsonObject.optString("ad_monitor_url"));

                restResult.setSuccess(true);
                restResult.setData(info);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /**
     * 获取评估次数
     *
     * @return result
     */
    public RestResult getEvalCount() {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        String url = "home/total_eval";
        HTTPResult httpResult = doGet(url);
        if (httpResult.success) {
            try {
                JSONObject json = new JSONObject(httpResult.data);
                restResult.setSuccess(true);
                restResult.setData(json);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /**
     * 获取油价
     *
     * @param provName province name
     * @return oil price
     */
    public RestResult getOilPriceByProv(String provName) {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        String url = "oil/get_oil_by_prov";
        Map<String, String> params = new HashMap<String, String>();
        params.put("prov_name", provName);
        HTTPResult httpResult = doPost(url, params);
        if (httpResult.success) {
            try {
                OilPriceInfo info = new OilPriceInfo();
                JSONObject jsonObject = new JSONObject(httpResult.data);
                // update_time sits at the top level, while the prices sit under "data". Every key
                // there is copied with its value read as a string.
                info.setUpdateTime(jsonObject.getString("update_time"));
                jsonObject = jsonObject.getJSONObject("data");
                Map<String, String> priceMap = new HashMap<String, String>();
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    priceMap.put(key, jsonObject.getString(key));
                }
                info.setPriceMap(priceMap);
                restResult.setSuccess(true);
                restResult.setData(info);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }


    /**
     * 【对比】获取车辆对比结果
     *
     * @param carIds_           carIds_
     * @param conditionFilters_ conditionFilter_List
     * @param compareDifferent_ compareDifferent_
     * @return 结果对象
     */
    public RestResult getCarCmpResult(String carIds_,
                                      List<CarInfo> conditionFilters_,
                                      String compareDifferent_) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        String url = "util/car/new_compare_cars";
        Map<String, String> params = new HashMap<String, String>();
        // diff_only is passed through as given. The filters are not sent; they only shape the
        // parsing in convertCarCmpInfo.
        params.put("carIds", carIds_);
        params
                .put("diff_only", compareDifferent_);
        HTTPResult httpResult = doPost(url, params);
        if (httpResult.success) {
            try {
                JSONObject json = new JSONObject(httpResult.data);
                CarCmpInfo cmpResult = DataUtil.convertCarCmpInfo(json,
                        conditionFilters_);
                result.setData(cmpResult);
                result.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                result.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            result.setMessage(httpResult.msg);
        }
        return result;
    }

    /**
     * 获取违章查询信息
     *
     * @return 结果
     */
    public RestResult getIllegalQueryInfo() {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        String url = "util/illegal_query_authorized/get_all_carorg";
        HTTPResult httpResult = doGet(url);
        if (httpResult.success) {
            try {
                JSONObject jsonObject = new JSONObject(httpResult.data);
                // The reply maps each province name to an array of its cities. The result keeps
                // that shape as province name to IllegalQueryInfo list.
                JSONObject provinces = jsonObject.getJSONObject("provinces");
                Map<String, List<IllegalQueryInfo>> map = new HashMap<String, List<IllegalQueryInfo>>();
                Iterator<String> keys = provinces.keys();
                while (keys.hasNext()) {
                    String provName = keys.next();
                    List<IllegalQueryInfo> list = new ArrayList<IllegalQueryInfo>();
                    JSONArray citysArr = provinces.getJSONArray(provName);
                    for (int i = 0; i < citysArr.length(); i++) {
                        JSONObject city = citysArr.getJSONObject(i);
                        IllegalQueryInfo illegalQueryInfo = new IllegalQueryInfo();
                        illegalQueryInfo.setProvName(provName);
                        illegalQueryInfo.setCityName(city.getString("name"));
                        illegalQueryInfo.setCarorg(city.getString("carorg"));
                        // engineno and frameno must be integers; any missing or non-numeric field
                        // fails the whole reply.
                        illegalQueryInfo.setEngineNo(city.getInt("engineno"));
                        illegalQueryInfo.setFrameNo(city.getInt("frameno"));
                        illegalQueryInfo.setIsNum(city.getString("lsnum"));
                        illegalQueryInfo.setIsPrefix(city.getString("lsprefix"));
                        list.add(illegalQueryInfo);
                    }
                    map.put(provName, list);
                }
                restResult.setData(map);
                restResult.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /**
     * 进行违章查询
     *
     * @param params parameters
     * @return result
     */
    public RestResult doIllegalQuery(Map<String, String> params) {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        String url = "util/illegal_query_authorized";
        HTTPResult httpResult = doPost(url, params);
        if (httpResult.success) {
            try {
                List<IllegalInfo> list = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(httpResult.data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    IllegalInfo illegalInfo = new IllegalInfo();
                    // Each violation needs all five string fields, and a missing one fails the
                    // whole list.
                    illegalInfo.setAddress(jsonObject.getString("address"));
                    illegalInfo.setContent(jsonObject.getString("content"));
                    illegalInfo.setPrice(jsonObject.getString("price"));
                    illegalInfo.setScore(jsonObject.getString("score"));
                    illegalInfo.setTime(jsonObject.getString("time"));
                    list.add(illegalInfo);
                }
                restResult.setData(list);
                restResult.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /**
     * 为http的get请求添加参数
     *
     * @param builder
     * @param key
     * @param value
     */
    private void addHTTPGetParameter(StringBuilder builder, String key,
                                     String value) {
        // Empty values are skipped; the key and value are appended raw, with no encoding.
        if (CommonUtils.isNotEmpty(value)) {
            builder.append("&").append(key).append("=").append(value);
        }
    }

    //----------------------------------------------------------------
    // 存储
    //----------------------------------------------------------------

    /**
     * 保存map数据
     * 类似kv数据保存
     *
     * @param key kay
     * @param map 需要保存的map数据
     */
    public void saveMap(String key, Map<String, String> map) {
        // Stores the map as one JSON object string. A null value makes org.json drop the key, so
        // it is absent after loadMap.
        JSONObject jsonObject = new JSONObject();
        Iterator<String> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            String k = keys.next();
            String v = map.get(k);
            try {
                jsonObject.put(k, v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        save(context_, key, jsonObject.toString());
    }

    /**
     * 读取map数据
     *
     * @param key kay
     * @return 以map对象的形式返回保存的数据
     */
    public Map<String, String> loadMap(String key) {
        // A missing or empty entry gives an empty map. A stored string that is not a JSON object
        // is logged and also gives an empty map.
        String value = load(context_, key, "");
        Map<String, String> map = new HashMap<String, String>();
        if (!CommonUtils.isNotEmpty(value)) {
            return map;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                String v = jsonObject.getString(k);
                map.put(k, v);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 保存值
     *
     * @param context context
     * @param key     key
     * @param str     需要保存的值
     */
    public void save(Context context, String key, Object str) {
        // A null value removes the key, and anything else is stored through toString. commit
        // writes synchronously, so a load that follows sees the value.
        SharedPreferences.Editor editor = context.getSharedPreferences("share",
                Context.MODE_PRIVATE).edit();
        if (str == null) {
            editor.remove(key);
        } else {
            editor.putString(key, str.toString());
        }
        editor.commit();
    }

    /**
     * 读取值
     *
     * @param context    context
     * @param key        key
     * @param defaultStr 默认值
     * @return 读取的值
     */
    public String load(Context context, String key, String defaultStr) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "share", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultStr);
    }

    /**
     * 车源筛选：缓存已选的车系【一维数组】
     *
     * @param context    context
     * @param key        key
     * @param selectList 筛选的车系
     */
    public void setCarSelectHisList(Context context, String key,
                                    List<CarSelectorHisInfo> selectList) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "shareList", Context.MODE_PRIVATE).edit();
        if (selectList != null && selectList.size() > 0) {
            // 转换成json数据，再保存
            String strJson = new Gson().toJson(selectList);
            // clear empties the whole "shareList" file before the put, so only the most recently
            // saved key survives there.
            editor.clear();
            editor.putString(key, strJson);
        } else {
            editor.remove(key);
        }
        editor.commit();
    }

    public List<CarSelectorHisInfo> getCarSelectHisList(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "shareList", Context.MODE_PRIVATE);
        List<CarSelectorHisInfo> list = new ArrayList<>();
        // Returns an empty list when nothing is stored under the key; otherwise Gson rebuilds the
        // list from the JSON that setCarSelectHisList wrote.
        String json = sharedPreferences.getString(key, null);
        if (json == null) {
            return list;
        }
        // 解析json字符串
        Gson gson = new Gson();
        list = gson.fromJson(json, new TypeToken<List<CarSelectorHisInfo>>() {
        }.getType());
        return list;
    }

    //--------------------------------------------------------------
    // 注册设备
    //--------------------------------------------------------------
    public interface RegisterCallBack {
        void onResult(boolean successful);
    }

    /**
     * 注册设备
     *
     * @param activity  activity
     * @param callback  callback
     * @see HttpHelper.ResultCallback
     */
    public void registerDevice(Activity activity, HttpHelper.ResultCallback<JsonObject> callback) {
        // With a null activity the parameters are built from the application context instead.
        HttpHelper.newRequest(activity)
                .params(getRegisterDevicesParams(activity != null ? activity : context_))
                .url("util/device/register_device")
                .request(callback);
    }

    /**
     * 获取注册设备的参数
     *
     * @param context context
     * @return map
     */
    @NonNull
    public Map<String, String> getRegisterDevicesParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", CommonUtils.getAppInfoByType(2, context));
        params.put("app_channel", CommonUtils.getChannelId(context));
        params.put("app_type", "android");
        params.put("version", "3.5.6");
        params.put("platform", "android");
        params.put("app_version", CommonUtils.getVersionName(context));
        params.put("device_token", ClientInfo.getDeviceId());
        params.put("api_version", "2.8.9");
        // The device signature signs the device id followed by the type, version and platform.
        // With device id "abc" the text is "abcandroid3.5.6android".
        String encrypt = params.get("device_id") + params.get("app_type")
                + params.get("version") + params.get("platform");
        params.put("device_sign", Crypt.getEncryptText(context, encrypt));
        return params;
    }

    /**
     * 注册设备
     *
     * @param activity activity
     * @param callBack 回调
     */
    public void registerDevice(Activity activity, final RegisterCallBack callBack) {
        // Once a registration has succeeded, later calls report success without a request.
        String isRegisterDeviceId = load(context_, "isRegisterDeviceId", "false");
        if ("true".equals(isRegisterDeviceId)) {
            if (callBack != null) {
                callBack.onResult(true);
            }
            return;
        }
        registerDevice(activity, new HttpHelper.ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                if (response != null) {
                    boolean success = response.get("status").getAsBoolean();
                    callBack(success);
                } else {
                    callBack(false);
                }
            }

            @Override
            public void onFailed(String notes) {
                callBack(false);
            }

            private void callBack(boolean successful) {
                // The outcome is saved either way. A stored "false" does not match the check
                // above, so the next call registers again.
                save(context_, "isRegisterDeviceId", String.valueOf(successful));
                if (callBack != null) {
                    callBack.onResult(successful);
                }
            }
        });
    }

    public HTTPResult getBaseResult(String url, Map<String, String> params, boolean isPost) {
        HTTPResult result;
        if (isPost) {
            // The path is joined to the server with "/" instead of ROOT_PATH. The URL then starts
            // with "http", so doPost and doGet use it as it is.
            result = doPost(getServerURL() + "/" + url, params);
        } else {
            result = doGet(getServerURL() + "/" + url);
        }
        return result;
    }

    /**
     * 获取服务器的ROOT地址
     *
     * @return string
     */
    public static String getServerURL() {
        return getServerURL(isFormalServer);
    }

    /**
     * 获取服务器的ROOT地址
     *
     * @param isOnline 是否是正式服务器
     * @return string
     */
    public static String getServerURL(boolean isOnline) {
        if (isOnline) {
            return CURRENT_SERVER;
        } else {
            return TEST_SERVER;
        }
    }

    /**
     * 获取服务器的RootURL地址
     *
     * @return string
     */
    public static String getServerRootURL(boolean isOnline) {
        // The host always follows isFormalServer; the argument only picks the path. With true it
        // returns CURRENT_SERVER + "/api/v289/", and with false the server plus "/".
        return getServerURL() + (isOnline ? ROOT_PATH : "/");
    }

    /**
     * 获取开放的服务地址
     */
    public static String getOpenURL() {
        return getOnlyTheADServerURL() + "/";
    }

    /**
     * 获取协议服务地址
     */
    public static String getAggrementURL() {
        return isFormalServer ? AGGREMENT_SERVER : TEST_AGGREMENT_SERVER;
    }

    /**
     * 获取开放的服务地址, 只添加广告地址
     */
    public static String getOnlyTheADServerURL() {
        return isFormalServer ? AD_CURRENT_SERVER : AD_TEST_SERVER;
    }

    public static void swichToAffairOrTestServer(boolean isOnline) {
        Context context1 = Car300App.getApp().getApplicationContext();
        if (CommonUtils.getChannelId(context1).equals("fortest")) {
            // Stores the negation of isOnline under "isFormalServer", and only in the "fortest"
            // channel. The constructor reads it back, so the change applies to instances built
            // afterwards.
            PrefsUtils.putBoolean(context1, "isFormalServer", !isOnline);
        }
    }

    /**
     * 添加收藏备注
     *
     * @param carId    carId
     * @param comments 备注
     * @return result
     */
    public RestResult addFavoriteComments(String carId, String comments) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        String url = "Favorite_authorized/add_comments";
        Map<String, String> params = new HashMap<String, String>();
        params.put("carId", carId);
        params.put("comments", comments);
        HTTPResult httpResult = this.doPost(url, params);
        result.setSuccess(httpResult.success);
        // The returned result comes from handleHTTPResult, which sets its own success flag.
        return handleHTTPResult(httpResult);
    }

    public GetFavoriteResultBean is_collected(String carId) {
        GetFavoriteResultBean result = new GetFavoriteResultBean();
        String url = "Favorite_authorized/is_collected";
        Map<String, String> params = new HashMap<String, String>();
        params.put("carId", carId);
        HTTPResult httpResult = this.doPost(url, params);
        if (httpResult.success) {
            try {
                GetFavoriteResultBean f = JsonUtils.fromJson(httpResult.data,
                        GetFavoriteResultBean.class);
                // Only the exist flag is copied from the parsed bean. A parse error replaces the
                // result with a fresh bean that carries the generic message.
                result.setExist(f.getExist());
                result.setSuccess(true);
            } catch (Exception e) {
                e.printStackTrace();
                result = new GetFavoriteResultBean();
                result.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            result.setMessage(httpResult.msg);
        }
        return result;
    }

    public void saveCity(String sourse, String cityName) {
        // The key is the caller's own name, such as "CarFragmentCity", which getCarCity later
        // reads.
        save(context_, sourse, cityName);
    }

    public String getAssessCity() {
        // Falls back from the assessment page's saved city to the located city. A name that Data
        // cannot map to a positive id gives "".
        String city = load(context_, "AssessFragmentCity", null);
        if (!CommonUtils.isNotEmpty(city)) {
            city = getInitCity();
            if (!CommonUtils.isNotEmpty(city)) {
                city = "";
            }
        }
        int cityid = Data.getCityID(city);
        if (cityid <= 0) {
            return "";
        }
        return city;
    }

    public String getCarCity() {
        // "全国" is returned whenever the saved name maps to neither a positive province id nor a
        // positive city id; otherwise the saved name is returned.
        String city = load(context_, "CarFragmentCity", null);
        int provid = Data.getProvId(city);
        int cityid = Data.getCityID(city);
        if (provid <= 0 && cityid <= 0) {
            return "全国";
        }
        if (!CommonUtils.isNotEmpty(city)) {
            city = getInitCity();
            if (!CommonUtils.isNotEmpty(city)) {
                city = "全国";
            }
        }
        return city;
    }

    public String getVipBookCarCity(String source) {
        String city = "";
        // For the home page, or no source, the located city is used, with "南京" as the default.
        // CarFragment and CarBasicInfoActivity read their own saved cities, and any other source
        // gives "".
        if (!CommonUtils.isNotEmpty(source) || "HomeFragment".equals(source)) {
            city = getInitCity();
            if (!CommonUtils.isNotEmpty(city)) {
                city = "南京";
            }
        } else {
            if ("CarFragment".equals(source)) {
                city = getCarCity();

            } else if ("CarBasicInfoActivity".equals(source)) {
                city = getCarBasicInfoCity();
            }
        }
        return city;
    }

    public String getSellCarCity(SellCarInfo sellCarInfo) {
        String city = "";
        // The sell info's city comes first, then the sell page's saved city, then the located
        // city. A name that has no sell-city id falls back to the located city.
        if (sellCarInfo != null && CommonUtils.isNotEmpty(sellCarInfo.getCityName())) {
            city = sellCarInfo.getCityName();
        } else {
            city = load(context_, "SellCarFragmentA", null);
            if (!CommonUtils.isNotEmpty(city)) {
                city = getInitCity();
            }
        }
        int cityid = Data.getSellCarCityID(city);
        if (cityid <= 0) {
            return getInitCity();
        }
        return city;
    }

    public String getAskCarLowestCity(String source) {
        String city = "";
        // For the home page, or no source, the home page's saved city is used, defaulting to "南京";
        // other sources read their own saved cities.
        if (!CommonUtils.isNotEmpty(source) || "HomeFragment".equals(source)) {
            city = load(context_, "HomeLeftTopCityName", null);
            if (!CommonUtils.isNotEmpty(city)) {
                city = "南京";
            }
        } else {
            if ("AssessResultActivity".equals(source)) {
                city = getAssessResultCity();
            } else if ("CarBasicInfoActivity".equals(source)) {
                city = getCarBasicInfoCity();

            }
        }
        return city;
    }

    public String getLoanCity(String source) {
        String city = "";
        if (!CommonUtils.isNotEmpty(source) || "HomeFragment".equals(source)) {
            // "全国" on the home page is replaced by the located city. A source other than the home
            // page and AssessResultActivity gives "".
            String name = getHomeLeftTopCity();
            if (name.equals("全国")) {
                name = getInitCity();
            }
            city = name;
        } else {
            if ("AssessResultActivity".equals(source)) {
                city = getAssessResultCity();
            }
        }
        return city;
    }

    public String getLoanConsumptionCity(String source) {
        String city = "";
        // The home page, or no source, uses the located city. The assess result and car detail
        // pages use their own saved cities, and other sources give "".
        if (!CommonUtils.isNotEmpty(source)
                || source.equals("HomeFragment")) {
            city = getInitCity();
        } else {
            if (source.equals("AssessResultActivity")) {
                city = getAssessResultCity();
            } else if (source
                    .equals("CarBasicInfoActivity")) {
                city = getCarBasicInfoCity();

            }
        }
        return city;
    }

    public String getOilPriceProv() {
        // The oil price page's saved province comes first, then the located province, then "江苏".
        String prov = load(context_, "OilPriceActivity", null);
        if (!CommonUtils.isNotEmpty(prov)) {
            prov = getInitProv();
            if (!CommonUtils.isNotEmpty(prov)) {
                prov = "江苏";
            }
        }
        return prov;
    }

    public String getSubscriptionCity(Map<String, String> map) {
        String city = "";
        // Any non-null map gives the car list's city, and null gives ""; the map's contents are
        // not read.
        if (map != null) {
            city = getCarCity();
        }
        return city;
    }

    public String getCarBasicInfoCity() {
        return load(context_, "CarBasicInfoActivityCity", "南京");
    }

    public String getAssessResultCity() {
        return load(context_, "AssessResultActivityCity", null);
    }

    public String getHomeLeftTopCity() {
        return load(context_, "HomeLeftTopCityName", "");
    }

    /**
     * 获取车系口碑地址
     */
    public static String getPraiseURL() {
        // The app's link scheme prefix is placed before the server URL and the praise path, which
        // still holds its "{0}" placeholder.
        return "che300://open/webv/" + getServerURL() + CAR_PRAISE_PATH;
    }

    /**
     * 获取图片服务地址
     */
    public static String getPicURL() {
        return isFormalServer ? PIC_SERVER : TEST_PIC_SERVER;
    }

    public HTTPResult callAdMonitor(String link) {
        // The link is requested as it is, with a plain GET, no common parameters and no retry.
        return doRequest(link);
    }

    public static String getCarHisExampleURL() {
        // Returns a fixed sample report URL for whichever server is chosen.
        return isFormalServer ? CURRENT_SERVER + "/h5pages/H5pages/historyReportPer?order_id=D327705484374783&sign=171920a8fc3fd5231fcb88d3964594bb&sample=true" :
                TEST_SERVER + "/h5pages/H5pages/historyReportPer?order_id=D327725651596117&sign=46f7c49e7903dc1853040990fd28eade&sample=true";
    }

    // ---------------------------------------------------------------- car inspection

    private static List<CityInfo> testCityList_ = null;

    /**
     * The cities where a car inspection can be booked. Cached once non-empty, like the other city
     * lists.
     */
    public synchronized RestResult getTestCity() {
        RestResult restResult = new RestResult();
        // Cached only once non-empty, so an empty reply is fetched again.
        if (testCityList_ != null && testCityList_.size() != 0) {
            restResult.setSuccess(true);
            restResult.setData(testCityList_);
            return restResult;
        }
        restResult.setSuccess(false);
        HTTPResult httpResult = doGet("util/city/list_inspect_city");
        if (httpResult.success) {
            try {
                testCityList_ = DataUtil.convertLimitCityInfo(new JSONObject(httpResult.data));
                restResult.setData(testCityList_);
                restResult.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /** The inspection fees, by car price band (a list of InspectFeeInfo). */
    public RestResult getInspectFee() {
        // The reply must be a JSON array; Gson reads it into InspectFeeInfo items through getList.
        return getList("inspect/fee_list", new TypeToken<List<InspectFeeInfo>>() {
        });
    }

    /** One page of the inspection stories (a list of Article). */
    public RestResult getArticle(int page, int pageSize) {
        return getList("inspect/article_list?page=" + page + "&page_size=" + pageSize,
                new TypeToken<ArrayList<Article>>() {
                });
    }

    /** Books an inspection: city, contact_tel, source and, from a car's page, car_id. */
    public RestResult addInspectCarInfo(Map<String, String> params) {
        return handleHTTPResult(doPost("inspect/add", params));
    }

    /** The logged-in user's inspection reports (a list of DetectionHistoryInfo). */
    public RestResult getInspectHistory() {
        return getList("inspect/history", new TypeToken<List<DetectionHistoryInfo>>() {
        });
    }

    /** Deletes the user's inspection reports of these ids, joined with commas. */
    public RestResult deleteInspectHistory(String ids) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", ids);
        return handleHTTPResult(doPost("inspect/delete", params));
    }

    /** One page of the remote detection reports (a list of CloudDetectionHistoryInfo). */
    public RestResult getDetectionHistory(int page) {
        return getList("cloud_detection/report_list?page=" + page,
                new TypeToken<List<CloudDetectionHistoryInfo>>() {
                });
    }

    /** The inspection city: the home page's city for the home page or no source, else "". */
    public String getInspectCarCity(String source) {
        if (!CommonUtils.isNotEmpty(source) || "HomeFragment".equals(source)) {
            return getHomeLeftTopCity();
        }
        return "";
    }

    // ---------------------------------------------------------------- new-car lowest price

    /**
     * The models of a series on sale as new cars, grouped by model year, with the gearbox,
     * displacement and year filters; null when the request fails.
     */
    public SeriesResultInfo getNewCarModelList(Map<String, String> params) {
        try {
            // The filters are form-encoded into the query. The URL then contains "?", so getGetUrl
            // appends the common parameters with "&" and no extra "?".
            HTTPResult httpResult = doGet("util/series/new_model_list?" + getPostDataString(params));
            if (httpResult.success) {
                return new Gson().fromJson(httpResult.data, SeriesResultInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Every partner platform that quotes lowest prices. */
    public GetPlatformResultBean purchase_all_partner_list() {
        return getPlatforms("purchase/all_partner_list");
    }

    /** The partner platforms that quote this car in this city. */
    public GetPlatformResultBean purchase_validate_partner_list(String cityId, String brandId, String seriesId, String modelId) {
        // The ids are placed into the query unencoded.
        return getPlatforms("purchase/validate_partner_list?city=" + cityId + "&brand=" + brandId
                + "&series=" + seriesId + "&model=" + modelId);
    }

    private GetPlatformResultBean getPlatforms(String urlPath) {
        GetPlatformResultBean result = new GetPlatformResultBean();
        HTTPResult httpResult = doGet(urlPath);
        if (httpResult.success) {
            try {
                ArrayList<PlatformBean> list = new Gson().fromJson(httpResult.data,
                        new TypeToken<ArrayList<PlatformBean>>() {
                        }.getType());
                result.setList4Platform(list);
                result.setSuccess(true);
            } catch (Exception e) {
                e.printStackTrace();
                result.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            result.setMessage(httpResult.msg);
        }
        return result;
    }

    /** The cities where a new car can be bought through the partner platforms. */
    public RestResult list_purchase_cities() {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        HTTPResult httpResult = doGet("purchase/list_purchase_cities");
        if (httpResult.success) {
            try {
                restResult.setData(DataUtil.convertLimitCityInfo(new JSONObject(httpResult.data)));
                restResult.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /** Asks the chosen platforms (ids joined with commas) for their lowest price of a car. */
    public RestResult add_low_price_request_record(String cityId, String brandId, String seriesId, String modelId,
                                                   String companyIds, String name, String phone, String entrance) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", cityId);
        params.put("brand", brandId);
        params.put("series", seriesId);
        params.put("model", modelId);
        params.put("company_ids", companyIds);
        params.put("customer_name", name);
        params.put("customer_tel", phone);
        params.put("entrance", entrance);
        return handleHTTPResult(doPost("purchase/add_low_price_request_record", params));
    }

    // ---------------------------------------------------------------- car-friend welfare coupons

    /** One page of the welfare coupons (a CouponInfo): the expired ones or the valid ones. */
    public RestResult getWelfareCoupons(int page, boolean expired) {
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        // The status parameter is "expired" when expired is true and "valid" otherwise.
        HTTPResult httpResult = doGet("coupon/welfare_list?page=" + page + "&status=" + (expired ? "expired" : "valid"));
        if (httpResult.success) {
            try {
                restResult.setData(new Gson().fromJson(httpResult.data, CouponInfo.class));
                restResult.setSuccess(true);
            } catch (Exception e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /** A GET whose reply is a JSON array, read into a list of the token's type. */
    private RestResult getList(String urlPath, TypeToken<?> type) {
        // The anonymous TypeToken subclasses at the call sites keep the list's element type, which
        // Gson needs to build typed items instead of maps.
        RestResult restResult = new RestResult();
        restResult.setSuccess(false);
        HTTPResult httpResult = doGet(urlPath);
        if (httpResult.success) {
            try {
                restResult.setData(new Gson().fromJson(httpResult.data, type.getType()));
                restResult.setSuccess(true);
            } catch (Exception e) {
                e.printStackTrace();
                restResult.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            restResult.setMessage(httpResult.msg);
        }
        return restResult;
    }

    /**
     * data and msg start as "", so a failed request hands callers an empty string rather than
     * null.
     */
    public static class HTTPResult {
        public boolean success;
        public String data = "";
        public String msg = "";

    }

    /**
     * The outcome of login, code and mobile rebind requests, together with the ids read from the
     * reply.
     */
    public static class Result {
        public boolean success;
        public String msg = "";
        public String userName;
        public int userId;
        public String zhuge_id;
        public String common_id;
    }
}
