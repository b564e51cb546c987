/*
 * Lets the user pick a province, city or district and returns the choice as the activity result,
 * either a "cityName" string or parcelable "cityInfo" and optional "districtInfo" extras. The
 * intent extras getAll, getCity, getOnlyNation and needDist are read into flags that decide which
 * extra rows appear, whether tapping a province finishes at once, and whether districts are
 * fetched. Tapping a province fills a city list in a drawer, and a tapped city either finishes or
 * opens a district list in the same drawer. Valid picks are saved to one of four preference
 * stores, chosen by the same flags, and shown as history chips. A location request delivers its
 * result through a Handler.
 */
package com.privetor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetor.adapter.ProvinceAdapter;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.adapter.baseAdapter.RBAdapter;
import com.privetor.adapter.holder.ViewHolderHelper;
import com.privetor.component.CorrectMeasureDrawerLayout;
import com.privetor.component.LoadingDialog;
import com.privetor.component.LooseGravityLimitDrawerLayout;
import com.privetor.component.SlideBar;
import com.privetor.data.CityInfo;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.ProvinceInfo;
import com.privetor.data.TwoInfo;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.data.sellcar.DistrictInfo;
import com.ralrevel.toc.helper2.DistrictRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;

/**
 * 选择城市页面
 */
public class GetAllCityActivity extends NoFragmentActivity {

