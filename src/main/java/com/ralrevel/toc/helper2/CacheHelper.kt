/*
 * Keeps the app's reference data (cities, brands, hot brands, and car source, color and level
 * lists) in three layers: fields in memory, serialized DiskCache files under defaultPath, and the
 * raw city JSON in SharedPreferences. City data is read by loadCityData from the stored JSON, or
 * from the bundled raw resource when none is stored, and published through Data.updateCityData.
 * updateCityCache downloads fresh city JSON and stores it when shouldUpdateCityCache says the
 * stored copy is outdated. The list getters all go through loadCached, which tries memory, then a
 * disk file that must pass both the version check and a one-day file-age check, then the ICache's
 * getInfoFromWeb. Disk writes run through doAsync, so a file may not exist yet right after a
 * getter returns.
 */
package com.ralrevel.toc.helper2

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.annotation.WorkerThread
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.BrandInfo
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.DiskCache
import com.privetor.data.ProvinceInfo
import com.privetor.data.TwoInfo
import com.privetor.util.JsonUtils
import com.privetor.util.ThreadPoolUtils
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.data.cache.CarColorCache
import com.ralrevel.toc.data.cache.CarLevelCache
import com.ralrevel.toc.data.cache.CarSourceCache
import com.ralrevel.toc.data.cache.HotBrandCache
import com.ralrevel.toc.data.cache.ICache
import com.ralrevel.toc.data.cache.SellCarCityCache
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.applySchedulers
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import org.jetbrains.anko.doAsync
import org.json.JSONException
import org.json.JSONObject

/**
 *
 * desc: 缓存Helper
 *
 */

@SuppressLint("StaticFieldLeak")
object CacheHelper {
    private const val TAG = "CacheHelper"

    /**
     * 86,400,000 ms; the same limit ages out the stored city JSON and every serialized disk file.
     */
    private const val ONE_DAY_MILLIS: Int = 24 * 60 * 60 * 1000

    /**
     * Set by init so its startup work runs only once per process.
     */
    private var inited: Boolean = false

    private val context: Car300App by lazy {
        Car300App.getApp()
    }
    /**
     * Holds three keys: city_json (raw JSON), city_json_time (save time in ms) and city_version
     * (server version, written only when one is known).
     */
    private val cacheSp: SharedPreferences by lazy {
        context.getSharedPreferences("car300_sp_cache", Context.MODE_PRIVATE)
    }

    /**
     * Every serialized cache file sits directly in this directory, named after its cache key or a
     * fixed name such as carBrands.
     */
    val defaultPath: File by lazy {
        File(context.cacheDir, "car300_disk_cache")
    }

    private var cityCache: ICache<ArrayList<CityInfo>>? = null

    private var sourceCache: ICache<ArrayList<TwoInfo>>? = null

    private var colorCache: ICache<ArrayList<TwoInfo>>? = null

    private var levelCache: ICache<ArrayList<TwoInfo>>? = null

    private var hotBrandCache: ICache<ArrayList<BrandInfo>>? = null

    /**
     * Once non-empty, getBrandList returns this list without reading disk again.
     */
    private var brandList: List<BrandInfo> = ArrayList()

    private var hotBrands: ArrayList<BrandInfo> = ArrayList()

    @JvmStatic
    var sourceList: ArrayList<TwoInfo> = ArrayList()
        private set

    private var colorList: ArrayList<TwoInfo> = ArrayList()

    @JvmStatic
    var levelList: ArrayList<TwoInfo> = ArrayList()
        private set

    private var cityList: ArrayList<CityInfo> = ArrayList()

    /**
     * Runs on the caller's thread and may read and parse the whole raw resource.
     */
    fun initCities() {
        //先初始化城市信息
        loadCityData()
    }

