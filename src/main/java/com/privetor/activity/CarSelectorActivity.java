/*
 * Hosts a CarSelectorFragment and turns its choices into this activity's result. Intent extras
 * become the fragment's arguments: brand and series ids only when positive, plus the no-limit
 * flag, the selection level and the search map. After recreation, an existing CarSelectorFragment
 * in the container is reused and the freshly built one is discarded. The search icon opens
 * NewSearchActivity, and its returned search map is pushed into the fragment. When the fragment
 * applies conditions, they are copied into the result and the activity finishes.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import com.privetor.component.FilterCallback;
import com.privetor.data.Constant;
import com.privetor.fragment.CarSelectorFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * 二手车选车Activity
 */
public class CarSelectorActivity extends BaseActivity implements FilterCallback {
    private CarSelectorFragment fragment;
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_selector);
        setupTitleBar(R.string.brand_title, R.drawable.nav_close_black, R.drawable.nav_search_black);
        ((ImageButton) findViewById(R.id.back)).setOnClickListener(this);
        findViewById(R.id.icon2).setOnClickListener(this);

        Intent intent = getIntent();
        boolean enableNoLimit = intent.getBooleanExtra("enableNoLimit", false);
        category = intent.getStringExtra("category");
        fragment = new CarSelectorFragment();
        Bundle args = new Bundle();
        int brandId = intent.getIntExtra("brandId", -1);
        // The default of -1, like any id of zero or less, leaves the key out of the arguments
        // entirely.
        if (brandId > 0) {
            args.putInt("brandId", brandId);
        }
        int seriesId = intent.getIntExtra("seriesId", -1);
        if (seriesId > 0) {
            args.putInt("seriesId", seriesId);
        }
        args.putBoolean("enableNoLimit", enableNoLimit);
        args.putInt("carSelectLevel", intent.getIntExtra("carSelectLevel", 0));
        args.putSerializable("NewCarSearchMap", intent.getSerializableExtra("NewCarSearchMap"));
        fragment.setArguments(args);
        fragment.setModelSelectCallback(this);

        // A fragment already in the container is kept. The callback is set again because it was
        // only attached to the discarded new instance.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_car_selector) instanceof CarSelectorFragment) {
            fragment = (CarSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.fl_car_selector);
            fragment.setModelSelectCallback(this);
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_car_selector, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.icon2:
                MobclickAgent.onEvent(this, "search_from_carselector");
                Intent intent = new Intent(this, NewSearchActivity.class);
                intent.putExtra("category", category);
                intent.putExtra("last_class_name", "carSelector");
                // REQUEST_SEARCH_CAR is matched in onActivityResult to feed the search result back
                // into the fragment.
                startActivityForResult(intent,Constant.REQUEST_SEARCH_CAR);
                break;
        }
    }

    @Override
    public void onReset() {}

    @Override
    public void onOpened() {}

    @Override
    public void onCancelled() {}

    @Override
    public void onConditionsApplied(Map<String, Serializable> params) {
        Intent intent = new Intent();
        // Every condition entry is copied as an extra under its own key, so the caller reads the
        // same keys from the result intent.
        Set<String> keys = params.keySet();
        for (String key : keys) {
            Serializable value = params.get(key);
            intent.putExtra(key, value);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPriceSelected(String session) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled search changes nothing; on RESULT_OK the data intent is read without a null
        // check.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Constant.REQUEST_SEARCH_CAR:
                Map<String, String> args = (Map<String, String>) data.getSerializableExtra("NewCarSearchMap");
                fragment.applyArguments(args);
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Back first goes to the fragment. Only when closeOpenDrawer returns false does the
        // activity handle back normally.
        if (!fragment.closeOpenDrawer()) {
            super.onBackPressed();
        }
    }
}
