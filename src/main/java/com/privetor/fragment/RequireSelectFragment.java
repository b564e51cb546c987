/*
 * Builds a car search form from selector definitions loaded at startup, keeps a live count of
 * matching models on the confirm button, and opens the result screen with the chosen filters.
 * loadNewSelect fetches the definitions on a new thread and posts them to the handler, which
 * builds one SelectorView for each and then calls refreshCount. Filter changes, resets and
 * car-type picks call refreshCount, which collects the filters and asks for the count on another
 * thread. The handler applies a count only when its sequence tag matches the latest request. The
 * car type comes from CarTypeActivity through onActivityResult and is sent as the level filter.
 */
package com.privetor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.privetor.activity.CarTypeActivity;
import com.privetor.activity.R;
import com.privetor.activity.SelectResultActivity;
import com.privetor.component.NetHintView;
import com.privetor.component.SelectorView;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.NewCarSelectInfo;
import com.privetor.data.RestResult;
import com.privetor.data.TwoInfo;
import com.privetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RequireSelectFragment extends Fragment implements View.OnClickListener, SelectorView.OnSelectorChangeListener {
	private List<SelectorView> selectors = new ArrayList<>();
	private LinearLayout levelContainer;
	private TextView confirmButton;
    private NetHintView hintView;
    /**
     * Car type returned by CarTypeActivity; null when none is picked or after a reset.
     */
    private TwoInfo selectedCarType;
    /**
     * Original text of the car-type label, captured the first time a type is picked so
     * resetFilters can put it back; null until then.
     */
    private CharSequence carTypeLabelDefault;
    private List<NewCarSelectInfo> selectInfos;

    private static final int REQUEST_CAR_TYPE = 100;

    private static final int MSG_ERROR = 4;
    private static final int MSG_TOAST = 5;
    private static final int MSG_LIST = 6;
    private static final int MSG_COUNT = 7;
	/**
	 * Counts refreshCount calls. Each count request carries the value current when it was sent,
	 * and only a reply tagged with the latest value updates the button: after requests tagged 3
	 * and 4, a late reply tagged 3 is dropped.
	 */
	private int requestSeq;
    /**
     * Runs on the looper of the constructing thread; all view updates from the worker threads pass
     * through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return;
            // The hint view is hidden before every message code, so MSG_ERROR shows the
            // bad-network view again right after.
            hintView.setVisibility(View.GONE);
            switch (msg.what) {
                case MSG_ERROR:
                    hintView.showBadNetView();
                    break;
                case MSG_TOAST:
                    ToastUtils.showShortToast(getActivity(), (String) msg.obj);
                    break;
                case MSG_LIST:
                    selectInfos = (List<NewCarSelectInfo>) msg.obj;
                    renderSelectors();
                    break;
                case MSG_COUNT:
                	// ignore results of outdated requests
                	if(msg.arg1 !=requestSeq) return;
                    int count = (int) msg.obj;
                    // A positive count is shown on the button and enables it; zero gives a
                    // disabled no-match state. A failed count request posts nothing, so the button
                    // keeps its previous state.
                    if (count > 0) {
                        confirmButton.setText("查看" + msg.obj + "条车型");
                        confirmButton.setBackgroundResource(R.drawable.button_can);
                        confirmButton.setClickable(true);
                    } else {
                        confirmButton.setText("未找到合适的车型");
                        confirmButton.setClickable(false);
                        confirmButton.setBackgroundResource(R.drawable.button_defalt);
                    }
                    break;
            }
        }
    };

    private void renderSelectors() {
    	// Null or empty definitions leave the current selectors in place.
    	if(selectInfos==null||selectInfos.size()<=0)return;
    	if(levelContainer!=null){
    		// Old views and SelectorView objects are dropped together so selectors stays
    		// one-to-one with the container's children and no filter is collected twice.
    		levelContainer.removeAllViews();
    		selectors.clear();
        	for(NewCarSelectInfo selectInfo:selectInfos){
        		SelectorView selector = new SelectorView(getActivity(), selectInfo, levelContainer);
        		selector.setOnSelectorChangeListener(this);
        		levelContainer.addView(selector.getView());
        		selectors.add(selector);
        	}
        	// findViewById returns the first view with this id in the container; clicking it opens
        	// the car-type picker.
        	View selectorView = levelContainer.findViewById(R.id.LL_selector);
        	if(selectorView!=null){
        		selectorView.setOnClickListener(this);
        	}
        	// The count is fetched once the new selectors exist, so it reflects their starting
        	// values.
        	refreshCount();
    	}
	}

	private View rootView;
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_require_select, container, false);
        // initViews reads rootView, so it has to run after the inflate above.
        initViews();
        return rootView;
    }
    public void initViews(){
    	levelContainer = (LinearLayout) rootView.findViewById(R.id.lin_level_model);
    	TextView resetButton = (TextView) rootView.findViewById(R.id.tv_reset);
        resetButton.setOnClickListener(this);
        confirmButton = (TextView) rootView.findViewById(R.id.tv_yes);
        // Stays unclickable until a positive count arrives.
        confirmButton.setClickable(false);
        confirmButton.setOnClickListener(this);
        
        hintView = (NetHintView) rootView.findViewById(R.id.nhv);
        rootView.findViewById(com.branerio.library.R.id.reload).setOnClickListener(this);
        loadNewSelect();
        preloadCarLevel();
    }
    
    private void loadNewSelect() {
        hintView.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; success posts the data as MSG_LIST, failure posts the
                // message text as MSG_ERROR.
                RestResult result = DataLoader.getInstance(getActivity()).getNewSelect();
                if (result.isSuccess()) {
                    handler.obtainMessage(MSG_LIST, result.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_ERROR, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }
    @Override
    public void refreshCount() {
    	requestSeq++;
    	// The tag and the filters are fixed on the calling thread before the worker starts, so
    	// later selector changes cannot alter a request already under way.
    	final int tag = requestSeq;
    	final HashMap<String, String> params = collectFilters();
    	new Thread(new Runnable() {  
            @Override  
            public void run() {  
            	RestResult result = DataLoader.getInstance(getActivity()).getNewModelNum(params); 
            	if(result.isSuccess()){
            		handler.obtainMessage(MSG_COUNT,tag,0, result.getData()).sendToTarget();
            	} 
            }  
        }).start();  
	}

	/**
	 * One entry per selector, keyed by field name. A repeated field name keeps the last selector's
	 * value. A car type picked in CarTypeActivity is sent as "level" over any level selector.
	 */
	private HashMap<String, String> collectFilters() {
		HashMap<String, String> params = new HashMap<String, String>();
		for(SelectorView selector:selectors){
			String name = selector.getSelectInfo().getFilter_field_name();
			String value = selector.getSelectedValue();
			params.put(name, value);
		}
		if(selectedCarType!=null)params.put("level", selectedCarType.getAttach());
		// The saved home city name is read, with a fixed default when none is saved. If the lookup
		// for that name yields attach "0", the default city is looked up instead, and its attach
		// and main values become the city and prov parameters.
		String cityName = DataLoader.getInstance(getContext()).load(getContext(),"HomeLeftTopCityName", "南京");
		TwoInfo city2Info = Data.getCityAndProvId(cityName);
		if(city2Info.getAttach().equals("0"))cityName="南京";
		TwoInfo city2Info2 = Data.getCityAndProvId(cityName);
		params.put("city", city2Info2.getAttach());
		params.put("prov", city2Info2.getMain());
		return params;
	}
	private void resetFilters() {
		selectedCarType = null;
		// The label is restored only if a type was ever picked, since carTypeLabelDefault is set
		// only then.
		if (carTypeLabelDefault != null) {
			((TextView) rootView.findViewById(R.id.tv_need_car_level_model)).setText(carTypeLabelDefault);
		}
		for(SelectorView selector:selectors){
			selector.reset();
		}
	}



	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reset:
                resetFilters();
                refreshCount();
                break;
            case R.id.tv_yes:
            	// While any selector reports an invalid range, confirm shows a toast and sends
            	// nothing.
            	if(hasInvalidRange()){
                	Toast.makeText(getActivity(), "最大值必须大于最小值", Toast.LENGTH_SHORT).show();
            		return;
            	}
                Intent intent = new Intent(getActivity(), SelectResultActivity.class);
                // Filters are collected again at click time, so the result screen receives the
                // current selections as a HashMap extra.
                intent.putExtra("map", collectFilters());
                startActivity(intent);
                break;
            case com.branerio.library.R.id.reload:
                loadNewSelect();
                break;
            case R.id.LL_selector:
                Intent typeIntent = new Intent(getActivity(), CarTypeActivity.class);
                // The current type is passed to the picker; its reply returns through
                // onActivityResult under REQUEST_CAR_TYPE.
                typeIntent.putExtra("select",selectedCarType);
                startActivityForResult(typeIntent, REQUEST_CAR_TYPE);
                break;
        }
    }

    private boolean hasInvalidRange() {
        for(SelectorView selector:selectors){
            if(selector.isRangeInvalid())return true;
        }
    	return false;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the filters and count as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAR_TYPE:
                // A reply without the extra clears any stored type.
                selectedCarType = (TwoInfo) data.getSerializableExtra("info");
                if (selectedCarType != null) {
                    TextView carTypeLabel = (TextView) rootView.findViewById(R.id.tv_need_car_level_model);
                    // Captured only before the first overwrite, so later picks never replace the
                    // default with a picked name.
                    if (carTypeLabelDefault == null) carTypeLabelDefault = carTypeLabel.getText();
                    carTypeLabel.setText(selectedCarType.getMain());
                }
                // The count is refreshed after every successful return, even when no type came
                // back.
                refreshCount();
                break;
        }

    }
    /**
     * Loads car-level data on a background thread; nothing is posted to the handler and the result
     * is not read here.
     */
    private void preloadCarLevel() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataLoader.getInstance(getActivity()).loadCarLevel();
            }
        }).start();
    }

    
}
