/*
 * Shows a multi-select list whose options come either from a fixed constant list or from a color
 * list loaded off the main thread, and returns the chosen names to the caller as one comma-joined
 * string. The items list is shared by the adapter, the tap handler, refreshChecks and
 * buildSelectedString. Each item's other field holds its state as "check" or "no_check". The entry
 * at index 0 is the catch-all: tapping it clears the rest, and clearing the last real choice
 * checks it again. The incoming "select" extra sets the first checks, and the bottom button sends
 * the result back with RESULT_OK.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.data.Constant;
import com.privetor.data.TwoInfo;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.helper2.CacheHelper;

import java.util.ArrayList;
import java.util.List;

public class MoreSelectActivity extends NoFragmentActivity {
    /**
     * Backs the adapter directly, so it is changed in place and then followed by
     * notifyDataSetChanged rather than being replaced.
     */
    private final List<TwoInfo> items = new ArrayList<>();
    private ListView listView;
    private String selectedValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_source);
        String title = getIntent().getStringExtra("title");
        // Without a title there is no way to pick the option source, so the screen closes; the
        // return stops setup from running on a finishing activity.
        if (CommonUtils.isBlank(title)) {
            finish();
            return;
        }
        setupTitleBar(title, R.drawable.left_arrow, 0);
        findViewById(R.id.icon1).setOnClickListener(this);
        findViewById(R.id.bottom).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        // Holds the comma-separated names chosen earlier, for example "A,B"; refreshChecks uses it
        // to pre-check the matching items.
        selectedValues = getIntent().getStringExtra("select");

        // Must run before the switch, because refreshChecks calls notifyDataSetChanged on the
        // adapter that is set here.
        initList();
        // Any other title leaves the list empty.
        switch (title) {
            case "选择燃油类型":
                items.clear();
                items.addAll(Constant.bookOilItem);
                refreshChecks();
                break;
            case "选择颜色":
                loadOptions();
                break;
        }

    }

    /**
     * Binds each row to its item's state and installs the toggle rules for taps.
     */
    private void initList() {
        listView.setAdapter(new AbstractListAdapter<TwoInfo>(this, items, R.layout.new_car_type_item) {

            @Override
            public void convert(CommonViewHolder h, TwoInfo item) {
                ImageView iv = (ImageView) h.getView(R.id.image);
                TextView tv = (TextView) h.getView(R.id.text);
                // Checked rows show the tick image and orange text; INVISIBLE rather than GONE
                // keeps the row layout the same either way.
                if ("check".equals(item.getOther())) {
                    iv.setVisibility(View.VISIBLE);
                    tv.setTextColor(0xFFFF6600);
                } else {
                    iv.setVisibility(View.INVISIBLE);
                    tv.setTextColor(0xFF333333);
                }
                tv.setText(item.getMain());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Trace with items [不限, A, B] and only A checked: tapping A unchecks it, nothing
                // is left checked, so index 0 is checked again. Tapping a checked 不限 does nothing.
                if ("check".equals(items.get(position).getOther())) {
                    if (!"不限".equals(items.get(position).getMain())) {
                        items.get(position).setOther("no_check");
                        if (!CommonUtils.isNotEmpty(buildSelectedString())) {
                            items.get(0).setOther("check");
                        }
                    }
                } else {
                    // Tapping an unchecked real option checks it and clears index 0. Tapping an
                    // unchecked 不限 clears every later entry, which keeps the catch-all apart from
                    // the real options.
                    items.get(position).setOther("check");
                    if (!"不限".equals(items.get(position).getMain())) {
                        items.get(0).setOther("no_check");
                    } else {
                        for (int i = 1; i < items.size(); i++) {
                            items.get(i).setOther("no_check");
                        }
                    }
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs on an IO thread and emits the whole color list once, as a single untyped value.
     */
    private static void emitItems(Subscriber s) {
        s.onNext(CacheHelper.getCarColorList());
    }

    private void loadOptions() {
        final MoreSelectActivity ctx = this;
        // The lookup runs on Schedulers.io and the result comes back on the main thread, because
        // showItems touches the list and the adapter; a failure shows a load-failure toast
        // instead.
        Observable.create((Observable.OnSubscribe<Object>) s -> emitItems(s))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> ctx.showItems((List<TwoInfo>) result),
                        error -> ctx.showLoadError(error)
                );
    }

    /**
     * Prepends a catch-all entry named with R.string.no_limit so that index 0 holds it, then
     * applies the stored selection.
     */
    private void showItems(List<TwoInfo> items) {
        this.items.clear();
        TwoInfo ex = new TwoInfo();
        ex.setMain(getString(R.string.no_limit));
        ex.setAttach("");
        this.items.add(ex);
        this.items.addAll(items);
        refreshChecks();
    }

    private void showLoadError(Throwable t) {
        showToast(getResources().getString(R.string.network_loading_fail));
    }

    /**
     * Example: selectedValues "A,B" checks every item whose name is exactly A or B and unchecks
     * all the rest, including index 0. An empty value or the no_limit text checks only index 0.
     */
    private void refreshChecks() {
        String str = this.selectedValues;
        if (CommonUtils.isNotEmpty(str) && !str.equals(getString(R.string.no_limit))) {
            String[] srcs = str.split(",");
            items.get(0).setOther("no_check");
            for (TwoInfo value : items) {
                value.setOther("no_check");
                for (String val : srcs) {
                    if (value.getMain().equals(val)) {
                        value.setOther("check");
                    }
                }
            }
        } else {
            items.get(0).setOther("check");
            for (int i = 1; i < items.size(); i++) {
                items.get(i).setOther("no_check");
            }
        }

        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon1:
                finish();
                break;
            // Returns the checked names through the "selected" extra before closing.
            case R.id.bottom:
                Intent data = new Intent();
                data.putExtra("selected", buildSelectedString());
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * Joins the names of checked items in list order with commas, then trims the trailing comma: A
     * and B checked give "A,B", and nothing checked gives an empty string.
     */
    private String buildSelectedString() {
        StringBuilder str = new StringBuilder("");
        synchronized (items) {
            for (TwoInfo item : items) {
                if ("check".equals(item.getOther())) {
                    str.append(item.getMain());
                    str.append(",");
                }
            }
            if (str.length() > 0) str.deleteCharAt(str.length() - 1);
        }
        return str.toString();
    }
}