    private ListView provinceList, cityList;
    private ListView districtList;
    private TextView gpsCityText;
    /**
     * Extra slide bar letter that jumps to the list header, where the located city is shown.
     */
    private static final String LOCATING_LABEL = "定位";
    private CorrectMeasureDrawerLayout drawerLayout;
    /**
     * Static, so it is shared by every instance of this page; each province tap sets it, and the
     * "全省" row returns it.
     */
    private static String currentProvince = "";
    /**
     * Receives the result of dataLoader.getLocationCity; a non-empty located name is shown and
     * returned at once, a failure shows its message, and the loading dialog is dismissed for every
     * message.
     */
    private Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str;
            switch (msg.what) {
                case DataLoader.GET_LOCATION_SUCCESS: // GPS 定位
                    str = (String) msg.obj;
                    gpsCityText.setText(str);
                    if (CommonUtils.isNotEmpty(str)) {
                        showToast("定位到:" + str);
                        finishWithCity(str);
                    }
                    break;
                case DataLoader.GET_LOCATION_FAIL: // 定位失败
                    str = (String) msg.obj;
                    showToast(str);

                    break;
            }
            loadingDialog.dismiss();
        }
    };
    /**
     * These defaults are overwritten from the intent in onCreate before any list is built.
     */
    private boolean getAllFlag = true;
    private boolean getCityFlag = true;
    private boolean onlyNationFlag = false;
    private boolean needDistFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);
        setupTitleBar(R.string.city_title, R.drawable.nav_close_black, 0);
        findViewById(R.id.title_bar_home).setOnClickListener(this);
        provinceList = (ListView) findViewById(R.id.prov_list);
        LinearLayout content = (LinearLayout) getLayoutInflater().inflate(R.layout.city_header, provinceList, false);
        // The header is added with null data and is not selectable, so list positions are one
        // higher than adapter data positions.
        provinceList.addHeaderView(content, null, false);
        findViewById(R.id.reset_city).setOnClickListener(this);
        gpsCityText = (TextView) findViewById(R.id.gps_city);
        gpsCityText.setText(dataLoader.getInitCity());
        findViewById(R.id.quancheng).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        cityList = (ListView) findViewById(R.id.listView);

        // 如果获取区县，则设置宽度
        needDistFlag = getIntent().getBooleanExtra("needDist", false);
        if (needDistFlag) {
            ViewGroup.LayoutParams layoutParams = cityList.getLayoutParams();
            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Example: at 1080 px wide and density 3, the city list gets 1080 - 195 = 885 px and
            // the district list 1080 - 510 = 570 px.
            layoutParams.width = (int) (displayMetrics.widthPixels - 65 * displayMetrics.density);
            cityList.setLayoutParams(layoutParams);
            districtList = (ListView) findViewById(R.id.listView2);
            ViewGroup.LayoutParams layoutParams2 = districtList.getLayoutParams();
            layoutParams2.width = (int) (displayMetrics.widthPixels - 170 * displayMetrics.density);
            districtList.setLayoutParams(layoutParams2);
        }

        List<ProvinceInfo> provList = new ArrayList<ProvinceInfo>();
        // The flags must be final before loadHistoryCities runs, because they choose the
        // preference store that history is read from.
        getAllFlag = getIntent().getBooleanExtra("getAll", true);
        getCityFlag = getIntent().getBooleanExtra("getCity", true); // 是否获取省下的城市
        onlyNationFlag = getIntent().getBooleanExtra("getOnlyNation", false);

        // Turning off getAllFlag here removes the "全省" row and changes which history store is
        // used, while "全国" is still added by the check below.
        if (onlyNationFlag) { // 仅显示“全国”，不显示“全省”
            getAllFlag = false;
        }
        loadHistoryCities();

        if (getAllFlag || onlyNationFlag) {
            ProvinceInfo prov = new ProvinceInfo();
            prov.setProvinceName("全国");
            prov.setSld("a");
            provList.add(prov);
        }
        provList.addAll(Data.getProvinces());
        final ProvinceAdapter provinceAdapter = new ProvinceAdapter(this, provList);
        provinceList.setAdapter(provinceAdapter);

        drawerLayout = (CorrectMeasureDrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer stays locked closed until a list is put into it; closing it locks it again,
        // so it cannot be swiped open with content from an earlier tap.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new LooseGravityLimitDrawerLayout.DrawerStateListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getItem goes through the header-wrapping adapter, so the header row yields null
                // and is ignored.
                final ProvinceInfo listItem = (ProvinceInfo) provinceList.getAdapter().getItem(position);
                if (listItem == null) {
                    return;
                }
                currentProvince = listItem.getProvinceName();

                // In province-only mode the province name itself is the result.
                if (!getCityFlag) { // 只获取省
                    finishWithCity(currentProvince);
                    return;
                }

                // A province with no cities of its own either finishes with its name or, in
                // district mode, loads districts for the CityInfo found under the province name.
                if (hasNoCities(listItem)) {
                    if (needDistFlag) {
                        loadDistricts(Data.getCityInfo(currentProvince));
                        return;
                    }
                    finishWithCity(currentProvince);
                    return;
                }
                // Keeps only the cities whose province name matches, optionally with a leading
                // "全省" row; the sort also moves that row to wherever CityInfo's ordering places
                // it.
                final List<CityInfo> cityData = Data.getCities();
                final List<CityInfo> currCityData = new ArrayList<CityInfo>();
                if (getAllFlag) { // 添加全省
                    CityInfo info = new CityInfo();
                    info.setCityName("全省");
                    currCityData.add(info);
                }
                for (CityInfo cityInfo : cityData) {
                    if (cityInfo.getProvinceName().equals(currentProvince)) {
                        currCityData.add(cityInfo);
                    }
                }
                Collections.sort(currCityData);

                cityList.setAdapter(new AbstractListAdapter<CityInfo>(GetAllCityActivity.this, currCityData, R.layout.item_cityinfo_listview_layout) {
                    @Override
                    public void convert(CommonViewHolder holder, final CityInfo info) {
                        if (!info.getCityName().equals("全省")) {
                            holder.setText(R.id.text, info.getCityName());
                        } else {
                            holder.setText(R.id.text, "全省");
                        }
                        holder.setText(R.id.plat, info.getPlate_prefix());
                        holder.findView(R.id.layout).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String cityName = info.getCityName();
                                // The "全省" row returns the province tapped last instead of a city
                                // name.
                                if ("全省".equals(info.getCityName())) {
                                    finishWithCity(currentProvince);
                                } else {
                                    if (needDistFlag) {
                                        loadDistricts(info);
                                        return;
                                    }
                                    finishWithCity(cityName);
                                }
                            }
                        });
                    }
                });

                // The drawer is opened first and then unlocked, so the user can swipe it shut;
                // onDrawerClosed locks it again.
                drawerLayout.openDrawer(cityList);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });


        SlideBar bar = (SlideBar) findViewById(R.id.slidebar);
        bar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {

            @Override
            public void onTouchLetterChanged(MotionEvent event, String s) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (LOCATING_LABEL.equals(s)) {
                            provinceList.setSelection(0);
                        } else {
                            // Adds one to skip the header; the locating label scrolls to position
                            // 0, which is the header itself.
                            provinceList.setSelection(provinceAdapter.getPositionOf(s) + 1);
                        }
                        break;
                }

            }
        });
        bar.setLetters(provinceAdapter.getLettersWithExtras(new String[]{LOCATING_LABEL}));
    }

    /**
     * Returns true when the province id is 0 and it has no city list or an empty one, or when it
     * has exactly one city whose id equals the province id.
     */
    private boolean hasNoCities(ProvinceInfo item) {
        List<CityInfo> cityList = item.getCityList();
        if (item.getProvinceId() == 0 && (cityList == null || cityList.isEmpty())) {
            return true;
        }
        if (cityList.size() == 1 && cityList.get(0).getId() == item.getProvinceId()) {
            return true;
        }
        return false;
    }

    private void loadDistricts(CityInfo cityInfo) {
        if (cityInfo == null) {
            return;
        }
        // Districts are fetched by the city id as a string; both callbacks return Unit, which is
        // why showDistricts and showErrorToast return it.
        DistrictRepository.fetchDistricts(String.valueOf(cityInfo.getId()), (districts) -> showDistricts(cityInfo, districts), (errMsg) -> showErrorToast(errMsg));
    }

    /**
     * The raw list from the callback is bound as DistrictInfo items.
     */
    private Unit showDistricts(CityInfo cityInfo, List districts) {
        districtList.setAdapter(new AbstractListAdapter<DistrictInfo>(GetAllCityActivity.this, districts, R.layout.item_cityinfo_listview_layout) {
            @Override
            public void convert(CommonViewHolder holder, final DistrictInfo info) {
                holder.setText(R.id.text, info.getDistrictName());
                holder.findView(R.id.layout).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The return value is ignored; the call is made to save the city to
                        // history when its name is valid.
                        validateCity(cityInfo.getCityName());// 做简单验证
                        Intent intent = new Intent();
                        intent.putExtra("cityInfo", (Parcelable) cityInfo);
                        // A district with an id of 0 or less returns only the city.
                        if (info.getDistrictId() > 0) {
                            intent.putExtra("districtInfo", (Parcelable) info);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
        drawerLayout.openDrawer(districtList);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        return null;
    }

    private Unit showErrorToast(String errMsg) {
        showToast(errMsg);
        return null;
    }

    /**
     * 结束本页面，返回指定城市
     *
     * @param cityName 城市名
     */
    private void finishWithCity(String cityName) {
        // An invalid name leaves the page open and gives no message.
        if (validateCity(cityName)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("cityName", cityName);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 简单验证城市名，有效时保存为历史城市
     *
     * @return 无效时返回 true
     */
    private boolean validateCity(String cityName) {
        // An empty name counts as invalid and is not saved.
        if (!CommonUtils.isNotEmpty(cityName)) { // 不执行
            return true;
        }
        TwoInfo info = Data.getCityAndProvId(cityName);
        // A name is valid when either number in the TwoInfo from Data.getCityAndProvId is
        // positive, or when it is "全国".
        if (Integer.parseInt(info.getAttach()) > 0 || Integer.parseInt(info.getMain()) > 0 || cityName.equals("全国")) {
        } else { // 参数有误
            return true;
        }
        saveHistoryCity(cityName);
        return false;
    }


    @Override
    public void onClick(View v) {
        // Returns the initial city from dataLoader, passed through the same validation as a tapped
        // city.
        if (v.getId() == R.id.quancheng) {
            finishWithCity(dataLoader.getInitCity());
        } else if (v.getId() == R.id.title_bar_home) {
            finish();
        } else if (v.getId() == R.id.reset_city) {
            // The network is checked first; if it is available, a location request is made only
            // when location is on, and otherwise the system location settings are opened.
            if (!CommonUtils.isNetworkAvailable(this)) {
                showToast("网络开小差了，请检查网络！");
            } else if (CommonUtils.isLocationEnabled(this)) {
                showToast("定位中...", 500);
                dataLoader.getLocationCity(GetAllCityActivity.this, locationHandler);
            } else {
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Starting the settings screen only when some activity can handle it avoids an
                // activity-not-found failure; the try also covers any other start failure.
                if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    showToast("请打开定位");
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        showToast("请到系统设置中开启定位");
                    }
                } else
                    showToast("请到系统设置中开启定位");
            }
        }
    }

    /*显示历史城市*/
    private void loadHistoryCities() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.history_city);
        SharedPreferences sp;
        // Must choose the store the same way saveHistoryCity does, so each mode reads back only
        // the names it wrote.
        if (getCityFlag) {
            if (getAllFlag) {//需要全国、全省等
                sp = this.getPreferences(MODE_PRIVATE);
            } else if (onlyNationFlag) { // 获取全国
                sp = getSharedPreferences("only_nation", MODE_PRIVATE);
            } else { // 没有全省
                sp = getSharedPreferences("no_all", MODE_PRIVATE);
            }
        } else { // 不获取省的城市
            sp = getSharedPreferences("no_city", MODE_PRIVATE);
        }
        List<String> list = new ArrayList<>();
        // The history slots are keys city1 to city6, with the string "null" meaning an empty slot.
        for (int i = 1; i < 7; i++) {
            String cn = sp.getString("city" + i, "null");
            if (!cn.equals("null")) {
                list.add(cn);
            }
        }
        List<String> newCityList = new ArrayList<>();

        // 删除可能存在的无效历史数据
        for (int i = 0; i < list.size(); i++) {
            if (getCityFlag) {
                if (getAllFlag) {
                    TwoInfo info = Data.getCityAndProvId(list.get(i));
                    if (Integer.parseInt(info.getAttach()) <= 0 && Integer.parseInt(info.getMain()) <= 0
                            && !list.get(i).equals("全国")) { // 不是有效数据
                        continue;
                    }
                } else if (onlyNationFlag) {
                    if (Data.getCityID(list.get(i)) <= 0
                            && !list.get(i).equals("全国")) { // 不是有效数据
                        continue;
                    }
                } else {
                    if (Data.getCityID(list.get(i)) <= 0) {
                        continue;
                    }
                }
            }
            newCityList.add(list.get(i));
        }

        // The label and grid are made visible only when at least one entry is left; otherwise they
        // stay as the layout sets them.
        if (newCityList.size() > 0) {
            findViewById(R.id.tv_city).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // Three columns, with vertical scrolling turned off on the grid itself.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerView.setLayoutManager(gridLayoutManager);
            RBAdapter rbAdapter = new RBAdapter<String>(this, newCityList, R.layout.item_history_city)
                    .setConverter((ViewHolderHelper holder, String city) -> bindHistoryItem(holder, city));
            recyclerView.setAdapter(rbAdapter);

        }
    }

    private void bindHistoryItem(ViewHolderHelper holder, String city) {
        ((TextView) holder.findView(R.id.tv_city)).setText(city);
        holder.getView().setOnClickListener((v) -> onHistoryCityClick(city, v));
    }

    /**
     * History picks skip validateCity, so they do not reorder the saved list; in district mode a
     * name with no CityInfo makes loadDistricts do nothing.
     */
    private void onHistoryCityClick(String city, View v) {
        if (needDistFlag) {
            loadDistricts(Data.getCityInfo(city));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("cityName", city);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * 保存历史城市
     */
    private void saveHistoryCity(String city) {
        SharedPreferences sp;
        if (getCityFlag) {
            if (getAllFlag) {//需要全国、全省等
                sp = this.getPreferences(MODE_PRIVATE);
            } else if (onlyNationFlag) { // 获取全国
                sp = getSharedPreferences("only_nation", MODE_PRIVATE);
            } else { // 没有全省
                sp = getSharedPreferences("no_all", MODE_PRIVATE);
            }
        } else { // 不获取省的城市
            sp = getSharedPreferences("no_city", MODE_PRIVATE);
        }
        // Reads all six slots, including "null" ones, puts a new name at the front and writes back
        // the first six. Example: [A,B,C,D,E,F] plus G becomes [G,A,B,C,D,E], and saving C leaves
        // the order unchanged.
        SharedPreferences.Editor editor = sp.edit();
        LinkedList<String> list = new LinkedList<>();
        for (int i = 1; i < 7; i++) {
            list.add(sp.getString("city" + i, "null"));
        }
        if (!list.contains(city)) {
            list.addFirst(city);
        }
        for (int i = 1; i < 7; i++) {
            editor.putString("city" + i, list.get(i - 1));
        }
        editor.apply();
    }

}
