/*
 * Lets the user look up traffic violations. On open it loads the query rules for each province in
 * the background. The city picker then returns a province and a city name that select one rule.
 * That rule decides which inputs are shown and required, and how many characters of them are sent.
 * A successful query hands the violation list and the full plate to IllegalHistoryActivity. If the
 * rules have not loaded or no city has been chosen, selectCity and sendRequest stop and report
 * that instead of going on.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.data.IllegalInfo;
import com.privetor.data.IllegalQueryInfo;
import com.privetor.data.RestResult;
import com.privetor.net.AsyncTasks;
import com.privetor.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;

/**
 * Traffic violation query: the user picks the city the car is registered in, types the plate and,
 * where that city asks for them, the engine number and the VIN; the violations found open in
 * IllegalHistoryActivity.
 */
public class IllegalQueryActivity extends NoFragmentActivity {

    /**
     * The request code shared by selectCity and onActivityResult.
     */
    private static final int REQUEST_CITY = 1;

    TextView tvCity;
    LinearLayout llCity;
    EditText etLicenseNum;
    EditText etEngineNum;
    LinearLayout llEngineNum;
    EditText etVinNum;
    LinearLayout llVinNum;
    Button btnSubmmit;
    TextView tvIsprefix;

    /**
     * The query rules by province, loaded from the server.
     */
    private Map<String, List<IllegalQueryInfo>> rules;
    /**
     * The rule of the chosen city. It stays null until a pick succeeds, and sendRequest refuses to
     * run while it is null.
     */
    private IllegalQueryInfo cityRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_query);
        ButterKnife.bind(this);
        // The engine and VIN rows start hidden until a city rule asks for them.
        llEngineNum.setVisibility(View.GONE);
        llVinNum.setVisibility(View.GONE);
        loadRules();
    }

    @SuppressWarnings("unchecked")
    private void loadRules() {
        AsyncTasks.runInBackground(new AsyncTasks.AsyncWork<RestResult>() {
            @Override
            public RestResult call() {
                return dataLoader.getIllegalQueryInfo();
            }

            @Override
            public void onResult(RestResult result) {
                // On failure rules stays null, so the next city tap retries the load.
                if (result.isSuccess()) {
                    rules = (Map<String, List<IllegalQueryInfo>>) result.getData();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    void selectCity() {
        // If the rules have not loaded yet, this tap only starts a reload, and the user must tap
        // again once it finishes.
        if (rules == null) {
            loadRules();
            return;
        }
        // The rules are copied into a HashMap so they can travel as a Serializable extra.
        startActivityForResult(new Intent(this, GetIllegalQueryCityActivity.class)
                .putExtra("map", (Serializable) new HashMap<>(rules)), REQUEST_CITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or missing rules leave the current rule
        // unchanged.
        if (requestCode != REQUEST_CITY || resultCode != RESULT_OK || data == null || rules == null) {
            return;
        }
        String prov = data.getStringExtra("prov");
        String cityName = data.getStringExtra("cityName");
        List<IllegalQueryInfo> cities = rules.get(prov);
        if (cities == null) {
            return;
        }
        for (IllegalQueryInfo info : cities) {
            // The city is matched by name within the province's list; if nothing matches, nothing
            // changes.
            if (info.getCityName().equals(cityName)) {
                applyRule(info);
                return;
            }
        }
    }

    /**
     * Shows the plate prefix of the city and the fields it asks for.
     */
    private void applyRule(IllegalQueryInfo info) {
        cityRule = info;
        tvCity.setText(info.getCityName());
        tvIsprefix.setText(info.getIsPrefix());
        // A non-zero engineNo or frameNo is the number of trailing characters the city needs, so
        // zero hides the field.
        llEngineNum.setVisibility(info.getEngineNo() != 0 ? View.VISIBLE : View.GONE);
        llVinNum.setVisibility(info.getFrameNo() != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The last count characters of the text; the whole text when count is outside 1..length.
     */
    private static String lastChars(String text, int count) {
        // For example, lastChars("LSVAB1234567", 6) gives "234567"; a count of 0, or one not below
        // the length, returns the text unchanged.
        return count > 0 && count < text.length() ? text.substring(text.length() - count) : text;
    }

    void sendRequest() {
        if (cityRule == null) {
            showToast("请选择城市");
            return;
        }
        String license = etLicenseNum.getText().toString().trim();
        String engine = etEngineNum.getText().toString().trim();
        String vin = etVinNum.getText().toString().trim();
        if (license.isEmpty()) {
            showToast("请输入车牌号");
            return;
        }
        // The engine number and VIN are required only when the city rule asks for them; otherwise
        // an empty value is sent as it is.
        if (cityRule.getEngineNo() != 0 && engine.isEmpty()) {
            showToast("请输入发动机号");
            return;
        }
        if (cityRule.getFrameNo() != 0 && vin.isEmpty()) {
            showToast("请输入车架号");
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("carorg", cityRule.getCarorg());
        params.put("lsprefix", cityRule.getIsPrefix());
        params.put("lsnum", license.toUpperCase());
        params.put("engineno", lastChars(engine, cityRule.getEngineNo()));
        // The VIN is uppercased before it is cut to the rule's length, while the engine number
        // keeps its case.
        params.put("frameno", lastChars(vin.toUpperCase(), cityRule.getFrameNo()));
        // The plate shown on the next screen joins the prefix with the plate as typed; a null
        // prefix becomes an empty string.
        final String plate = CommonUtils.nullToEmptyStr(cityRule.getIsPrefix()) + license;
        hideEmptyView();
        AsyncTasks.runInBackground(new AsyncTasks.AsyncWork<RestResult>() {
            @Override
            public RestResult call() {
                return dataLoader.doIllegalQuery(params);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResult(RestResult result) {
                dismissProgress();
                if (!result.isSuccess()) {
                    showToast(result.getMessage());
                    return;
                }
                // The list is copied into an ArrayList, which is Serializable, so it can go into
                // the intent extra.
                ArrayList<IllegalInfo> list = new ArrayList<>((List<IllegalInfo>) result.getData());
                startActivity(new Intent(IllegalQueryActivity.this, IllegalHistoryActivity.class)
                        .putExtra("license", plate).putExtra("list", list));
            }
        });
    }

    void back() {
        finish();
    }
}
