/*
 * Lets the user pick a year, and for most callers then a month, and returns the pick to the caller
 * through setResult with a "date" extra. onCreate fills times with "年"-suffixed years taken from
 * the minRegYear and maxRegYear extras. They run newest first when the "from" extra is "sellCar"
 * and oldest first otherwise. A tap either returns the bare year at once ("sellCar") or opens the
 * month popup, whose tap returns "year-MM". selectedYear carries the tapped year from the list
 * click into the popup handler, and an optional footer extends the range once, up to the current
 * year.
 */
package com.privetor.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.privetor.util.CommonUtils;
import com.ralrevel.toc.helper2.YearMonthHelper;
import com.ralrevel.toc.tracking.Tracker;

import java.util.ArrayList;
import java.util.List;

public class DateActivity extends NoFragmentActivity {

    /**
     * Backing list of the year adapter. loadMoreYears edits it in place, so the adapter and this
     * field must keep referring to the same list.
     */
    private ArrayList<String> times = new ArrayList<>();
    /**
     * Twelve month labels. The popup turns a tapped position plus one into the month number, so
     * the order must stay 1月 to 12月.
     */
    ArrayList<String> months = new ArrayList<String>() {{
        add("1月");
        add("2月");
        add("3月");
        add("4月");
        add("5月");
        add("6月");
        add("7月");
        add("8月");
        add("9月");
        add("10月");
        add("11月");
        add("12月");
    }};
    private String selectedYear;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date);

        setupTitleBar("选择时间", R.drawable.left_arrow, 0);
        findViewById(R.id.btn_titlebar_back1).setOnClickListener(this);
        Intent intent = getIntent();
        // Title and source are optional extras. An empty or absent value keeps the default title
        // set just above and the empty source from the field.
        if (CommonUtils.isNotEmpty(intent.getStringExtra("title")))
            setTitleText(intent.getStringExtra("title"));
        if (CommonUtils.isNotEmpty(intent.getStringExtra("from")))
            source = intent.getStringExtra("from");
        int curYear = YearMonthHelper.INSTANCE.getYear();
        // The defaults are 2000 and the current year, so with no extras the list runs from 2000
        // through this year.
        int minYear = intent.getIntExtra("minRegYear", 2000);
        int maxYear = intent.getIntExtra("maxRegYear", curYear);
        // source defaults to an empty string, so a missing "from" extra falls into the ascending
        // branch.
        if (source.equals("sellCar")) {
            for (int i = maxYear; i >= minYear; i--) {
                times.add(String.valueOf(i) + "年");
            }
        } else {
            for (int i = minYear; i <= maxYear; i++) {
                times.add(String.valueOf(i) + "年");
            }
        }
        ListView listView = (ListView) findViewById(R.id.cityList);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.date_item, times);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer counts as a list position one past the last year. A footer tap
                // therefore arrives with position equal to times.size() and is ignored here.
                if(position>=times.size())
                    return;
                String fullYear = times.get(position);
                // Strips the suffix, e.g. "2015年" becomes "2015". That bare year is what goes into
                // the result and into the current-year check in showMonthPopup.
                selectedYear = fullYear.substring(0, fullYear.indexOf("年"));
                if (source.equals("sellCar")) {
                    Intent intent = new Intent();
                    intent.putExtra("date", selectedYear);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showMonthPopup();
                }
            }
        });
        boolean needShowMore = getIntent().getBooleanExtra("needShowMore", false);
        // The footer is added only when the caller asks for it and there are years between maxYear
        // and the current year still to add.
        if (needShowMore && maxYear < curYear) {
            View bottomView = LayoutInflater.from(this).inflate(R.layout.foot_date_layout, null);
            LinearLayout more = (LinearLayout) bottomView.findViewById(R.id.more);
            more.setOnClickListener(view -> loadMoreYears(maxYear, curYear, listView, bottomView, adapter, view));
            listView.addFooterView(bottomView);
        }
    }

    /**
     * Adds maxYear+1 through curYear in the list's order: before the existing rows, newest first,
     * for "sellCar", and after them, oldest first, otherwise. The footer is
     * removed so this runs only once. The adapter wraps the same times list, so notifying it is
     * enough to show the new rows.
     */
    private void loadMoreYears(int maxYear, int curYear, ListView listView, View bottomView, ArrayAdapter<String> adapter, View view) {
        new Tracker().putParam("操作", "点击更多年份").onEvent("上牌时间更多年份");
        for (int i = maxYear + 1; i <= curYear; i++) {
            if (source.equals("sellCar")) {
                times.add(0, String.valueOf(i) + "年");
            } else {
                times.add(String.valueOf(i) + "年");
            }
        }
        listView.removeFooterView(bottomView);
        adapter.notifyDataSetChanged();
    }

    /**
     * Caller tag from the "from" extra. "sellCar" changes both the list order and whether a month
     * is asked for.
     */
    private String source = "";

    protected void showMonthPopup() {
        View inflate = getLayoutInflater().inflate(R.layout.city_list, null, false);
        ListView listView = (ListView) inflate.findViewById(R.id.cityList);
        List<String> data;
        // For the current year, only the months up to curMonth are offered. subList(0, curMonth)
        // keeps the first curMonth labels, e.g. 3 gives 1月 to 3月.
        if (selectedYear.equals(String.valueOf(YearMonthHelper.INSTANCE.getYear()))) {
            int curMonth = YearMonthHelper.INSTANCE.getMonth();
            data = months.subList(0, curMonth);
        } else {
            data = months;
        }
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.city_item, data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Pads to two digits: position 0 gives "01" and position 11 gives "12", so the
                // result reads like "2015-01".
                int m = position + 1;
                String month;
                if (m < 10) {
                    month = "0" + m;
                } else {
                    month = m + "";
                }
                intent.putExtra("date", selectedYear + "-" + month);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // A focusable popup that wraps its content's width, fills the height and is anchored to
        // the right edge of the window.
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_titlebar_back1:
                finish();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the popup so it is not left showing once the activity stops. popupWindow stays
        // null until a year has been tapped outside "sellCar".
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
