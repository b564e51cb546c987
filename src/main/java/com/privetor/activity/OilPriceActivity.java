/*
 * Shows today's fuel prices for one province, either one saved earlier or one picked on
 * GetProvActivity. loadPrice shows a loading hint, puts the province in the title and province
 * views, and queues an OilPriceTask on the thread pool. The task fetches prices off the UI thread
 * and posts either the data or an error message to handler19, which hides the hint and then fills
 * the adapter and update time or shows a toast. A new pick comes back through onActivityResult,
 * which clears the list, stores the choice and reloads.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.adapter.OilPriceAdapter;
import com.privetor.component.NetHintView;
import com.privetor.data.Constant;
import com.privetor.data.OilPriceInfo;
import com.privetor.data.RestResult;
import com.privetor.util.CommonUtils;
import com.privetor.util.ThreadPoolUtils;

import java.text.MessageFormat;

/**
 * 今日油价
 */

public class OilPriceActivity extends NoFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil_price);
        setupTitleBar("今日油价", R.drawable.left_arrow, 0);

        findViewById(R.id.icon1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hintView = (NetHintView) findViewById(R.id.hint);
        ListView prices = (ListView) findViewById(R.id.lv_prices);
        priceAdapter = new OilPriceAdapter();
        prices.setAdapter(priceAdapter);

        updateTimeView = (TextView) findViewById(R.id.tv_updatetime);
        titleView = (TextView) findViewById(R.id.tv_title);
        provinceView = (TextView) findViewById(R.id.tv_prov);

        findViewById(R.id.ll_prov).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(OilPriceActivity.this, GetProvActivity.class);
                // REQUEST_PROV must match the case checked in onActivityResult.
                startActivityForResult(intent, Constant.REQUEST_PROV);
            }
        });

        // Prices load at startup only when a province was stored before; otherwise the screen
        // stays empty until the user picks one.
        String prov = dataLoader.getOilPriceProv();
        if (CommonUtils.isNotEmpty(prov)) {
            loadPrice(prov);
        }
    }


    private static final int MSG_LOAD_SUCCESS = 0;
    private static final int MSG_LOAD_ERROR = 1;
    private NetHintView hintView;
    private OilPriceAdapter priceAdapter;
    private TextView updateTimeView;
    private TextView titleView;
    private TextView provinceView;
    /**
     * The no-argument Handler takes the Looper of the thread that creates it, which is the main
     * thread while the activity is built, so handleMessage runs where views may be touched.
     */
    private Handler handler19 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The background task can finish after the user has left, so late messages are dropped
            // once the activity is finishing.
            if (isFinishing())
                return;
            // The hint is hidden for both outcomes, so a failed load ends with an empty list plus
            // a toast.
            hintView.setVisibility(View.GONE);
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    // OilPriceTask puts result.getData() into MSG_LOAD_SUCCESS messages, so this
                    // cast relies on that data being an OilPriceInfo.
                    OilPriceInfo info = (OilPriceInfo) msg.obj;
                    priceAdapter.setData(info.getPriceMap());
                    updateTimeView.setText(MessageFormat.format("更新时间：{0}", info.getUpdateTime()));
                    break;
                case MSG_LOAD_ERROR:
                    showToast((String) msg.obj);
                    break;
            }
        }
    };

    private void loadPrice(String prov) {
        // The hint and titles are set on the UI thread before the task is queued, so the province
        // name is already shown while the request runs.
        hintView.showHint("获取油价中");
        showProvince(prov);
        ThreadPoolUtils.execute(new OilPriceTask(prov));
    }

    private void showProvince(String prov) {
        titleView.setText(MessageFormat.format("{0}今日油价", prov));
        provinceView.setText(prov);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user backing out of the picker, leaves the
        // current list as it is.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                return;
        }
        switch (requestCode) {
            case Constant.REQUEST_PROV:
                String prov = data.getStringExtra("prov");
                if (prov == null)
                    return;
                // The old province's rows are cleared first so they don't sit under the new title
                // while the next request runs.
                priceAdapter.clear();
                dataLoader.saveCity("OilPriceActivity", prov);
                loadPrice(prov);
                break;
        }
    }

    /**
     * A non-static inner class, so it can reach dataLoader and handler19 of the enclosing activity
     * while running on a pool thread.
     */
    class OilPriceTask implements Runnable {
        private String provinceName;

        OilPriceTask(String provinceName) {
            this.provinceName = provinceName;
        }

        @Override
        public void run() {
            // This call runs on the pool thread, so both outcomes are passed to the UI thread
            // through handler19 rather than touching views here.
            RestResult result = dataLoader.getOilPriceByProv(this.provinceName);
            if (result.isSuccess()) {
                handler19.obtainMessage(MSG_LOAD_SUCCESS, result.getData()).sendToTarget();
            } else {
                handler19.obtainMessage(MSG_LOAD_ERROR, result.getMessage()).sendToTarget();
            }
        }
    }
}
