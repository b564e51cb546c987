/*
 * Two-level picker that returns a province and city for a traffic-violation query. The caller
 * sends a map in the "map" extra from province name to its IllegalQueryInfo cities, and only
 * provinces with a key in that map are listed. Tapping a province either returns at once (for four
 * municipalities) or fills a drawer with its cities, and a city tap returns that city's province
 * and name. The drawer stays locked shut except while it shows a province's cities.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.privetor.adapter.ProvinceAdapter;
import com.privetor.component.SlideBar;
import com.privetor.data.Data;
import com.privetor.data.IllegalQueryInfo;
import com.privetor.data.ProvinceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetIllegalQueryCityActivity extends NoFragmentActivity {


    @BindView(R.id.prov_list)
    ListView provList;
    @BindView(R.id.side_bar)
    SlideBar slideBar;
    @BindView(R.id.city_list)
    ListView cityList;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    /**
     * Province name to that province's cities, read from the intent in onCreate and used again
     * when a province is tapped.
     */
    private Map<String, List<IllegalQueryInfo>> provinceCityMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);
        setupTitleBar("选择城市", R.drawable.left_arrow, 0);
        ButterKnife.bind(this);
        provinceCityMap = (Map<String, List<IllegalQueryInfo>>) getIntent().getSerializableExtra("map");
        List<ProvinceInfo> provinces = new ArrayList<>();
        // Keeps the order of Data.getProvinces and drops any province that is not a key in the
        // map.
        for (ProvinceInfo provinceInfo : Data.getProvinces())
            if (provinceCityMap.keySet().contains(provinceInfo.getProvinceName()))
                provinces.add(provinceInfo);
        ProvinceAdapter provinceAdapter = new ProvinceAdapter(this, provinces);
        provList.setAdapter(provinceAdapter);

        // 初始化抽屉，关闭时锁定，禁止手势打开
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Closing the drawer locks it again, so only a province tap, which also loads the city
        // list, can open it.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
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

        /** * 设置右侧滑动条滑动事件 */
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {
            @Override
            public void onTouchLetterChanged(MotionEvent event, String s) {
                // Touching or dragging on the side bar scrolls to the first province under that
                // letter.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
                    provList.setSelection(provinceAdapter.getPositionOf(s));
            }
        });

        slideBar.setLetters(provinceAdapter.getLetters());
    }

    @OnClick(R.id.back)
    void back() {
        finish();
    }

    @OnItemClick(R.id.prov_list)
    void onProvItemClick(int position) {
        String cityName = ((ProvinceInfo) provList.getAdapter().getItem(position)).getProvinceName();
        // These four names return right away, with the same name as both province and city, and no
        // drawer opens.
        if (cityName.equals("上海") || cityName.equals("北京") || cityName.equals("天津") || cityName.equals("重庆"))
            returnResult(cityName, cityName);
        else {
            // ArrayAdapter shows each IllegalQueryInfo through its toString(); onCityItemClick
            // reads the same objects back. The drawer is unlocked after opening so the user can
            // swipe it shut.
            cityList.setAdapter(new ArrayAdapter<>(this, R.layout.city_item, provinceCityMap.get(cityName)));
            drawerLayout.openDrawer(cityList);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * The result carries the "prov" and "cityName" extras with RESULT_OK and closes the screen.
     */
    private void returnResult(String provName, String cityName) {
        Intent intent = new Intent();
        intent.putExtra("prov", provName);
        intent.putExtra("cityName", cityName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnItemClick(R.id.city_list)
    void onCityItemClick(int position) {
        IllegalQueryInfo illegalQueryInfo = (IllegalQueryInfo) cityList.getAdapter().getItem(position);
        returnResult(illegalQueryInfo.getProvName(), illegalQueryInfo.getCityName());
    }


}
