/*
 * Lets the user pick one subscription search condition. The choice comes either from a preset list
 * chosen by the "type" extra or, for price, mileage and year, from a custom min-max range typed
 * into two fields. onCreate reads the extras, fills items from the matching Constant list and
 * builds the list. Picking a row returns that item as the "info" result and closes the screen. For
 * range types, InputWatcher trims each keystroke to the allowed format and calls getRange, which
 * sets the error state and enables or greys out confirm; onClick then packs the range and unit
 * into a new TwoInfo result.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.data.Constant;
import com.privetor.data.TwoInfo;
import com.privetor.util.CommonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 订阅搜索条件选择界面
 */
public class BookCarContainsCustomItemActivity extends NoFragmentActivity {

    @BindView(R.id.ev_1)
    EditText ev1;
    @BindView(R.id.ev_2)
    EditText ev2;
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.custom)
    LinearLayout custom;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.tv_unit1)
    TextView tvUnit1;
    @BindView(R.id.tv_unit2)
    TextView tvUnit2;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.errorBack2)
    LinearLayout errorBack2;
    @BindView(R.id.errorBack1)
    LinearLayout errorBack1;
    private ListView listView;
    /**
     * Current choice. It is highlighted in the list and used to prefill the custom fields.
     * initData always sets it, falling back to "不限" with attach "0".
     */
    private TwoInfo selected;
    /**
     * Key from the "type" extra. It selects the preset list, whether custom inputs appear, the
     * unit and the validation rules.
     */
    private String type = "";


    private final List<TwoInfo> items = new ArrayList<>();

    /**
     * Unit suffix shown beside both fields and appended to the custom result's display text. It
     * stays empty for types without custom input.
     */
    private String unit = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_car_custom_item);
        ButterKnife.bind(this);
        initData();
        loadItems();
        setupList();
    }

    /**
     * Must run before loadItems and setupList, since both read type and selected. finish() only
     * schedules closing, so the method keeps running even when both title and type are missing.
     */
    private void initData() {
        Intent it = getIntent();
        String title = it.getStringExtra("title");
        type = it.getStringExtra("type");
        if (type == null) type = "";
        if (!CommonUtils.isNotEmpty(title) && !CommonUtils.isNotEmpty(type)) finish();
        setupTitleBar(title, R.drawable.left_arrow, 0);
        findViewById(R.id.back_layout).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        selected = (TwoInfo) it.getSerializableExtra("select");
        if (selected == null || !CommonUtils.isNotEmpty(selected.getMain())) {
            selected = new TwoInfo();
            selected.setMain("不限");
            selected.setAttach("0");
        }
    }

    /**
     * Copies the preset list for type; price, mile and year also open the custom range panel. An
     * unknown type leaves items empty and closes the screen.
     */
    private void loadItems() {
        items.clear();
        switch (type) {
            case "liter":
                items.addAll(Constant.bookOutItem);
                break;
            case "gear":
                items.addAll(Constant.bookSpeedItem);
                break;
            case "driveType":
                items.addAll(Constant.bookDriveItem);
                break;
            case "engine":
                items.addAll(Constant.bookEngineItem);
                break;
            case "ds":
                items.addAll(Constant.bookStandardItem);
                break;
            case "sellerType":
                items.addAll(Constant.bookSellerItem);
                break;
            case "makerType":
                items.addAll(Constant.bookMadeItem);
                break;
            case "price":
                items.addAll(Constant.bookPriceItem);
                setupInputs();
                break;
            case "mile":
                items.addAll(Constant.bookMileItem);
                setupInputs();
                break;
            case "year":
                items.addAll(Constant.bookYearItem);
                setupInputs();
                break;
            case "booking_price":
                items.addAll(Constant.bookingPriceItem);
                break;
        }
        if (items.size() == 0) finish();
        if (selected == null) selected = items.get(0);
    }

    private void setupList() {
        listView.setAdapter(new AbstractListAdapter<TwoInfo>(this, items, R.layout.item_book_car_simple_item) {
            @Override
            public void convert(CommonViewHolder holder, TwoInfo item) {
                ImageView icon = (ImageView) holder.findView(R.id.image);
                TextView name = (TextView) holder.findView(R.id.item_name);
                // Rows are matched to the selection by display text; the match gets the visible
                // icon and orange text.
                if (selected.getMain().equals(item.getMain())) {
                    icon.setVisibility(View.VISIBLE);
                    name.setTextColor(0xFFFF6600);
                } else {
                    icon.setVisibility(View.INVISIBLE);
                    name.setTextColor(0xFF333333);
                }
                name.setText(item.getMain());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row and clears the mark on the row at the previous selection's
                // index. It then returns the tapped preset as "info" with RESULT_OK and closes.
                view.findViewById(R.id.image).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.item_name)).setTextColor(0xFFFF6600);
                //把之前的radio取消
                View v = listView.getChildAt(items.indexOf(selected));
                if (v != null) {
                    v.findViewById(R.id.image).setVisibility(View.INVISIBLE);
                    ((TextView) v.findViewById(R.id.item_name)).setTextColor(0xFF333333);
                }
                Intent it = new Intent();
                it.putExtra("info", items.get(position));
                setResult(RESULT_OK, it);
                finish();
            }
        });
    }

    /**
     * Prefills the range fields only when items.indexOf finds no match for the current selection,
     * reading its attach as "min-max" or a lone minimum. For example, attach "5-10" fills 5 and
     * 10, "3" fills only the first field, and "0" fills nothing. The watchers are added after the
     * prefill, so these setText calls trigger no validation.
     */
    private void setupInputs() {
        if (items.indexOf(selected) == -1) {
            String range = selected.getAttach();
            if (CommonUtils.isNotEmpty(range)) {
                if (!range.equals("0")) {
                    if (range.contains("-")) {
                        String minN = range.split("-")[0];
                        String maxN = range.split("-")[1];
                        ev1.setText(minN);
                        ev2.setText(maxN);
                    } else {
                        ev1.setText(range);
                    }

                }

            }

        }
        tvConfirm.setOnClickListener(this);
        // Comes after setOnClickListener, which makes the view clickable, so confirm starts
        // disabled until a watcher enables it.
        tvConfirm.setClickable(false);
        // The keyboard action on the first field moves focus to the second instead of submitting.
        ev1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ev1.clearFocus();
                ev2.requestFocus();
                return true;
            }
        });
        switch (type) {
            case "price":
                name.setText("自定义价格");
                unit = "万元";
                break;
            case "mile":
                name.setText("自定义里程");
                unit = "万公里";
                break;
            case "year":
                // Years are whole numbers of at most two digits; the watcher runs no format check
                // for this type.
                ev1.setInputType(InputType.TYPE_CLASS_NUMBER);
                ev1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                ev2.setInputType(InputType.TYPE_CLASS_NUMBER);
                ev2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                name.setText("自定义年限");
                unit = "年";
                break;
        }
        tvUnit1.setText(unit);
        tvUnit2.setText(unit);
        ev1.addTextChangedListener(new InputWatcher(ev1));
        ev2.addTextChangedListener(new InputWatcher(ev2));
        custom.setVisibility(View.VISIBLE);
    }

    /**
     * Empty text or a lone dot means no upper limit. Otherwise the number is normalised, e.g.
     * "12.50" becomes "12.5" and "10.00" becomes "10". Text that is not a number makes
     * Double.parseDouble throw.
     */
    private String formatValue(TextView tv){
        if (tv.getText() == null || tv.getText().length() == 0) {
            return "不限";
        }
        String value = tv.getText().toString();
        if (value.equals(".")) return "不限";
        String noZero = BigDecimal.valueOf(Double.parseDouble(value)).stripTrailingZeros().toPlainString();
        return noZero.endsWith(".0") ? noZero.substring(0,noZero.length() - 2) : noZero;
    }

    /**
     * Same normalisation as formatValue, but an empty or lone-dot lower bound becomes "0".
     */
    private String formatValueOrZero(TextView tv) {

        if (tv.getText() == null || tv.getText().length() == 0) {
            return "0";
        }
        String value = tv.getText().toString();
        if (value.equals(".")) return "0";
        String noZero = BigDecimal.valueOf(Double.parseDouble(value)).stripTrailingZeros().toPlainString();
        return noZero.endsWith(".0") ? noZero.substring(0,noZero.length() - 2) : noZero;
    }

    /**
     * Builds "min-max", reading an empty minimum as "0" and an empty maximum as "不限". For example,
     * 5 and 10 give "5-10", and 5 with nothing gives "5-不限". If the maximum converts to a smaller
     * float than the minimum, it shows the error state and returns null. Otherwise it clears the
     * error, which also enables confirm.
     */
    private String getRange() {
        String v1 = formatValueOrZero(ev1);
        String v2 = formatValue(ev2);
        String v3 = v1;
        float from = CommonUtils.toFloatOrMax(v3);
        if (CommonUtils.toFloatOrMax(v2) < from) {
            setErrorState(true);
            return null;
        }
        setErrorState(false);
        return v3 + "-" + v2;
    }


    /**
     * Per-field validator; it keeps its field so it can rewrite that field's text and cursor.
     */
    private class InputWatcher implements TextWatcher {
        private EditText editText;

        InputWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing a field removes the error. Confirm is greyed out and disabled only when
            // both fields are empty.
            if (TextUtils.isEmpty(s.toString())) {
                setErrorState(false);
                if (TextUtils.isEmpty(ev1.getText().toString()) && TextUtils.isEmpty(ev2.getText().toString())) {
                    tvConfirm.setTextColor(0xFF999999);
                    tvConfirm.setClickable(false);
                }
                return;
            }
            switch (type) {
                case "price":
                    // Without this, the regex below would reject a lone "0" and delete it, so a
                    // value such as "0.5" could not be typed. The range check is skipped for it.
                    if ("0".equals(s.toString()) && (editText.getId() == R.id.ev_1 || editText.getId() == R.id.ev_2)) {
                        setErrorState(false);
                        return;
                    }
                    // A leading dot becomes "0."; setText runs this watcher again on the new text,
                    // which the regex accepts.
                    if (s.charAt(0) == '.') {
                        editText.setText("0.");
                        return;
                    }
                    // Allows 0 with up to two decimals, or a whole part from 1 to 9999 with up to
                    // two decimals; "12345" and "0.123" both fail.
                    String regex = "^(?:0\\.\\d{0,2}|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$";
                    if (!Pattern.compile(regex).matcher(s.toString()).matches()) {
                        // Drops the last character and writes the text back, which fires the
                        // watcher again on the shorter value. For example, "0.123" becomes "0.12"
                        // and "01" becomes "0".
                        editText.setText(s.delete(s.length() - 1, s.length()));
                        editText.setSelection(s.length());
                        return;
                    } else{
                        editText.setSelection(s.length());
                    }
                    break;
                case "mile":
                    if ("0".equals(s.toString()) && (editText.getId() == R.id.ev_1 || editText.getId() == R.id.ev_2)) {
                        setErrorState(false);
                        return;
                    }
                    if (s.charAt(0) == '.') {
                        editText.setText("0.");
                        return;
                    }
                    // Same rules as price, but the whole part is limited to 1 to 99, so "100" is
                    // cut back to "10".
                    regex = "^(?:0\\.\\d{0,2}|[1-9]\\d?(?:\\.\\d{0,2})?)$";
                    if (!Pattern.compile(regex).matcher(s.toString()).matches()) {
                        editText.setText(s.delete(s.length() - 1, s.length()));
                        editText.setSelection(s.length());
                        return;
                    } else {
                        editText.setSelection(s.length());
                    }
                    break;
                // Year text is limited to two digits by its input type and filter, so it goes
                // straight to the range check.
                case "year":
                    break;
                // Types without custom inputs never reach the range check.
                default:
                    return;
            }
            // Runs only for text that passed the format check. It updates the error state and the
            // confirm button from the current pair.
            getRange();
        }
    }

    /**
     * Word used in the range error message; it is empty for types other than year, price and mile.
     */
    private String getTypeName() {
        String title = "";
        switch (type) {
            case "year":
                title = "年限";
                break;
            case "price":
                title = "价格";
                break;
            case "mile":
                title = "里程";
                break;
        }
        return title;
    }

    /**
     * Sets the error message, field backgrounds and confirm button together, so they stay in step.
     */
    private void setErrorState(boolean error) {
        if (error) {
            tvError.setVisibility(View.VISIBLE);
            name.getText().toString();
            tvError.setText("请从低到高输入"+getTypeName()+"~");
            errorBack1.setBackgroundResource(R.drawable.et_error_shape);
            errorBack2.setBackgroundResource(R.drawable.et_error_shape);
            tvConfirm.setTextColor(0xFF999999);
            tvConfirm.setClickable(false);
        } else {
            tvError.setVisibility(View.INVISIBLE);
            errorBack1.setBackgroundResource(R.drawable.mine_shape);
            errorBack2.setBackgroundResource(R.drawable.mine_shape);
            tvConfirm.setTextColor(0xFFFF6600);
            tvConfirm.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                Intent it = new Intent();
                // A null range means the bounds are out of order and the error is already shown,
                // so no result is returned.
                String range = getRange();
                if (!CommonUtils.isNotEmpty(range)) {
                    return;
                }
                TwoInfo twoInfo = new TwoInfo();
                // Display text joins range and unit, e.g. "5-10万元".
                twoInfo.setMain(range + unit);
                //如果最大值是不限，则显示为“最小值以上”
                if (range.contains("不限")){
                    // When the maximum is "不限", attach holds only the minimum, e.g. "5" with
                    // display "5万元以上". setupInputs reads such a value back into the first field
                    // only.
                    String minV=range.split("-")[0];
                    range=minV;
                    twoInfo.setMain(range+unit+"以上");
                }
                twoInfo.setAttach(range);
                it.putExtra("info", twoInfo);
                setResult(RESULT_OK, it);
                finish();
                break;
            case R.id.back_layout:
                // Leaves without setting a result.
                finish();
                break;
        }
    }
}
