/*
 * Drives a list that lets the user narrow car models by gear type and liter, then shows the
 * matching models grouped under year headers. The first four rows are always a fixed header, a
 * grid of gear choices, another fixed header and a grid of liter choices. Model rows follow and
 * are rebuilt by refreshItems whenever a grid item is clicked. The two CarConditionAdapter
 * instances hold the current selections, and the chosen gear also limits which liters are offered.
 * Model text is measured with a Paint to decide whether the price goes on its own line.
 */
package com.privetor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.ModelInfo;
import com.privetor.data.ModelListInfo;
import com.privetor.util.CommonUtils;
import com.privetor.util.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModelListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DETAIL = 1;
    private static final int TYPE_GEAR = 2;
    private static final int TYPE_LITER = 3;

    private LayoutInflater inflater;
    private Paint paint;
    /**
     * Measured text widths are divided by this value and truncated to whole units when deciding
     * whether a price needs its own line.
     */
    private float widthDivisor;
    private List<ModelRow> modelRows = new ArrayList<ModelRow>();

    private CarConditionAdapter gearAdapter;
    private CarConditionAdapter literAdapter;
    private ModelListInfo modelListInfo;
    private List<String> gearNames;
    private List<String> allLiters;
    /**
     * Liters offered in the liter grid: either the full allLiters list or the selected gear's own
     * list from the gear map.
     */
    private List<String> visibleLiters;

    public ModelListAdapter(Context context, ModelListInfo modelListInfo, float widthDivisor) {
        this.inflater = LayoutInflater.from(context);
        this.paint = new Paint();
        this.paint.setTextSize(UiHelper.dpToPxFloat(context, 14));
        this.widthDivisor = widthDivisor;
        this.modelListInfo = modelListInfo;
        this.gearNames = new ArrayList<String>();
        this.allLiters = new ArrayList<String>();
        // Gear names follow the map's key iteration order. Liters are the union of all gears'
        // lists with duplicates dropped, then sorted as strings, so "1.6" comes before "2.0".
        Map<String, List<String>> gearMap = modelListInfo.getGearMap();
        Iterator<String> iter = gearMap.keySet().iterator();
        while (iter.hasNext()) {
            String gearName = iter.next();
            gearNames.add(gearName);
            for (String liter : gearMap.get(gearName)) {
                if (allLiters.contains(liter)) continue;
                allLiters.add(liter);
            }
        }
        Collections.sort(allLiters);
        // Starts as the same list object as allLiters, so both grids show every option before any
        // choice is made.
        this.visibleLiters = allLiters;
        this.gearAdapter = new CarConditionAdapter(context, gearNames, 70);
        this.literAdapter = new CarConditionAdapter(context, visibleLiters, 50);
        // The initial rows are built from all models, with no filter applied.
        refreshItems(this.modelListInfo.getModelInfos());
    }

    @Override
    public int getCount() {
        return modelRows != null ? modelRows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (modelRows == null || position < 0 || position >= getCount()) return null;
        return modelRows.get(position).value;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions report TYPE_HEADER; getView relies on this when it looks one row
        // past the last model.
        if (modelRows == null || position < 0 || position >= getCount()) return TYPE_HEADER;
        return modelRows.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ModelViewHolder viewHolder = null;
        int type = getItemViewType(position);
        // Header and detail rows reuse convertView through a holder. The gear and liter rows
        // inflate a new layout on every call and attach fresh click listeners.
        switch (type) {
            case TYPE_HEADER:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.car_model_year, parent, false);
                    viewHolder = new ModelViewHolder();
                    viewHolder.text = (TextView) convertView.findViewById(R.id.caryear);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ModelViewHolder) convertView.getTag();
                }
                viewHolder.text.setText(getItem(position).toString());
                break;
            case TYPE_DETAIL:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.car_model_detail, parent, false);
                    viewHolder = new ModelViewHolder();
                    viewHolder.text = (TextView) convertView.findViewById(R.id.cardetail);
                    viewHolder.line = convertView.findViewById(R.id.line);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ModelViewHolder) convertView.getTag();
                }
                String txt = formatModelText((ModelInfo) getItem(position));
                viewHolder.text.setText(txt);
                // The divider under a model is hidden when the next row is a year header or lies
                // past the end, so each year block ends without a line.
                if (getItemViewType(position + 1) == TYPE_HEADER) {
                    viewHolder.line.setVisibility(View.GONE);
                } else {
                    viewHolder.line.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_GEAR:
                convertView = inflater.inflate(R.layout.car_gear_condition_item, parent, false);
                GridView carGridView2 = (GridView) convertView.findViewById(R.id.gv_gear);
                carGridView2.setAdapter(gearAdapter);
                carGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked gear is toggled in its adapter, and then both current
                        // selections are read back as text. An empty gear text is handled as no
                        // gear chosen.
                        gearAdapter.toggleSelection(position);
                        int gearId = gearAdapter.getSelectedPosition();
                        String gear = gearAdapter.getItemText(gearId);
                        int literId = literAdapter.getSelectedPosition();
                        String liter = literAdapter.getItemText(literId);
                        if (CommonUtils.isNotEmpty(gear)) {
                            // With a gear chosen, only that gear's liters stay on offer, sorted in
                            // place. A selected liter that this gear lacks is deselected with
                            // position -1 and dropped from the filter.
                            visibleLiters = modelListInfo.getGearMap().get(gear);
                            Collections.sort(visibleLiters);
                            if (!visibleLiters.contains(liter)) {
                                literAdapter.toggleSelection(-1);
                                liter = "";
                            }
                        } else {
                            visibleLiters = allLiters;
                        }
                        // The liter text is mapped through the filter map to the value compared
                        // against each model's liter; a liter with no entry there yields null.
                        List<ModelInfo> modelInfos = filterModels(modelListInfo.getModelInfos(), gear, modelListInfo.getFilterMap().get(liter));
                        refreshItems(modelInfos);
                        // notifyDataSetChanged also redraws the liter row, and that getView call
                        // pushes the new visibleLiters into the liter grid.
                        notifyDataSetChanged();
                    }
                });
                break;
            case TYPE_LITER:
                convertView = inflater.inflate(R.layout.car_liter_condition_item, parent, false);
                GridView carGridView1 = (GridView) convertView.findViewById(R.id.gv_liter);
                // The liter grid receives the current visibleLiters each time this row is drawn,
                // which is how a gear change reaches it.
                literAdapter.updateItems(visibleLiters);
                carGridView1.setAdapter(literAdapter);
                carGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A liter click changes only the liter selection. The offered liters stay
                        // as they are, and the current gear still applies to the filter.
                        int gearId = gearAdapter.getSelectedPosition();
                        String gear = gearAdapter.getItemText(gearId);
                        literAdapter.toggleSelection(position);
                        int literId = literAdapter.getSelectedPosition();
                        String liter = literAdapter.getItemText(literId);
                        List<ModelInfo> modelInfos = filterModels(modelListInfo.getModelInfos(), gear, modelListInfo.getFilterMap().get(liter));
                        refreshItems(modelInfos);
                        notifyDataSetChanged();
                    }
                });
                break;
        }

        return convertView;
    }

    private List<ModelInfo> filterModels(List<ModelInfo> modelInfos, String gear, String liter) {
        List<ModelInfo> result = new ArrayList<ModelInfo>();
        for (ModelInfo modelInfo : modelInfos) {
            // An empty gear or liter imposes no constraint: with gear "A" and no liter, every
            // model of gear A passes regardless of its liter.
            if (CommonUtils.isNotEmpty(gear) && !modelInfo.getGearType().equals(gear)) continue;
            if (CommonUtils.isNotEmpty(liter) && !modelInfo.getLiter().equals(liter)) continue;
            result.add(modelInfo);
        }

        return result;
    }

    private void refreshItems(List<ModelInfo> modelInfos) {
        // The four control rows are rebuilt first every time, so the grids stay at positions 1 and
        // 3 whatever the filter.
        modelRows.clear();
        modelRows.add(new ModelRow("手自动档", TYPE_HEADER));
        modelRows.add(new ModelRow(gearNames, TYPE_GEAR));
        modelRows.add(new ModelRow("排量", TYPE_HEADER));
        modelRows.add(new ModelRow(visibleLiters, TYPE_LITER));

        String lastYear = "";
        for (ModelInfo modelInfo : modelInfos) {
            String year = modelInfo.getYear();
            // A year header is added whenever the year differs from the previous model's, so
            // models should arrive grouped by year.
            if (!lastYear.equals(year)) {
                modelRows.add(new ModelRow(year, TYPE_HEADER));
                lastYear = year;
            }
            modelRows.add(new ModelRow(modelInfo, TYPE_DETAIL));
        }
    }

    private String formatModelText(ModelInfo model) {
        String simple = model.getSimpleName();
        double price = model.getPrice();
        // A zero or negative price shows the name alone, without the unit suffix.
        if (price <= 0) return simple;
        // The price is appended as a double, so 12.5 reads " 12.5" and 10 reads " 10.0".
        String p = " " + price;

        float[] fSimple = new float[simple.length()];
        paint.getTextWidths(simple, fSimple);
        // Pixel widths at 14 dp are divided by widthDivisor and truncated. With a divisor of 100,
        // a 250 px name gives 2 and a 330 px name plus price gives 3, so the price moves to a
        // second line. A 280 px combined width would also give 2 and keep the price on the same
        // line.
        int widthSimple = (int) (sumOfWidths(fSimple) / widthDivisor);

        String sPriceName = simple + p;
        float[] fSPriceName = new float[sPriceName.length()];
        paint.getTextWidths(sPriceName, fSPriceName);
        int widthSPriceName = (int) (sumOfWidths(fSPriceName) / widthDivisor);


        String modelText;
        if (widthSPriceName > widthSimple) {
            modelText = simple + "\n" + p.trim();
        } else {
            modelText = simple + p;
        }
        // The unit suffix is appended in both layouts.
        return modelText + " 万元";
    }

    private float sumOfWidths(float[] widths) {
        float sum = 0;
        for (float width : widths) {
            sum += width;
        }
        return sum;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only model rows are clickable; headers and the two grid rows are not.
        return getItemViewType(position) == TYPE_DETAIL;
    }

    static class ModelViewHolder {
        TextView text;
        View line;
    }

    private static class ModelRow {
        Object value;
        int type;

        ModelRow(Object value, int type) {
            this.value = value;
            this.type = type;
        }
    }
}
