/*
 * Confirmation screen shown after a car listing report has been submitted. onCreate fills a fixed
 * layout with a success image, a success title, a note that the report will be handled after
 * verification, and a white done button. The back button and the done button both just close the
 * screen.
 */
package com.privetor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class SubmitResultActivity extends NoFragmentActivity {
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.result)
    TextView result;
    @BindView(R.id.tv_pay)
    TextView tvPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_result);
        setupTitleBar("车源举报", R.drawable.left_arrow, 0);
        ButterKnife.bind(this);
        image.setImageResource(R.drawable.pay_success);
        result.setText("提交成功");
        description.setText("信息核实后我们会严肃处理\n感谢您的理解和支持！");
        tvPay.setText("完成");
        tvPay.setTextColor(Color.WHITE);
        tvPay.setBackgroundResource(R.drawable.button_4dp_ff9702);
    }

    @Override
    @OnClick({R.id.icon1, R.id.tv_pay})
    public void onClick(View view) {
        // The back button and the done button both close the screen; any other view id falls
        // through and does nothing.
        switch (view.getId()) {
            case R.id.back_button2:
                finish();
                return;
            case R.id.tv_pay:
                finish();
                return;
            default:
                return;
        }
    }
}
