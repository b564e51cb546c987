package com.privetor.component;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.NewCarSelectInfo;
import com.privetor.data.newcar.NewCarConfig;
import com.ralrevel.toc.helper2.SimpleTextWatcher;

/**
 * One filter of the new-car select wizard (RequireSelectFragment): a choice among the filter's
 * options, or a min and max typed in. Each change asks the listener to refresh the count of
 * matching models.
 */
public class SelectorView {

    public interface OnSelectorChangeListener {
        void refreshCount();
    }

    private final NewCarSelectInfo selectInfo;
    private final View view;
    private final android.widget.RadioGroup optionGroup;
    private final EditText minInput;
    private final EditText maxInput;
    private OnSelectorChangeListener listener;

    public SelectorView(Context context, NewCarSelectInfo selectInfo, ViewGroup parent) {
        this.selectInfo = selectInfo;
        view = LayoutInflater.from(context).inflate(R.layout.view_selector, parent, false);
        ((TextView) view.findViewById(R.id.tv_selector_title)).setText(selectInfo.getTitle());
        optionGroup = (android.widget.RadioGroup) view.findViewById(R.id.rg_selector_options);
        minInput = (EditText) view.findViewById(R.id.et_selector_min);
        maxInput = (EditText) view.findViewById(R.id.et_selector_max);
        boolean range = isRange();
        view.findViewById(R.id.ll_selector_range).setVisibility(range ? View.VISIBLE : View.GONE);
        optionGroup.setVisibility(range ? View.GONE : View.VISIBLE);
        if (!range && selectInfo.getOptions() != null) {
            for (NewCarConfig option : selectInfo.getOptions()) {
                RadioButton button = new RadioButton(context);
                button.setId(View.generateViewId());
                button.setText(option.getName());
                button.setTag(option.getValue());
                optionGroup.addView(button);
            }
            reset();
        }
        optionGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
                notifyChange();
            }
        });
        SimpleTextWatcher rangeWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A max below the min asks for no count; the wizard refuses it on confirm.
                if (!isRangeInvalid()) {
                    notifyChange();
                }
            }
        };
        minInput.addTextChangedListener(rangeWatcher);
        maxInput.addTextChangedListener(rangeWatcher);
    }

    private boolean isRange() {
        return selectInfo.getType() == NewCarSelectInfo.TYPE_RANGE;
    }

    private void notifyChange() {
        if (listener != null) {
            listener.refreshCount();
        }
    }

    public void setOnSelectorChangeListener(OnSelectorChangeListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    public NewCarSelectInfo getSelectInfo() {
        return selectInfo;
    }

    /**
     * The chosen option's value; for a range "min-max", the min alone when no max is typed (no upper
     * end), "0-max" when no min is typed, and "" when neither is.
     */
    public String getSelectedValue() {
        if (!isRange()) {
            View checked = optionGroup.findViewById(optionGroup.getCheckedRadioButtonId());
            return checked == null ? "" : (String) checked.getTag();
        }
        String min = minInput.getText().toString().trim();
        String max = maxInput.getText().toString().trim();
        if (max.isEmpty()) {
            return min;
        }
        return (min.isEmpty() ? "0" : min) + "-" + max;
    }

    /** Back to the first option, or to an empty range. */
    public void reset() {
        if (isRange()) {
            minInput.setText("");
            maxInput.setText("");
        } else if (optionGroup.getChildCount() > 0) {
            optionGroup.check(optionGroup.getChildAt(0).getId());
        }
    }

    /** A range whose typed max is below its typed min. */
    public boolean isRangeInvalid() {
        if (!isRange()) {
            return false;
        }
        try {
            String max = maxInput.getText().toString().trim();
            return !max.isEmpty() && Double.parseDouble(max) < Double.parseDouble("0" + minInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
