/*
 * Shows a list of deal records passed in the "deal_history" extra, through DealRecordAdapter,
 * marking the record that matches the "model_id" extra as selected. It closes when model_id is
 * missing, and the back button also closes it.
 */
package com.privetor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.privetor.adapter.DealRecordAdapter;

import java.util.List;

public class MoreDealHistoryActivity extends NoFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        ListView history = (ListView) findViewById(R.id.list);
        setupTitleBar(R.string.more_assess_his, R.drawable.left_arrow, 0);
        findViewById(R.id.left_btn).setOnClickListener(this);

        // Raw List read from a serializable extra, passed to the adapter unchanged.
        List dealHistory = (List) getIntent().getSerializableExtra(
                "deal_history");
        String modelId = getIntent().getStringExtra("model_id");

        if (modelId == null) // 如果ID为空， 则回退
        {
            finish();
        }

        DealRecordAdapter recordsAdapter = new DealRecordAdapter(this, dealHistory);
        // The adapter uses this id to mark the matching record as selected.
        recordsAdapter.setSelectedModelId(modelId);
        history.setAdapter(recordsAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;

            default:
                break;
        }
    }

}
