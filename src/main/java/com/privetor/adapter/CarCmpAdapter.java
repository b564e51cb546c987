/*
 * Feeds an expandable list that compares several cars side by side. Each group is a parameter
 * category from CarCmpInfo, and each child row shows one parameter name followed by a horizontally
 * scrolling strip with one cell per car. Cell text and an optional background color come from each
 * SingleCarCmpInfo's nested category-to-parameter maps. Each strip created here is registered with
 * the owning CarInfoCmpActivity and given a ScrollSyncHelper, which ties its scrolling to the
 * other strips. A newly created strip is moved to the activity's current scroll position once it
 * has a size.
 */
package com.privetor.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.CarInfoCmpActivity;
import com.privetor.activity.R;
import com.privetor.component.ObservableHorizontalScrollView;
import com.privetor.data.CarCmpInfo;
import com.privetor.data.SingleCarCmpInfo;
import com.privetor.util.UiHelper;

import java.util.List;
import java.util.Map;

public class CarCmpAdapter extends BaseExpandableListAdapter {

    private CarInfoCmpActivity activity;
    private LayoutInflater inflater;
    private CarCmpInfo cmpInfo;

    public CarCmpAdapter(CarInfoCmpActivity activity, CarCmpInfo cmpInfo) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.cmpInfo = cmpInfo;
    }

    @Override
    public int getGroupCount() {
        // One group per category name, in the order of the category list.
        return cmpInfo.getCategoryList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A category with no entry in the parameter map shows no children instead of failing, so
        // getChildView is never asked for a child of such a category.
        String cat = cmpInfo.getCategoryList().get(groupPosition);
        if (cmpInfo.getParamMap().get(cat) != null) {
            return cmpInfo.getParamMap().get(cat).size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the category's parameter list rather than the category name, which is null for a
        // category absent from the parameter map.
        return getCategoryParams(groupPosition);
    }

    public List<String> getCategoryParams(int groupPosition) {
        String cat = cmpInfo.getCategoryList().get(groupPosition);
        return cmpInfo.getParamMap().get(cat);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CmpGroupViewHolder groupHolder;
        // A header view is built once and its holder stored in the tag; recycled views reuse that
        // holder and only get new text.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.car_cmp_category_item, parent, false);
            groupHolder = new CmpGroupViewHolder();
            groupHolder.categoryText = (TextView) convertView.findViewById(R.id.tv_cat);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (CmpGroupViewHolder) convertView.getTag();
        }
        groupHolder.categoryText.setText(cmpInfo.getCategoryList().get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        CmpChildViewHolder childHolder;
        // Scroll wiring happens only when a row is first inflated, so each strip is registered
        // with the activity once; recycled rows keep their registration and listeners.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.car_cmp_item, parent, false);
            childHolder = new CmpChildViewHolder();
            childHolder.paramText = (TextView) convertView.findViewById(R.id.tv_param);
            childHolder.infoLayout = (LinearLayout) convertView.findViewById(R.id.ll_info);
            convertView.setTag(childHolder);
            final ObservableHorizontalScrollView scrollView = (ObservableHorizontalScrollView) convertView.findViewById(R.id.hsv_info);
            scrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
            // Registering with the activity and attaching a ScrollSyncHelper bound to it is what
            // links this strip's scrolling to the other strips.
            activity.addScrollView(scrollView);
            scrollView.setSyncScrollListener(new CarInfoCmpActivity.ScrollSyncHelper(activity));
            // Wait until the scroll view has been laid out, then sync it to the current scroll position
            scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The first layout pass may report zero width, so the listener waits for a
                    // real size. It then removes itself so that later layouts don't reset the
                    // position again.
                    if (scrollView.getWidth() == 0) {
                        return;
                    }
                    scrollView.removeOnLayoutChangeListener(this);
                    scrollView.scrollTo(activity.getScrollX(), activity.getScrollY());
                }
            });
        } else {
            childHolder = (CmpChildViewHolder) convertView.getTag();
        }
        List<SingleCarCmpInfo> singleCarCmpInfos = cmpInfo.getCarInfos();
        String cat = cmpInfo.getCategoryList().get(groupPosition);
        // This list is non-null here because getChildrenCount reported a positive count for this
        // category.
        String param = cmpInfo.getParamMap().get(cat).get(childPosition);
        childHolder.paramText.setText(param);
        // Recycled rows still hold the previous row's cells, so they are cleared before one cell
        // and one divider per car are added; with three cars the strip holds six views.
        childHolder.infoLayout.removeAllViews();
        for (SingleCarCmpInfo singleCarCmpInfo : singleCarCmpInfos) {
            TextView tv = new TextView(activity);
            // Every cell gets the same fixed 132 by 58 dp size so that columns line up across all
            // rows.
            tv.setWidth(UiHelper.dpToPx(activity, 132));
            tv.setHeight(UiHelper.dpToPx(activity, 58));

            Map<String, Map<String, String>> valueMap = singleCarCmpInfo.getValues();
            // A car with no value map, no map for this category, or no value for this parameter
            // shows an empty cell.
            if (valueMap == null) {
                tv.setText("");
            } else {
                Map<String, String> singleValueMap = valueMap.get(cat);
                if (singleValueMap == null) {
                    tv.setText("");
                } else {
                    tv.setText(singleValueMap.get(param));
                }
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // Only the one fixed parameter name in the literal gets orange text; every other
            // parameter is black.
            tv.setTextColor("报价".equals(param) ? 0xffff6600 : Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            Map<String, Map<String, String>> colorMap = singleCarCmpInfo.getColors();
            if (colorMap != null) {
                Map<String, String> singleColorMap = colorMap.get(cat);
                // A background is set only when a color string exists for this category and
                // parameter. Color.parseColor throws IllegalArgumentException on a string it
                // cannot parse, while a value such as "#ff6600" is accepted.
                if (singleColorMap != null && singleColorMap.get(param) != null)
                    tv.setBackgroundColor(Color.parseColor(singleColorMap.get(param)));
            }
            childHolder.infoLayout.addView(tv);
            LinearLayout line = new LinearLayout(activity);
            // A 1 dp wide, full-height divider follows every cell, including the last one.
            line.setLayoutParams(new LinearLayout.LayoutParams(UiHelper.dpToPx(activity, 1), ViewGroup.LayoutParams.MATCH_PARENT));
            line.setBackgroundResource(R.color.line);
            childHolder.infoLayout.addView(line);
            childHolder.infoLayout.setGravity(Gravity.CENTER);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows do not respond to selection.
        return false;
    }

    static class CmpChildViewHolder {
        private TextView paramText;
        private LinearLayout infoLayout;
        private View extraView;
    }

    static class CmpGroupViewHolder {
        private TextView categoryText;
    }
}
