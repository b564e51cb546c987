/*
 * Shows all provinces in a list indexed by a letter side bar and returns the tapped one's name as
 * the "prov" extra with RESULT_OK. When the "getAll" extra is true, a nationwide entry is put
 * first, so position 0 stands for it.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privetor.adapter.ProvinceAdapter;
import com.privetor.component.SlideBar;
import com.privetor.data.Data;
import com.privetor.data.ProvinceInfo;

import java.util.ArrayList;
import java.util.List;

public class GetProvActivity extends NoFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_prov);
        setupTitleBar("选择省份", R.drawable.left_arrow, 0);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetProvActivity.this.finish();
            }
        });
        ListView provList = (ListView) findViewById(R.id.prov_list);
        List<ProvinceInfo> provinces = new ArrayList<>();
        // The nationwide pseudo-province goes in before the real ones, so every later position
        // moves down by one.
        if (getIntent().getBooleanExtra("getAll", false)) {
            ProvinceInfo provinceInfo = new ProvinceInfo();
            provinceInfo.setProvinceName("全国");
            provinceInfo.setSld("a");
            provinces.add(provinceInfo);
        }
        provinces.addAll(Data.getProvinces()); //添加省份
        final ProvinceAdapter provinceAdapter = new ProvinceAdapter(this, provinces);
        provList.setAdapter(provinceAdapter);
        provList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /*
            * 选择省份时操作
            * */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The list has no header, so the click position indexes the provinces list
                // directly.
                intent.putExtra("prov", provinces.get(position).getProvinceName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        /**
         * 右侧滑动时操作
         * */
        SlideBar slideBar = (SlideBar) findViewById(R.id.side_bar); //滑动条对象
        // Touching or dragging on the side bar scrolls the list to the position the adapter gives
        // for that letter.
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {
            @Override
            public void onTouchLetterChanged(MotionEvent event, String s) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
                    provList.setSelection(provinceAdapter.getPositionOf(s));
            }
        });
        slideBar.setLetters(provinceAdapter.getLetters());
    }


}
