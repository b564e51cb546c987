/*
 * Shows emergency phone numbers: four fixed public numbers, plus insurance and roadside-assistance
 * lists fetched from the "Emergency_tel" API. Each number opens a confirm dialog and then the
 * dialer. loadEmergencyInfo shows a loading state, fetches on an IO thread and handles the result
 * on the main thread. There it refills the two shared lists and builds the list adapters. A
 * failure shows an error view whose reload button calls loadEmergencyInfo again, and onDestroy
 * unsubscribes any pending request.
 */
package com.privetor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Subscriber;
import rx.Subscription;

import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.api.ApiClient;
import com.privetor.component.GradationScrollView;
import com.privetor.component.NetHintView;
import com.privetor.component.NoScrollListView;
import com.privetor.data.EmergencyInfo;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.privetor.util.ImageUtils;
import com.google.gson.JsonObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmergencyPhoneActivity extends NoFragmentActivity {
    @BindView(R.id.lv_insurance)
    NoScrollListView lv_insurance;
    @BindView(R.id.lv_road_save)
    NoScrollListView lv_road_save;
    @BindView(R.id.tv_police)
    TextView tv_police;
    @BindView(R.id.tv_fire)
    TextView tv_fire;
    @BindView(R.id.tv_first_aid)
    TextView tv_first_aid;
    @BindView(R.id.tv_accident)
    TextView tv_accident;
    @BindView(R.id.tv_police_phone)
    TextView tv_police_phone;
    @BindView(R.id.tv_fire_phone)
    TextView tv_fire_phone;
    @BindView(R.id.tv_first_aid_phone)
    TextView tv_first_aid_phone;
    @BindView(R.id.tv_accident_phone)
    TextView tv_accident_phone;
    /**
     * myscroll is made visible only after a response has parsed.
     */
    @BindView(R.id.myscroll)
    GradationScrollView myscroll;
    /**
     * Switches the page between loading, error-with-reload and hidden states.
     */
    @BindView(R.id.stubView)
    NetHintView mViewStub;
    /**
     * Back button. Its clicks reach onClick through the listener set in onCreate.
     */
    @BindView(R.id.btn_titlebar_back1)
    ImageButton icon1;
    /**
     * Backing lists for the two adapters. They are cleared and refilled in place, never replaced.
     */
    private List<EmergencyInfo.InsuranceTelBean> insuranceTels =new ArrayList<>();
    private List<EmergencyInfo.RoadAssistanceBean> roadAssistances =new ArrayList<>();
    /**
     * Held only so that onDestroy can unsubscribe.
     */
    private Subscription emergencySubscription;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_phone);
        ButterKnife.bind(this);
        // Sends the hint view's reload click to this activity's onClick.
        mViewStub.setBadReloadClick(this);
        setupTitleBar("应急电话", R.drawable.left_arrow, 0);
        icon1.setOnClickListener(this);
        loadEmergencyInfo();
    }

    /**
     * Runs after every successful load, so a reload builds new adapters over the refilled lists.
     */
    private void setupAdapters() {
        lv_road_save.setAdapter(new AbstractListAdapter<EmergencyInfo.RoadAssistanceBean>(this, roadAssistances, R.layout.road_save_phone_item) {
            @Override
            public void convert(CommonViewHolder helper, EmergencyInfo.RoadAssistanceBean road) {

                TextView phone = helper.findView(R.id.tv_insurance_phone_tips);
                TextView tips = helper.findView(R.id.tv_insurance_name);
                phone.setText(road.getTel_text());
                tips.setText(road.getDesc());
            }
        });
        lv_road_save.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes roadAssistances directly, matching the adapter built on the
                // same list.
                EmergencyInfo.RoadAssistanceBean suan = roadAssistances.get(position);
                String replace=null;
                if (CommonUtils.isNotEmpty(suan.getTel())) {
                    // A comma in the number is shown as "转" in the prompt, e.g. "a,b" reads "a转b".
                    // The dial intent below uses the raw number.
                    replace = suan.getTel().replace(",", "转");
                }
                new BaseDialogBuilder(EmergencyPhoneActivity.this)
                        .setMessage(MessageFormat.format("拨打电话{0}?", replace))
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The number is checked again because the dialog is shown even for
                                // an item with no number.
                                if (CommonUtils.isNotEmpty(suan.getTel())) {
                                    String replace = suan.getTel();
                                    // ACTION_DIAL only opens the dialer with the number filled in.
                                    // The user still places the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + replace));
                                    startActivity(intent);
                                }
                            }
                        })
                        .create().show();
            }
        });

        lv_insurance.setAdapter(new AbstractListAdapter<EmergencyInfo.InsuranceTelBean>(this, insuranceTels, R.layout.insurance_phone_item) {
            // Display options are built from the blank drawable once per adapter and reused for
            // every row.
            private ImageUtils.DisplayOptions options;

            {
                options = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.blank);
            }

            @Override
            public void convert(CommonViewHolder helper, EmergencyInfo.InsuranceTelBean insurance) {
                ImageView icon = helper.findView(R.id.iv_brand_logo);
                // Loads the insurer's full_icon into the row's logo view with those options.
                ImageUtils.load(insurance.getFull_icon(), icon, options);
                TextView tel = helper.findView(R.id.tv_insurance_phone_tips);
                TextView phone = helper.findView(R.id.tv_insurance_name);
                tel.setText(insurance.getTel_text());
                phone.setText(insurance.getDesc());
            }
        });
        lv_insurance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same confirm-and-dial flow as the roadside list, but over insuranceTels.
                EmergencyInfo.InsuranceTelBean suan = insuranceTels.get(position);
                String replace=null;
                if (CommonUtils.isNotEmpty(suan.getTel())) {
                    replace = suan.getTel().replace(",", "转");
                }
                new BaseDialogBuilder(EmergencyPhoneActivity.this)
                        .setMessage(MessageFormat.format("拨打电话{0}?", replace))
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (CommonUtils.isNotEmpty(suan.getTel())) {
                                    String replace = suan.getTel();
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + replace));
                                    startActivity(intent);
                                }
                            }
                        })
                        .create().show();
            }
        });
    }

    public void loadEmergencyInfo() {
        // The loading state is hidden on success and replaced by the error view on failure.
        mViewStub.showLoading();
        emergencySubscription = ApiClient.getJson(true, ApiClient.TYPE_DEFAULT, "Emergency_tel", new HashMap<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from the request shows the error view with its reload button.
                        mViewStub.showBadNetView();
                    }

                    @Override
                    public void onNext(JsonObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JsonObject json) {
                        // The raw response is cached under the same key as the request, before it
                        // is parsed.
                        ApiClient.cacheJsonObject("Emergency_tel", json);
                        mViewStub.setVisibility(View.GONE);
                        // Gson maps the JSON object onto EmergencyInfo. A null result is handled
                        // like a failed load.
                        EmergencyInfo info = new com.google.gson.Gson().fromJson(json, new com.google.gson.reflect.TypeToken<EmergencyInfo>() {
                        }.getType());
                        if (info != null) {
                            myscroll.setVisibility(View.VISIBLE);
                            // Clearing first keeps a reload from duplicating rows.
                            insuranceTels.clear();
                            roadAssistances.clear();
                            final List<EmergencyInfo.InsuranceTelBean> insurance_tel = info.getInsurance_tel();
                            final List<EmergencyInfo.RoadAssistanceBean> road_assistance = info.getRoad_assistance();
                            insuranceTels.addAll(insurance_tel);
                            roadAssistances.addAll(road_assistance);
                            setupAdapters();
                        } else {
                            mViewStub.showBadNetView();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a response that arrives after destruction from touching the views.
        if (emergencySubscription != null) {
            emergencySubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    @OnClick({R.id.tv_police_phone, R.id.tv_fire_phone, R.id.tv_first_aid_phone, R.id.tv_accident_phone, R.id.reload})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_police_phone:
                // Each fixed number (110, 119, 120 and 122) is shown and dialed exactly as
                // written.
                new BaseDialogBuilder(this)
                        .setMessage(MessageFormat.format("拨打电话{0}?", "110"))
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:110"));
                                startActivity(intent);
                            }
                        })
                        .create().show();
                break;
            case R.id.tv_fire_phone:
                new BaseDialogBuilder(this)
                        .setMessage(MessageFormat.format("拨打电话{0}?", "119"))
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:119"));
                                startActivity(intent);
                            }
                        })
                        .create().show();
                break;
            case R.id.tv_first_aid_phone:
                new BaseDialogBuilder(this)
                        .setMessage(MessageFormat.format("拨打电话{0}?", "120"))
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:120"));
                                startActivity(intent);
                            }
                        })
                        .create().show();
                break;
            case R.id.tv_accident_phone:
                new BaseDialogBuilder(this)
                        .setMessage(MessageFormat.format("拨打电话{0}?", "122"))
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:122"));
                                startActivity(intent);
                            }
                        })
                        .create().show();
                break;
            // Reached through the listener set on icon1 in onCreate, not through the annotation.
            case R.id.btn_titlebar_back1:
                finish();
                break;
            // Retries the whole load from the error view.
            case com.branerio.library.R.id.reload:
                loadEmergencyInfo();
                break;
        }
    }
}
