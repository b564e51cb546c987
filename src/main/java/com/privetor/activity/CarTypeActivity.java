/*
 * Shows a pickable list of car levels and returns the tapped entry to the caller as the "info"
 * extra with RESULT_OK. onCreate attaches an adapter over the shared levels list and then calls
 * loadLevels. loadLevels reads CacheHelper.getCarLevelList on a worker thread and posts the result
 * to a static handler. On the main thread, the handler rebuilds levels with a "no level limit" row
 * first and refreshes the adapter, or shows a toast if loading failed. The entry passed in as
 * "select" is the one drawn highlighted.
 */
package com.privetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.data.TwoInfo;
import com.ralrevel.toc.helper2.CacheHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CarTypeActivity extends NoFragmentActivity {

    /**
     * The worker thread posts these as msg.what, and CarTypeActivityHandler switches on them.
     */
    private static final int MSG_LOAD_FAILED = 0;
    private static final int MSG_LEVELS_LOADED = 5;

    /**
     * This is the entry drawn highlighted. Rows are matched with TwoInfo.equals, so the highlight
     * depends on how that class defines equality.
     */
    private TwoInfo selectedInfo;
    private ListView levelListView;

    /**
     * The handler is created during field initialisation on the thread building the activity, so
     * handleMessage runs on that thread's looper.
     */
    private Handler handler = new CarTypeActivityHandler(this);

    /**
     * The adapter and the handler share this one list instance. It is only changed in
     * handleMessage, and the adapter is notified after each change.
     */
    private final List<TwoInfo> levels = new ArrayList<>();

    private void loadLevels() {
        new Thread(new Runnable() {
            public void run() {
                // This local shadows the field. A null result and an empty result are both
                // reported as a failure, with a fixed toast text.
                List<TwoInfo> levels = CacheHelper.getCarLevelList();
                if (levels == null || levels.isEmpty()) {
                    handler.obtainMessage(MSG_LOAD_FAILED, "\u83b7\u53d6\u8f66\u8f86\u7ea7\u522b\u5931\u8d25").sendToTarget();
                } else {
                    handler.obtainMessage(MSG_LEVELS_LOADED, levels).sendToTarget();
                }
            }
        }).start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        setupTitleBar("\u9009\u62e9\u8f66\u8f86\u7ea7\u522b", R.drawable.left_arrow, 0);
        findViewById(R.id.back).setOnClickListener(this);
        levelListView = (ListView) findViewById(R.id.list);
        // With no "select" extra, the default has the same main and attach values as the
        // placeholder row the handler inserts at index 0.
        selectedInfo = (TwoInfo) getIntent().getSerializableExtra("select");
        if (selectedInfo == null) {
            selectedInfo = new TwoInfo();
            selectedInfo.setMain(getResources().getString(R.string.no_level_limit));
            selectedInfo.setAttach("");
        }
        levelListView.setAdapter(new AbstractListAdapter<TwoInfo>(this, levels, R.layout.new_car_type_item) {
            @Override
            public void convert(CommonViewHolder holder, TwoInfo info) {
                ImageView image = (ImageView) holder.findView(R.id.image);
                TextView text = (TextView) holder.findView(R.id.title);
                // A matching row gets a visible check image and orange text. Every other row gets
                // a hidden image and grey text. Both branches set both views, so recycled rows
                // never keep the old styling.
                if (selectedInfo.equals(info)) {
                    image.setVisibility(View.VISIBLE);
                    text.setTextColor(0xFFFF6600);
                } else {
                    image.setVisibility(View.INVISIBLE);
                    text.setTextColor(0xFF333333);
                }
                text.setText(info.getMain());
            }
        });
        levelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ImageView image = (ImageView) view.findViewById(R.id.image);
                image.setVisibility(View.VISIBLE);
                TextView text = (TextView) view.findViewById(R.id.title);
                text.setTextColor(0xFFFF6600);
                // This finds the row of the previous selection among the visible children. For
                // example, selection index 7 with first visible position 5 gives child 2. If
                // indexOf returns -1 or the row is scrolled off, getChildAt returns null and
                // nothing is reset.
                view = levelListView.getChildAt(levels.indexOf(selectedInfo) - levelListView.getFirstVisiblePosition());
                if (view != null) {
                    image = (ImageView) view.findViewById(R.id.image);
                    image.setVisibility(View.INVISIBLE);
                    text = (TextView) view.findViewById(R.id.title);
                    text.setTextColor(0xFF333333);
                }
                Intent intent = new Intent();
                // The chosen entry is passed back as "info", and the activity closes immediately.
                intent.putExtra("info", (Serializable) levels.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        loadLevels();
    }


    /**
     * The activity is held weakly, so a message still queued does not keep a destroyed activity
     * reachable.
     */
    @SuppressWarnings("unchecked")
    private static class CarTypeActivityHandler extends Handler {
        private WeakReference<CarTypeActivity> activityRef;

        public CarTypeActivityHandler(CarTypeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CarTypeActivity activity = activityRef.get();
            // A message is dropped once the activity is collected or finishing, so views of a
            // closing screen are never touched.
            if (activity == null) return;
            if (activity.isFinishing()) return;
            switch (msg.what) {
                case MSG_LOAD_FAILED:
                    activity.showToast((String) msg.obj);
                    break;
                case MSG_LEVELS_LOADED:
                    // The list is cleared first so a repeated load does not duplicate rows. The
                    // placeholder always sits at index 0, ahead of the loaded levels.
                    activity.levels.clear();
                    TwoInfo noLabel = new TwoInfo();
                    noLabel.setMain(activity.getResources().getString(R.string.no_level_limit));
                    noLabel.setAttach("");
                    activity.levels.add(0, noLabel);
                    activity.levels.addAll((List<TwoInfo>) msg.obj);
                    ((BaseAdapter) activity.levelListView.getAdapter()).notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener.
        switch (v.getId()) {
            case R.id.back:
                finish();
                return;
        }
    }
}