    /**
     * updateCityCache only starts a request. The three list loads then run in parallel on pool
     * threads, each filling its own field through loadCached.
     */
    fun init() {
        if (inited) return
        inited = true

        updateCityCache()

        ThreadPoolUtils.execute {
            getCarColorList()
        }
        ThreadPoolUtils.execute {
            getCarSourceList()
        }
        ThreadPoolUtils.execute {
            getCarLevelList()
        }

        LightSpotCache.preloadSpots()
    }

    private fun loadCityData() {
        val t1 = System.currentTimeMillis()
        val provinceList = ArrayList<ProvinceInfo>()
        val cityList = ArrayList<CityInfo>()

        val cacheStr = cacheSp.getString("city_json", null)
        val fromApp: Boolean
        val result = if (StringUtils.isEmpty(cacheStr)) {
            fromApp = true
            readCityJsonFromRaw()
        } else {
            fromApp = false
            cacheStr
        }

        // readCityJsonFromRaw returns "" rather than null on failure, so the !! holds for that
        // branch. The Boolean result of parseCityJson is not checked here, so the lists passed to
        // Data.updateCityData hold whatever was added before any parse error.
        parseCityJson(result!!, provinceList, cityList)
        Data.updateCityData(provinceList, cityList)
        Log.i(TAG, "Load city form ${if (fromApp) "app inner json" else "cache, time:${System.currentTimeMillis() - t1}"}")
    }

