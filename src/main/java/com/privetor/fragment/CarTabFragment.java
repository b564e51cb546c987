package com.privetor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privetor.activity.R;
import com.privetor.data.CarBaseInfo;
import com.privetor.net.HttpHelper;
import com.privetor.util.JsonUtils;

import java.util.List;

/**
 * A tab of the car-basic-info screen: "label：value" rows about the car whose id the host passes
 * as the "LineID" argument. Tabs that show the car's own data load it (app/CarDetail/getInfo/{id})
 * and give their rows in {@link #rows}.
 */
public abstract class CarTabFragment extends BaseFragment {
    private LinearLayout rowsLayout;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_tab, container, false);
    }

    @Override
    public void initViews() {
        rowsLayout = (LinearLayout) rootView.findViewById(R.id.tab_rows);
    }

    @Override
    protected void onViewReady() {
        HttpHelper.newRequest(this)
                .url(HttpHelper.getServerUrl() + "/app/CarDetail/getInfo/" + getArguments().getString("LineID"))
                .get(new HttpHelper.ResultCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject reply) {
                        CarBaseInfo info = reply != null && reply.has("success")
                                ? JsonUtils.fromJson(reply.get("success").toString(), CarBaseInfo.class) : null;
                        if (info != null) {
                            showRows(rows(info));
                        } else if (reply != null && reply.has("failed")) {
                            showToast(reply.get("failed").getAsString());
                        }
                    }
                });
    }

    /**
     * The rows of this tab for the car, each {label, value}.
     */
    protected abstract List<String[]> rows(CarBaseInfo info);

    /**
     * A row without a value is left out.
     */
    private void showRows(List<String[]> rows) {
        for (String[] row : rows) {
            if (row[1] == null) continue;
            TextView text = new TextView(getActivity());
            text.setText(row[0] + "：" + row[1]);
            rowsLayout.addView(text);
        }
    }
}
