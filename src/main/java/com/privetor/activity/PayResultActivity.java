/*
 * Shows the outcome of a payment using two intent extras: "result" chooses between the success
 * layout and a failure layout with a retry button, and "type" chooses the follow-up hint shown on
 * success. The bottom button hands the caller a RESULT_OK intent whose "do" extra says whether to
 * open history or retry. The close button just finishes. onResume and onPause report a page start
 * and end to Umeng analytics under a success or failure page name.
 */
package com.privetor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class PayResultActivity extends BaseActivity {
    @BindView(R.id.result)
    TextView result;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.tvPay)
    TextView tvPay;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.attention)
    TextView attention;
    /**
     * Defaults to false when the "result" extra is missing, so such a launch shows the failure
     * screen.
     */
    private boolean payed;
    private String payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        setupTitleBar("支付结果", R.drawable.left_arrow, 0);
        // Must run after setContentView so the views exist; the fields used below stay null until
        // this call.
        ButterKnife.bind(this);
        payType = getIntent().getStringExtra("type");
        payed = getIntent().getBooleanExtra("result", false);
        if (!payed) {
            image.setImageResource(R.drawable.pay_failure);
            result.setText("支付失败");
            description.setText("哎呀，支付失败了，尝试重新支付吧~");
            tvPay.setText("重新支付");
            tvPay.setTextColor(Color.WHITE);
            tvPay.setBackgroundResource(R.drawable.button_can_radius_2dp);
        } else {
            // Only types "7" and "3" replace the hint; any other type keeps the layout's own text.
            if ("7".equals(payType))
                attention.setText("订单状态可在个人中心-车史订单中查询");
            if ("3".equals(payType))
                attention.setText("订单状态可在个人中心-维保订单中查询");
        }
    }

    @OnClick({R.id.close, R.id.tvPay})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // No result is set here, so the caller receives the default RESULT_CANCELED.
                finish();
                break;
            case R.id.tvPay:
                Intent result = new Intent();
                // The caller reads "do": "history" after success, "rePay" after failure.
                if (payed)
                    result.putExtra("do", "history");
                else
                    result.putExtra("do", "rePay");
                setResult(RESULT_OK, result);
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd(payed ? "maintenance_payment_success" : "maintenance_payment_fail");
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same name as onPause because payed is set once in onCreate, so each start and
        // end pair matches.
        com.umeng.analytics.MobclickAgent.onPageStart(payed ? "maintenance_payment_success" : "maintenance_payment_fail");
        com.umeng.analytics.MobclickAgent.onResume(this);

    }
}