    /**
     * Copies the resource in 4096-byte chunks into memory and decodes the bytes as UTF-8. On
     * IOException it returns "".
     */
    private fun readCityJsonFromRaw(): String {
        var bis: BufferedInputStream? = null
        var byteOut: ByteArrayOutputStream? = null
        try {
            val buf = ByteArray(4096)

            bis = BufferedInputStream(context.resources.openRawResource(R.raw.city_info))
            byteOut = ByteArrayOutputStream()

            var i = bis.read(buf)
            while (i != -1) {
                byteOut.write(buf, 0, i)
                i = bis.read(buf)
            }

            return byteOut.toString("utf-8")
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        } finally {
            // Each stream is closed in its own try so that a failure closing one still lets the
            // other close.
            try {
                bis?.close()
            } catch (e: IOException) {
            }
            try {
                byteOut?.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * json decode
     */
    private fun parseCityJson(json: String, provinceList: MutableList<ProvinceInfo>, cityList: MutableList<CityInfo>): Boolean {
        // Expects {"initial":["A",...],"provinces":{"A":[{prov_id, prov_name, initial,
        // city_list:[...]}]}}. For example, one letter with one province holding two cities adds
        // one ProvinceInfo, and the two CityInfo objects go both into the global cityList and into
        // that province's cityList. Returns false on JSONException, and any entries added before
        // the error stay in the lists.
        try {
            val jsonObj = JSONObject(json)
            //初始化省份简写, 例：'A', 'B', ...
            val initialArr = jsonObj.optJSONArray("initial")
            //字母简写-->对应省份集合
            val provinceObj = jsonObj.optJSONObject("provinces")

            //遍历 A-Z 获取对应的省份信息
            for (i in 0 until initialArr.length()) {//init --> 'A', 'B', ...
                //省份数组 - 对应字母A-Z
                val provinceArr = provinceObj.optJSONArray(initialArr.optString(i))

                for (j in 0 until provinceArr.length()) {
                    val provinceJsonObj = provinceArr.optJSONObject(j)
                    //省
                    val provinceInfo = ProvinceInfo()
                    provinceInfo.provinceId = provinceJsonObj.optInt("prov_id")
                    provinceInfo.provinceName = provinceJsonObj.optString("prov_name").trim()
                    provinceInfo.sld = provinceJsonObj.optString("initial").trim()

                    provinceList += provinceInfo//省份

                    //省下面的市
                    val cityArr = provinceJsonObj.optJSONArray("city_list")

                    val proCityList = ArrayList<CityInfo>()
                    for (k in 0 until cityArr.length()) {
                        val cityJsonObj = cityArr.optJSONObject(k)

                        val cityInfo = CityInfo()

                        var cityName = cityJsonObj.optString("city_name").trim()

                        //吉林 改为 吉林市
                        if (cityName == "吉林") {
                            // The name is compared after trim, so a name with surrounding spaces
                            // is also renamed.
                            cityName = "吉林市"
                        }

                        cityInfo.cityName = cityName
                        cityInfo.id = cityJsonObj.optInt("city_id")
                        cityInfo.initial = cityJsonObj.optString("initial").trim()
                        cityInfo.plate_prefix = cityJsonObj.optString("all_plate_prefix").trim()//车牌前缀
                        // Each city copies its parent's id and name, which are already set because
                        // the province is filled before its cities.
                        cityInfo.provinceId = provinceInfo.provinceId
                        cityInfo.provinceName = provinceInfo.provinceName

                        //全局城市列表
                        cityList += cityInfo
                        proCityList += cityInfo
                    }
                    // The province was added to provinceList before its cities were parsed. It
                    // gets its city list only here, after the loop.
                    provinceInfo.cityList = proCityList
                }
            }
            return true
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * The map step extracts the "data" field as a string, and that string is both parsed and
     * stored verbatim. If parsing fails, nothing is published or saved. On a request error only
     * the stack trace is printed and preferences stay untouched, so the next call tries again.
     */
    fun updateCityCache() {
        if (!shouldUpdateCityCache()) return

        Log.i(TAG, "should update city cache")

        ApiClient.getJson(false, ApiClient.TYPE_DEFAULT,
                DataLoader.getOpenURL() + "api/util/citySelector", HashMap<String, String>()
        ).applySchedulers().map {
            JsonUtils.getString2(it.toString(), "data")
        }.subscribe({
            //城市数据
            val provinceList = ArrayList<ProvinceInfo>()

            val cityList = ArrayList<CityInfo>()

            //json string decode
            if (!parseCityJson(it, provinceList, cityList)) return@subscribe

            //更新城市数据
            Data.updateCityData(provinceList, cityList)
            //缓存
            val cities = DataLoader.getOnlineInfo()?.cache_version?.city_selector
                    ?: -1L
            // The save time is stored on every success and restarts the one-day window checked by
            // shouldUpdateCityCache.
            val editor = cacheSp.edit().putString("city_json", it).putLong("city_json_time",
                    System.currentTimeMillis())
            if (cities > -1) editor.putLong("city_version", cities)
            editor.apply()

            Log.i(TAG, "city cache update success")
        }, {
            it.printStackTrace()
        })
    }

    fun shouldUpdateCityCache(): Boolean {
        val cities = DataLoader.getOnlineInfo()?.cache_version?.city_selector
                ?: -1L
        // The new version is written only after a successful download, so the comparison is
        // against the last stored value.
        val savedCities = cacheSp.getLong("city_version", -1)

        // Returns true if any of these holds: the server version is unknown (-1) or higher than
        // the saved one; the JSON is over a day old or was never saved (-1 + one day is far in the
        // past); or no JSON is stored. Example: server 5, saved 5, saved 2h ago, JSON present
        // gives false. Server 6, or server -1, gives true.
        return (!(cities != -1L && cities <= savedCities) ||
                cacheSp.getLong("city_json_time", -1) + ONE_DAY_MILLIS < System.currentTimeMillis() ||
                StringUtils.isEmpty(cacheSp.getString("city_json", null)))
    }

    /**
     * Returns -1 when the online info or its cache_version is absent.
     */
    private fun getBrandVersion(): Long {
        return DataLoader.getOnlineInfo()?.cache_version?.brand ?: -1L
    }

    @JvmStatic
    @WorkerThread
    fun getBrandList(): List<BrandInfo>? {
        if (brandList.isNotEmpty()) return brandList
        val carBrandsFile = File(defaultPath, "carBrands")
        val brandInitialsFile = File(defaultPath, "brandInitials")
        val brandItem = readDiskCache<Serializable>(carBrandsFile)
        val brandInit = readDiskCache<Serializable>(brandInitialsFile)
        val version = getBrandVersion()

        // Both files must be present and valid for the current version. One stale or missing file
        // sends both down the rebuild path.
        if (brandItem != null && !brandItem.isInvalid(version) && brandInit != null && !brandInit.isInvalid(version)) {
            brandList = brandItem.data as List<BrandInfo>
            // Brand initials reach DataLoader only on the disk-hit path.
            DataLoader.setBrandInitials(brandInit.data as MutableList<String>?)
            return brandList
        } else {
            // The copy gives the DiskCache an ArrayList snapshot. If it is empty, nothing is
            // written and brandList stays as it was, so an empty list is returned.
            val list = ArrayList(DataLoader.getInstance(context).carBrandList)

            if (list.isNotEmpty()) {
                brandList = list
                val cacheBrandItem = DiskCache(version, list)

                val brandInitialList = DataLoader.getInstance(context).brandInitials
                val cacheBrandInit = DiskCache(version, ArrayList(brandInitialList))

                // Both files are written on one background task with the same version stamp, so
                // they normally age out together.
                doAsync {
                    writeObjectToFile(cacheBrandItem, carBrandsFile)
                    writeObjectToFile(cacheBrandInit, brandInitialsFile)
                }
            }
        }
        return brandList
    }

    /**
     * 同步获取售卖地区城市列表
     */
    @JvmStatic
    @WorkerThread
    fun getSellCarCityList(): List<CityInfo>? {
        if (cityCache == null)
            cityCache = SellCarCityCache(context)

        // A null result is replaced with an empty list, so the field never holds null.
        cityList = loadCached(cityList, cityCache!!) ?: ArrayList()

        return cityList
    }

    @JvmStatic
    @WorkerThread
    fun getCarSourceList(): List<TwoInfo>? {
        if (sourceCache == null)
            sourceCache = CarSourceCache(context)
        sourceList = loadCached(sourceList, sourceCache!!) ?: ArrayList()
        return sourceList
    }

    @JvmStatic
    @WorkerThread
    fun getCarColorList(): List<TwoInfo>? {
        if (colorCache == null)
            colorCache = CarColorCache(context)

        colorList = loadCached(colorList, colorCache!!) ?: ArrayList()
        return colorList
    }

    @JvmStatic
    @WorkerThread
    fun getCarLevelList(): List<TwoInfo>? {
        if (levelCache == null)
            levelCache = CarLevelCache(context)

        levelList = loadCached(levelList, levelCache!!) ?: ArrayList()
        return levelList
    }

    @JvmStatic
    @WorkerThread
    fun getHotBrandList(): List<BrandInfo>? {
        if (hotBrandCache == null)
            hotBrandCache = HotBrandCache(context)

        hotBrands = loadCached(hotBrands, hotBrandCache!!) ?: ArrayList()
        return hotBrands
    }

    /**
     * A memory hit means a non-empty collection or any non-null non-collection. Example: memory is
     * an empty list and the disk file is 30h old, so readObjectFromFile deletes it and returns
     * null; getInfoFromWeb then returns [a, b], which is written as DiskCache(currVersion, [a, b])
     * in the background and returned.
     */
    fun <T : Serializable> loadCached(memoryCache: T?, cacheData: ICache<T>): T? {
        when (memoryCache) {
            is Collection<*> -> if (memoryCache.isNotEmpty()) return memoryCache
            else -> if (memoryCache != null) return memoryCache
        }
        val diskCache = File(defaultPath, cacheData.getCacheKey())
        val currVersion = cacheData.getCacheNewVersion()
        val cache: DiskCache<T>? = readDiskCache(diskCache)
        if (cache != null && !cache.isInvalid(currVersion)) return cache.data

        val realData = cacheData.getInfoFromWeb()
        if (realData != null) {
            //如果从接口获取的数据为空则不缓存
            when (realData) {
                is Collection<*> -> if (realData.isEmpty()) return memoryCache
            }
            val cache1 = DiskCache(currVersion, realData)
            doAsync {
                writeObjectToFile(cache1, diskCache)
            }
            return realData
        }
        return memoryCache
    }

    /**
     * Same memory and disk steps as loadCached, but it never calls getInfoFromWeb. On a miss it
     * returns memoryCache unchanged.
     */
    fun <T : Serializable> getCachedOrDefault(memoryCache: T?, cacheData: ICache<T>): T? {
        when (memoryCache) {
            is Collection<*> -> if (memoryCache.isNotEmpty()) return memoryCache
            else -> if (memoryCache != null) return memoryCache
        }
        val diskCache = File(defaultPath, cacheData.getCacheKey())
        val currVersion = cacheData.getCacheNewVersion()
        val cache: DiskCache<T>? = readDiskCache(diskCache)

        return if (cache != null && !cache.isInvalid(currVersion)) cache.data else memoryCache
    }

    /**
     * Writes unconditionally, empty data included, stamped with the ICache's current version.
     */
    fun <T : Serializable> saveCache(data: T, cacheData: ICache<T>) {
        val diskCache = File(defaultPath, cacheData.getCacheKey())
        val cache = DiskCache(cacheData.getCacheNewVersion(), data)
        doAsync {
            writeObjectToFile(cache, diskCache)
        }
    }

    /**
     * FileOutputStream truncates the file, so each write replaces the whole file. This also
     * updates lastModified, which restarts the one-day age check in readObjectFromFile.
     */
    private fun writeObjectToFile(input: Serializable?, file: File) {
        if (input == null) return
        var oos: ObjectOutputStream? = null
        try {
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            // A directory at the cache path blocks the write, and the path is left as it is.
            if (file.isDirectory) {
                Log.i(TAG, "save path: ${file.absolutePath} isDirectory")
                return
            }
            oos = ObjectOutputStream(FileOutputStream(file))
            oos.writeObject(input)
            Log.i(TAG, "save Cache, path: ${file.absolutePath}")
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                oos?.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Because of type erasure the cast checks only DiskCache, not T. A file that holds another
     * kind of object is deleted, but a DiskCache with different contents passes here.
     */
    private fun <T : Serializable> readDiskCache(file: File): DiskCache<T>? {
        return try {
            readObjectFromFile(file) as DiskCache<T>?
        } catch (e: ClassCastException) {
            e.printStackTrace()
            deleteCacheFile(file)
            null
        }
    }

    private fun readObjectFromFile(file: File): Serializable? {
        var ois: ObjectInputStream? = null
        try {
            if (!file.exists()) {
                Log.i(TAG, "load path: ${file.absolutePath} un exists")
                return null
            }
            if (file.isDirectory) {
                Log.i(TAG, "load path: ${file.absolutePath} is directory")
                return null
            }
            //检查文件是否超过24小时
            val diff = System.currentTimeMillis() - file.lastModified()
            // The file is valid only when its age is from 1 ms to one day. Example: modified 25h
            // ago gives 90,000,000 > 86,400,000, so the file is deleted and null returned. An age
            // of 0 or below, for example a modification time in the future, also deletes the file.
            return if (diff in 1..ONE_DAY_MILLIS) {
                ois = ObjectInputStream(FileInputStream(file))
                (ois.readObject() as? Serializable)
                        .also { Log.i(TAG, "load Cache, path: ${file.absolutePath}") }
            } else {
                file.delete()
                Log.i(TAG, "cache Invalid, path: ${file.absolutePath}")
                null
            }
        } catch (e: IOException) {
            // Deserialization errors such as stream corruption are IOExceptions, so an unreadable
            // file is removed and the next load starts over.
            e.printStackTrace()
            deleteCacheFile(file)
        } finally {
            try {
                ois?.close()
            } catch (e: IOException) {
            }
        }
        return null
    }

    /**
     * Logs only when the delete succeeds. A missing file or a failed delete is silent.
     */
    private fun deleteCacheFile(file: File) {
        if (file.delete())
            Log.i(TAG, "delete cache, path: ${file.absolutePath}")
    }
}
