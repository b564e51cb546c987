/*
 * Edits the remark on a favorited car. onCreate reads the "type" extra (default 84), and initViews
 * reads "carid" and, only when type is 85, prefills the editor from "comments". Submitting calls
 * dataLoader.addFavoriteComments on a new thread, which posts message 83 with the RestResult to
 * handler2. On success the handler posts a FAVORITE_REMARK_REFRESH event carrying this car id and
 * the editor text, then finishes. loadingDialog and dataLoader are not declared here, so they come
 * from NoFragmentActivity, and loadingDialog must be built in initViews before handler2 can run.
 */
package com.privetor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privetor.component.LoadingDialog;
import com.privetor.data.CarInfo;
import com.privetor.data.RestResult;
import com.privetor.event.EventHolder.EventType;
import com.privetor.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;

public class AddRemarkActivity extends NoFragmentActivity {
    private TextView wordCountView;
    private EditText remarkEditText;
    private Button submitButton;
    /**
     * Stays "" unless the screen was started with type 85 and a non-null "comments" extra.
     */
    private String originalComments = "";
    /**
     * Stays "" when no "carid" extra is given; submitting still sends that empty id.
     */
    private String carId = "";

    private int requestType;

    /**
     * Built with the no-argument constructor while the activity is being constructed, so it
     * handles messages on that thread's looper; this is how the worker's result gets back to the
     * views.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed for any message, before msg.what is checked.
            loadingDialog.dismiss();
            switch (msg.what) {
                case 83:
                    // 添加评论
                    RestResult restResult = (RestResult) msg.obj;

                    // A null result counts as a failure, the same as a result whose isSuccess is
                    // false.
                    if (restResult == null || !restResult.isSuccess()) {
                        showToast(getResources().getString(R.string.add_like_comments_failed));
                    } else {
                        showToast(getResources().getString(R.string.add_like_comments_success));
                        // setValue stores the payload on the FAVORITE_REMARK_REFRESH value itself,
                        // so listeners read the car id and the editor text as it is when the reply
                        // arrives.
                        EventType type=EventType.FAVORITE_REMARK_REFRESH;
                        CarInfo carInfo=new CarInfo();
                        carInfo.setCarID(carId);
                        carInfo.setComments(remarkEditText.getText().toString());
                        type.setValue(carInfo);
                        EventBus.getDefault().post(type);
                        finish();
                    }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_favorite);
        requestType = getIntent().getIntExtra("type", 84);
        initViews();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.edit_remark);
        remarkEditText = (EditText) findViewById(R.id.edit);
        submitButton = (Button) findViewById(R.id.bt_submit);
        wordCountView = (TextView) findViewById(R.id.numbers);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setImageDrawable(getResources().getDrawable(R.drawable.left_arrow));

        remarkEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the raw character count with no limit; for example, "hello" shows 5.
                wordCountView.setText("" + s.length());
            }
        });

        if (getIntent().getStringExtra("carid") != null) {
            carId = getIntent().getStringExtra("carid");

        }

        // 修改备注时带入原有内容
        if(requestType==85) {
            if (getIntent().getStringExtra("comments") != null) {
                originalComments = getIntent().getStringExtra("comments");
                if (!CommonUtils.isBlank(originalComments)) {
                    remarkEditText.setText(originalComments);
                }
            }
        }

        back.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_submit:
                String comments = remarkEditText.getText().toString();
                // Text that CommonUtils.isBlank accepts is sent as ""; any other text is sent
                // untrimmed.
                if (CommonUtils.isBlank(comments)) {
                    comments = "";
                }
                submitComments(comments);
                break;
        }
    }

    private void submitComments(final String comments) {
        // The network call runs off the main thread, and its result comes back only through
        // message 83, the only what value handled by handler2.
        Thread goThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult restResult = dataLoader.addFavoriteComments(carId, comments);
                handler2.obtainMessage(83, restResult).sendToTarget();
            }
        });
        goThread.start();
    }


}
