/*
 * Shows a city list handed in by the caller under the "limitedCities" extra and returns the tapped
 * city's name to the caller as the "cityName" extra with RESULT_OK. A letter bar at the side
 * scrolls the list to a letter's section, using positions from the same adapter that fills the
 * list. If the extra is missing or empty, a toast is shown and the list, item clicks and letter
 * bar are never set up, so only the back button works.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.privetor.adapter.CityAdapter;
import com.privetor.component.SlideBar;
import com.privetor.data.CityInfo;

import java.util.List;

/**
 * 从传入的受限城市列表中选择城市
 */
public class LimitedCityActivity extends NoFragmentActivity {

    private ListView cityListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
        setupTitleBar("选择城市", R.drawable.left_arrow, 0);
        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        // Unchecked cast: callers must put a Serializable List of CityInfo under this key.
        List<CityInfo> cities = (List<CityInfo>) getIntent().getSerializableExtra("limitedCities");
        if (cities == null || cities.size() == 0) {
            showToast("无法获得城市列表，请检查网络。");
            return;
        }
        cityListView = (ListView) findViewById(R.id.cityList);
        View unlimitedView = getLayoutInflater().inflate(R.layout.limited_city_footer, null);
        // A footer added with addFooterView(View) carries null data, so tapping it is caught by
        // the item check in the click listener below.
        cityListView.addFooterView(unlimitedView);
        final CityAdapter adapter = new CityAdapter(this, cities);
        cityListView.setAdapter(adapter);
        cityListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                // The footer row and any other non-city row return here, so the screen stays open
                // and no result is set.
                if (object == null || !(object instanceof CityInfo)) {
                    return;
                }
                CityInfo city = (CityInfo) object;
                Intent intent = new Intent();
                intent.putExtra("cityName", city.getCityName());
                LimitedCityActivity.this.setResult(RESULT_OK, intent);
                LimitedCityActivity.this.finish();
            }
        });
        SlideBar slideBar = (SlideBar) findViewById(R.id.slide_bar);
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {
            @Override
            public void onTouchLetterChanged(MotionEvent event, String letter) {
                int action = event.getAction();
                // Only down and move jump the list; on release it stays at the last letter
                // touched.
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int position = adapter.getPositionForSection(letter);
                    cityListView.setSelection(position);
                    break;
                }
            }
        });
        // The bar shows the adapter's own sections, the same source that getPositionForSection
        // looks up.
        slideBar.setLetters(adapter.getSections());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.back:
            finish();
            break;
        default:
            break;
        }
    }

}
