/*
 * Shows the violation records passed in for one licence plate, with the number of records and the
 * summed score and fine above the list. The "license" and "list" extras are both read in onCreate
 * and must be present.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.adapter.IllegalAdapter;
import com.privetor.data.IllegalInfo;
import com.privetor.util.CommonUtils;

import java.util.List;

public class IllegalHistoryActivity extends NoFragmentActivity {

    @BindView(R.id.tv_license_num)
    TextView tvLicenseNum;
    @BindView(R.id.tv_times)
    TextView tvTimes;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.lv_history)
    ListView lvHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_history);
        setupTitleBar("违章详情",R.drawable.left_arrow,0);
        ButterKnife.bind(this);

        Intent intent=getIntent();
        String license=intent.getStringExtra("license");
        // Assumes the "license" extra is present and shows it in upper case.
        tvLicenseNum.setText(license.toUpperCase());
        List<IllegalInfo> illegals=(List<IllegalInfo>)intent.getSerializableExtra("list");
        lvHistory.setAdapter(new IllegalAdapter(this,illegals));
        // The count is the number of entries; score and price add each entry's value as converted
        // by CommonUtils.toIntOrMax.
        int times=0;
        int score=0,price=0;
        for(IllegalInfo illegalInfo:illegals){
            times++;
            score+=CommonUtils.toIntOrMax(illegalInfo.getScore());
            price+=CommonUtils.toIntOrMax(illegalInfo.getPrice());
        }
        // The totals get the unit suffixes 次, 分 and 元.
        tvTimes.setText(String.valueOf(times)+"次");
        tvScore.setText(String.valueOf(score)+"分");
        tvPrice.setText(String.valueOf(price)+"元");
    }

    @OnClick(R.id.back)
    void back(){
        finish();
    }

}
