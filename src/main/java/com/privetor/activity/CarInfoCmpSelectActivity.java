/*
 * Lets the user pick saved cars either to compare or to delete. Loading reads a JSON list of
 * CarBaseInfo from preferences under "compare_car_ids" and posts the ids to the server. Cars the
 * server no longer returns are dropped, the pruned list is written back, and the list adapter is
 * built. One action button serves two modes chosen by isEditing. In compare mode it works on
 * compareSelected and opens the comparison screen; in edit mode it works on editSelected and
 * deletes those cars from the list and from preferences. updateButtons runs after every selection
 * or mode change, so the button's text, colour and clickability follow the current state.
 */
package com.privetor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.Subscriber;

import com.privetor.adapter.baseAdapter.RBaseAdapter;
import com.privetor.adapter.baseAdapter.RViewHolder;
import com.privetor.api.ApiClient;
import com.privetor.component.NetHintView;
import com.privetor.data.CarBaseInfo;
import com.privetor.data.CarInfo;
import com.privetor.util.FileUtil;
import com.privetor.util.ImageUtils;
import com.privetor.util.JsonUtils;
import com.privetor.util.PrefsUtils;
import com.privetor.util.CommonUtils;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车源信息对比个数选择界面
 */
public class CarInfoCmpSelectActivity extends NoFragmentActivity {
    TextView editButton;
    TextView actionButton;
    TextView selectAllButton;
    TextView deselectAllButton;
    Context appContext;
    LinearLayout emptyLayout;
    ImageButton backButton;
    private RecyclerView recyclerView;
    private RBaseAdapter adapter;
    private List<CarBaseInfo> historyCars;
    private NetHintView netHintView;
    private TextView reloadButton;
    private RelativeLayout contentLayout;
    /**
     * Cars marked for deletion while in edit mode; emptied when edit mode is cancelled and after a
     * deletion.
     */
    private List<CarBaseInfo> editSelected = new ArrayList<>();
    /**
     * Cars checked for comparison; initAdapter preselects the first two saved cars.
     */
    private List<CarBaseInfo> compareSelected = new ArrayList<>();
    private int pendingIndex;
    /**
     * Picks which selection list the row checkboxes read and write, and whether the action button
     * deletes or compares.
     */
    boolean isEditing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmp_car_select);
        setTitleText(getResources().getString(R.string.select_car));
        appContext = this;
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setImageResource(R.drawable.left_arrow);
        emptyLayout = (LinearLayout) findViewById(R.id.no_back);
        editButton = (TextView) findViewById(R.id.icon2);
        actionButton = (TextView) findViewById(R.id.compare);
        selectAllButton = (TextView) findViewById(R.id.icon4);
        deselectAllButton = (TextView) findViewById(R.id.icon3);
        editButton.setText(getResources().getString(R.string.delete_comparepage));
        netHintView = (NetHintView) findViewById(R.id.net_hint_view);
        editButton.setVisibility(View.GONE);
        reloadButton = (TextView) findViewById(R.id.reload);
        contentLayout = (RelativeLayout) findViewById(R.id.content);

        // The activity handles clicks on all six views itself, dispatched by view id in onClick.
        reloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deselectAllButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.car_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Nothing is listed until the server call in refreshHistoryCars returns; the reload view
        // calls this same method again.
        loadSavedCars();
    }

    private void loadSavedCars() {
        // Hides any leftover error view before a new attempt; refreshHistoryCars then switches it
        // to its loading state.
        netHintView.setVisibility(View.GONE);
        String json = PrefsUtils.getString3(appContext, "compare_car_ids");
        // If no JSON is saved, or it parses to null or an empty list, the method returns without
        // calling the server, so no adapter is built.
        if (!CommonUtils.isNullOrNullString(json)) {
            historyCars = JsonUtils.fromJsonList(json, new TypeToken<List<CarBaseInfo>>() {
            });
            if (historyCars == null || historyCars.size() <= 0) {
                return;
            }
            refreshHistoryCars();
        }
    }

    /**
     * 初始化适配器
     */
    void initAdapter() {

        // With two or more cars the first two are pre-checked, so compare mode opens with the
        // button enabled; with one car nothing is pre-checked.
        if (historyCars.size() >= 2) {
            compareSelected.add(historyCars.get(0));
            compareSelected.add(historyCars.get(1));
        }
        // Only touches buttons and layouts, so it is safe to run before the adapter exists.
        updateButtons();
        //        当有飞史item的时候显示编辑按钮
        adapter = new RBaseAdapter<CarBaseInfo>(appContext, historyCars, R.layout.compare_item) {
            @Override
            public void convert(RViewHolder holder, final CarBaseInfo bean) {
                ImageUtils.load(bean.getPic_url(),
                        (ImageView) holder.findView(R.id.iv_favorite));

                holder.setText(R.id.tv_car_name, bean.getModel_name());
                if (CommonUtils.isNotEmpty(String.valueOf(bean.getEval_price()))){
                    holder.findView(R.id.ll_eval_price).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_eval_price, MessageFormat.format("{0}万", FileUtil.formatSize(Float.parseFloat(String.valueOf(bean.getEval_price())))));
                }else{
                    holder.findView(R.id.ll_eval_price).setVisibility(View.GONE);
                }

                // vpr is scaled by 100 before the test, so 0.65 gives 65 and shows the value row,
                // while 0.6 gives exactly 60 and hides it.
                if (bean.getVpr()*100>60){
                    holder.findView(R.id.ll_value).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_vpr, MessageFormat.format("{0}%", CommonUtils.formatIntTrim(bean.getVpr()*100)));
                }else{
                    holder.findView(R.id.ll_value).setVisibility(View.GONE);
                }

                // Builds the summary from the registration date cut to year and month, the mileage
                // in units of 万 km, and the city name.
                holder.setText(R.id.tv_info, MessageFormat.format("{0}上牌/{1}万公里/{2}", CommonUtils.formatDateWith(CommonUtils.parseDateLoose(bean.getRegister_date()), "yyyy-MM"), bean.getMile_age(), bean.getCityName()));
                holder.setText(R.id.tv_plat,  bean.getSource_name());
                holder.setText(R.id.date, CommonUtils.formatDateWith(CommonUtils.parseDateLoose(bean.getUpdate_time()), "MM-dd"));
                holder.setText(R.id.tv_now_price, bean.getPrice() + "万");


                final CheckBox checkBox = (CheckBox) holder.findView(R.id.select);
                // Taps go only to the row listener below, which keeps the checkbox and the
                // selection list in step.
                checkBox.setClickable(false);
                // Check state is rebuilt from the list for the current mode on every bind, which
                // is why mode switches call notifyDataSetChanged.
                if (isEditing) {
                    // containsCar matches on id, so an equal id counts as selected even if the
                    // object is a different instance.
                    if (containsCar(editSelected, bean)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                } else {
                    if (containsCar(compareSelected, bean)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
                holder.findView(R.id.layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The on-screen check state decides whether to add or remove. Removal uses
                        // List.remove, which matches by equals rather than by the id comparison
                        // used in containsCar.
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            if (isEditing)
                                editSelected.remove(bean);
                            else compareSelected.remove(bean);
                        } else {
                            checkBox.setChecked(true);
                            if (isEditing)
                                editSelected.add(bean);
                            else compareSelected.add(bean);
                        }

                        // Re-evaluates the action button after every toggle, e.g. checking a
                        // second car in compare mode makes it clickable.
                        updateButtons();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);

    }

    /**
     * 判断对比列表是否包含该对象
     */
    boolean containsCar(List<CarBaseInfo> carInfoList, CarBaseInfo car) {
        // Linear scan that compares getId() with equals; an element in the list whose id is null
        // throws a NullPointerException.
        for (int i = 0, size = carInfoList.size(); i < size; i++) {
            if (carInfoList.get(i).getId().equals(car.getId()))
                return true;
        }
        return false;
    }

    private void updateButtons() {
        // A null or empty list shows the empty layout and hides the edit toggle.
        if (historyCars == null || historyCars.size() < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        }
        // In edit mode the action button deletes and is enabled only when at least one car is
        // marked.
        if (isEditing) {
            actionButton.setText(getResources().getString(R.string.delete_comparepage));
            if (editSelected.size() < 1) {
                actionButton.setBackgroundColor(getResources().getColor(R.color.line));
                actionButton.setClickable(false);

            } else {
                actionButton.setClickable(true);

                actionButton.setBackgroundColor(getResources().getColor(R.color.yellow_ff6600));
            }
            // Select-all shows while some cars are unmarked and deselect-all shows once all are
            // marked. For example, with 3 cars, 2 marked shows select-all and 3 marked shows
            // deselect-all.
            if (historyCars != null && editSelected.size() < historyCars.size()) {
                deselectAllButton.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.VISIBLE);
            } else {
                deselectAllButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.GONE);
            }
        } else {
            actionButton.setText(getResources().getString(R.string.start_compare));
            // Comparing needs at least two checked cars; the upper limit of five is enforced in
            // startCompare.
            if (compareSelected.size() < 2) {
                actionButton.setBackgroundColor(getResources().getColor(R.color.line));
                actionButton.setClickable(false);
            } else {
                actionButton.setBackgroundColor(getResources().getColor(R.color.yellow_ff6600));
                actionButton.setClickable(true);
            }
        }
    }

    /**
     * 刷新历史车辆列表
     */
    void refreshHistoryCars() {
        netHintView.showLoading();
        HashMap<String, String> params = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        // The separator goes after every id except the last, so ids a, b and c become "a,b,c".
        for (int i = 0, size = historyCars.size(); i < size; i++) {
            builder.append(historyCars.get(i).getId());
            if (i != size - 1) {
                builder.append(",");
            }
        }
        params.put("carIds", builder.toString());
        // The request runs on the io scheduler and its callbacks on the main thread, so they can
        // touch views directly.
        ApiClient.postJsonElement(true, ApiClient.TYPE_DEFAULT, "util/car/view_history_cars", params).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onError(Throwable e) {
                // On failure both the list and the empty layout are hidden, leaving only the
                // bad-network view.
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                netHintView.showBadNetView();
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(Object o) {
                JsonElement jsonElement = (JsonElement) o;
                List<CarBaseInfo> list = JsonUtils.fromJsonList(jsonElement.toString(), new TypeToken<List<CarBaseInfo>>() {
                });
                // If the response does not parse to a list, nothing changes and the hint view
                // stays in its loading state.
                if (list != null) {
                    netHintView.setVisibility(View.GONE);
                    // lostCar counts saved cars the server did not return. For example, 5 saved
                    // and 3 returned gives 2, and the toast names 2 lost cars. 3 saved and 0
                    // returned triggers the all-lost message. If more come back than were saved,
                    // the count is negative and no toast appears.
                    int lostCar = historyCars.size() - list.size();
                    if (lostCar == historyCars.size()) {
                        showToast("待对比车辆已全部失效，请重新添加");
                    } else {
                        if (lostCar > 0) {
                            showToast("有" + lostCar + "条车源信息失效，已为您删除");
                        }
                    }

                    // 移除已失效的车辆，删除后下标不前进
                    for (int i = 0, size = historyCars.size(); i < size; ) {
                        if (!containsCar(list, historyCars.get(i))) {
                            historyCars.remove(historyCars.get(i));
                            size--;
                        } else i++;
                    }
                    if (historyCars.size() == 0) {
                        contentLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        editButton.setVisibility(View.GONE);
                    } else if (historyCars.size() > 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        editButton.setVisibility(View.VISIBLE);
                    }
                    // Writes the pruned list back, so dropped cars are not requested again on the
                    // next load.
                    String json = JsonUtils.listToJson(historyCars);
                    PrefsUtils.putString(appContext, "compare_car_ids", json);
                    // A new adapter is built on every successful refresh.
                    initAdapter();
                }
            }

        });

    }

    /**
     * 开始对比
     */
    private void startCompare() {
        // More than five checked cars is refused with a toast, and nothing is launched.
        if (compareSelected.size() > 5) {
            showToast("至多对比5辆车");
            return;
        }
        StringBuilder builder = new StringBuilder();
        List<CarInfo> carInfoList = new ArrayList<>();

        List<String> idList = new ArrayList<>();
        // Each selected car is copied into a CarInfo in the order of compareSelected, and its id
        // goes into idList at the same position.
        for (int i = 0, size = compareSelected.size(); i < size; i++) {
            idList.add(compareSelected.get(i).getId());
            CarInfo carInfo = new CarInfo();
            carInfo.setCarID(compareSelected.get(i).getId());
            carInfo.setTitle(compareSelected.get(i).getTitle());
            carInfo.setPicURL(compareSelected.get(i).getPic_url());
            carInfo.setTel(compareSelected.get(i).getTel());
            carInfo.setSource_name(compareSelected.get(i).getSource_name());
            carInfo.setUrl(compareSelected.get(i).getUrl());
            carInfo.setCarSource(compareSelected.get(i).getCar_source());
            carInfoList.add(carInfo);
        }
        Intent intent = new Intent(CarInfoCmpSelectActivity.this, CarInfoCmpActivity.class);
        // Both lists are ArrayLists, which are Serializable, so the casts hold for these extras.
        intent.putExtra("ids", (Serializable) idList);
        intent.putExtra("carInfos", (Serializable) carInfoList);
        startActivity(intent);
    }

    /**
     * 删除选中车辆
     */
    private void deleteSelected() {
        // Each marked car is also removed from compareSelected, so a deleted car cannot stay
        // checked for comparison.
        int size = editSelected.size();
        for (int i = 0; i < size; i++) {
            historyCars.remove(editSelected.get(i));
            compareSelected.remove(editSelected.get(i));
        }
        editSelected.clear();
        // Hands the pruned list back to the adapter, then persists it under the same preference
        // key that loadSavedCars reads.
        adapter.setData(historyCars);
        String json = JsonUtils.listToJson(historyCars);
        PrefsUtils.putString(appContext, "compare_car_ids", json);
        // Leaves edit mode and restores the same views as cancelling edit mode in onClick.
        editButton.setText(getResources().getString(R.string.delete_comparepage));
        isEditing = false;
        backButton.setVisibility(View.VISIBLE);
        deselectAllButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        updateButtons();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.compare:
                // The action is chosen by the button's current text, which updateButtons sets from
                // isEditing. The two string resources must therefore stay distinct.
                if (actionButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.delete_comparepage))) {
                    deleteSelected();
                } else if (actionButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.start_compare))) {
                    startCompare();
                }

                break;
            case R.id.icon2:
                // Cancelling edit mode drops all deletion marks. Entering it hides the back button
                // and offers select-all.
                if (isEditing) {
                    editSelected.clear();
                    editButton.setText(getResources().getString(R.string.delete_comparepage));
                    isEditing = false;
                    deselectAllButton.setVisibility(View.GONE);
                    selectAllButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                    deselectAllButton.setVisibility(View.GONE);
                    selectAllButton.setVisibility(View.VISIBLE);
                    editButton.setText(getResources().getString(R.string.cancel));
                    isEditing = true;

                }
                // The adapter is null until a refresh succeeds, so the edit toggle may be tapped
                // before any list exists.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                updateButtons();
                break;
            case R.id.reload:
                loadSavedCars();
                break;
            case R.id.icon4:
                // Marks every saved car for deletion, then swaps select-all for deselect-all.
                editSelected.clear();
                editSelected.addAll(historyCars);
                adapter.notifyDataSetChanged();
                deselectAllButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.GONE);
                updateButtons();
                break;
            case R.id.icon3:
                // Clears all deletion marks without leaving edit mode.
                editSelected.clear();
                adapter.notifyDataSetChanged();
                deselectAllButton.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.VISIBLE);
                updateButtons();
                break;
            case R.id.back:
                finish();
                break;
        }


    }

    @Override
    public String getTitleText() {
        return "选择对比车辆";
    }


}
