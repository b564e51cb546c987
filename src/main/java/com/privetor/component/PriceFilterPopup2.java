/*
 * Shows a price-range filter as a popup below a clicked header view: a grid of fixed ranges plus
 * two fields for a custom minimum and maximum, with a confirm button. Clicking the header inflates
 * a new popup, wires its listeners, lays a dim backdrop window below it and refills the fields
 * from the stored price string. Picking a grid item or confirming a valid custom range reports a
 * string such as "10-15" or "50" through PriceSelectListener and keeps it in price. The confirm
 * branch and all watchers use view fields that only the header branch assigns, so a header click
 * must come first.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.privetor.activity.R;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.data.TwoInfo;
import com.privetor.util.CommonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class PriceFilterPopup2 implements View.OnClickListener {
    public PriceFilterPopup2(Context context, PriceSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private Context context;
    private PriceSelectListener listener;
    private TextView priceText;
    private ImageView arrowImg;

    private PopupWindow popup;
    /**
     * Last reported price: "" (matching the first grid item, no limit), "min-max", or a lone lower
     * bound such as "50".
     */
    private String price = "";
    public interface PriceSelectListener {
        void onPriceSelected(String price);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_price:
            case R.id.lin_price:
                // Reset on every open so the grid highlights the stored price until a field gains
                // focus.
                isPriceFocuse = false;
                priceText = v.findViewById(R.id.tv_price);
                arrowImg = v.findViewById(R.id.iv_price);
                priceText.setTextColor(0xffff6600);
                arrowImg.setImageResource(R.drawable.up_arrow);
                View popupView = LayoutInflater.from(context).inflate(R.layout.popup_new_energy_price, null);
                gv_new_energy_price = popupView.findViewById(R.id.gv_list);
                bindPriceOptions();
                ev_price1 = popupView.findViewById(R.id.ev_price1);
                ev_price2 = popupView.findViewById(R.id.ev_price2);
                mTv_mile_error = popupView.findViewById(R.id.tv_mile_error);
                rl_price1 = popupView.findViewById(R.id.rl_price1);
                rl_price2 = popupView.findViewById(R.id.rl_price2);
                bindListener();
                tv_go = popupView.findViewById(R.id.tv_go);

                tv_go.setOnClickListener(this);
                // Placed after setOnClickListener, which makes the view clickable; confirm stays
                // disabled until a field's watcher enables it.
                setConfirmState(false);
                //键盘高度
                Rect r = new Rect();
                v.getRootView().getWindowVisibleDisplayFrame(r);
                // Measuring with unspecified specs gives the popup's natural height before it is
                // shown.
                popupView.measure(0, 0);
                int contentViewHeight = popupView.getMeasuredHeight();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // pointY is the screen y where the popup content ends. Example: header top 300,
                // height 100 and content 600 give pointY 1000; with a visible bottom of 1800 the
                // backdrop is 800 tall.
                int pointY = location[1] + v.getHeight() + contentViewHeight;
                int popupHeight = r.bottom - pointY;
                // The backdrop holds an empty Space and only dims the area from pointY down to the
                // visible bottom.
                final PopupWindow newPW = new PopupWindow(new Space(context), WindowManager.LayoutParams.MATCH_PARENT, popupHeight);
                newPW.setOutsideTouchable(true);
                newPW.setBackgroundDrawable(new ColorDrawable(0x90000000));
                newPW.showAtLocation(v, Gravity.NO_GRAVITY, 0, pointY);
                // On each layout change, for example the keyboard opening, the visible bottom is
                // read again into the same Rect. With the numbers above the header bottom is 400,
                // so once the bottom drops below 1200 the backdrop shrinks to bottom minus 1000;
                // otherwise it returns to 800.
                ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = () -> {
                    v.getRootView().getWindowVisibleDisplayFrame(r);
                    if (r.bottom - popupHeight < pointY - contentViewHeight) {
                        newPW.update(0, pointY, newPW.getWidth(), (r.bottom - pointY));
                    } else
                        newPW.update(0, pointY, newPW.getWidth(), popupHeight);
                };
                v.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                // Focusable, so the price fields can receive keyboard input.
                popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popup.setOutsideTouchable(true);
                // Any dismissal also closes the backdrop, restores the header look and unregisters
                // the layout listener.
                popup.setOnDismissListener(() -> dismissPW(newPW, v, onGlobalLayoutListener));

                PopupWindowCompat.showAsDropDown(popup, v, 0, 0, 0);

                // Refill: a dash price that equals a grid item's attach stays shown only in the
                // grid. Any other dash price is split into the two fields ("12-18" gives "12" and
                // "18"), and a price without a dash fills only the minimum. Each setText runs
                // PriceTextWatcher, which updates the error hint and confirm button.
                if (CommonUtils.isNotEmpty(price)) {
                    if (price.contains("-")) {
                        String[] split = price.split("-");
                        boolean isLevelMatched = false;
                        for (TwoInfo t : priceList) {
                            if (price.equals(t.getAttach())) {
                                isLevelMatched = true;
                                break;
                            }
                        }
                        if (!isLevelMatched) {
                            ev_price1.setText(split[0]);
                            ev_price2.setText(split[1]);
                        }
                    } else {
                        ev_price1.setText(price);
                        ev_price2.setText("");
                    }

                }
                break;
            case R.id.tv_go:
                // Null when the maximum is below the minimum, so nothing is reported and the popup
                // stays open.
                String priceResult = assemblePrice();
                if (CommonUtils.isNotEmpty(priceResult) && mTv_mile_error.getVisibility() == View.GONE) {
                    listener.onPriceSelected(priceResult);
                    popup.dismiss();
                }
                break;
        }
    }

    private void dismissPW(PopupWindow newPW, View v, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        newPW.dismiss();
        popupWindowDismiss();
        v.getRootView().getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
    }

    private NoScrollGridView gv_new_energy_price;
    private EditText ev_price1, ev_price2;
    private TextView mTv_mile_error;
    private View tv_go;
    private RelativeLayout rl_price1, rl_price2;
    private void bindPriceOptions() {
        //gridView里的数据
        gv_new_energy_price.setAdapter(new AbstractListAdapter<TwoInfo>(context,
                priceList, R.layout.item_new_energy_level_pop) {
            @Override
            public void convert(CommonViewHolder holder, TwoInfo item) {
                TextView mTextView = holder.findView(R.id.tv_title);
                mTextView.setText(item.getMain());
                // A focused field turns off the grid highlight, so a typed range and a grid range
                // are not both marked; with price "" the first item is highlighted.
                if (item.getAttach().equals(price) && !isPriceFocuse) {
                    mTextView.setTextColor(Color.parseColor("#ff6600"));
                    mTextView.setBackgroundResource(R.drawable.price_radio_selected);
                } else {
                    mTextView.setTextColor(Color.parseColor("#666666"));
                    mTextView.setBackgroundResource(R.drawable.price_radiob_default);
                }
            }
        });
        //gridview点击事件
        gv_new_energy_price.setOnItemClickListener((parent, view, position, id) -> {
            TwoInfo priceBean = priceList.get(position);
            String beanAttach = priceBean.getAttach();
            // The listener gets the attach string, for example "0-10" or "50"; the dismiss that
            // follows runs dismissPW.
            listener.onPriceSelected(beanAttach);
            price = beanAttach;
            popup.dismiss();
        });
    }

    /**
     * Affects the highlight and refill on the next open; an open popup is not refreshed.
     */
    public void setPrice(String mPrice) {
        this.price = mPrice;
    }

    /**
     * popupWindow 消失后恢复文字颜色和箭头
     */
    private void popupWindowDismiss() {
        priceText.setTextColor(0xFF666666);
        arrowImg.setImageResource(R.drawable.down_arrow_d);
    }

    /**
     * 组装价格
     */
    private String assemblePrice() {
        // An empty minimum becomes "0" and an empty maximum "不限"; both are compared through
        // CommonUtils.toFloatOrMax.
        String ev1 = formatPriceSetZero(ev_price1);
        String ev2 = formatPrice((TextView) ev_price2);
        float ev1Float = CommonUtils.toFloatOrMax(ev1);
        float ev2Float = CommonUtils.toFloatOrMax(ev2);
        if (ev2Float < ev1Float) {
            return null;
        } else {
            // Examples: "12" and "18" give "12-18"; "12" with an empty maximum gives "12-不限",
            // which holds "不限", so only "12" is kept; two empty fields give "0".
            String result = ev1 + "-" + ev2;
            // 上限不限时只保留下限
            if (!result.contains("不限")) {
                ev1 = result;
            }
            price = ev1;

        }
        return price;
    }

    private String formatPrice(TextView textView) {
        String formatPrice = "";
        if (null != textView.getText() && textView.getText().length() != 0) {
            // stripTrailingZeros drops zeros and toPlainString avoids exponent form: "15.50" gives
            // "15.5", and "20.0" gives "20" rather than "2E+1".
            BigDecimal bigDecimal = BigDecimal.valueOf(Double.parseDouble(textView.getText().toString()));
            String finalResult = bigDecimal.stripTrailingZeros().toPlainString();
            formatPrice = finalResult;
        } else {
            formatPrice = "不限";
        }
        return formatPrice;
    }

    private String formatPriceSetZero(TextView textView) {
        String formatPrice;
        if (null != textView.getText() && textView.getText().length() != 0) {
            String temp = textView.getText().toString();
            // A lone point counts as zero, like an empty field.
            if (temp.equals(".")) {
                formatPrice = "0";
            } else {
                BigDecimal bigDecimal = BigDecimal.valueOf(Double.parseDouble(textView.getText().toString()));
                String finalResult = bigDecimal.stripTrailingZeros().toPlainString();
                formatPrice = finalResult.endsWith(".0") ? finalResult.substring(0, finalResult.length() - 2)
                        : finalResult;
            }
        } else {
            formatPrice = "0";
        }
        return formatPrice;
    }

    /**
     * Grid options in display order: main is the label, attach is the reported price in the 万
     * units the labels show. The first item's empty attach means no limit, and a single number
     * means a lower bound only.
     */
    private ArrayList<TwoInfo> priceList = new ArrayList<TwoInfo>() {
        {
            add(new TwoInfo("不限", ""));
            add(new TwoInfo("10万以下", "0-10"));
            add(new TwoInfo("10-15万", "10-15"));
            add(new TwoInfo("15-20万", "15-20"));
            add(new TwoInfo("20-25万", "20-25"));
            add(new TwoInfo("25-30万", "25-30"));
            add(new TwoInfo("30-40万", "30-40"));
            add(new TwoInfo("40-50万", "40-50"));
            add(new TwoInfo("50万以上", "50"));
        }
    };

    /**
     * 绑定set和focus事件
     */
    private void bindListener() {
        //设置edittext不是默认焦点
        clearFocusIfNeeded(ev_price1);
        clearFocusIfNeeded(ev_price2);
        ev_price1.setOnEditorActionListener(new EditorActionHandler());
        ev_price2.setOnEditorActionListener(new EditorActionHandler());
        ev_price1.setOnFocusChangeListener(new EditFocusListener());
        ev_price2.setOnFocusChangeListener(new EditFocusListener());
        // Each watcher keeps its own field, which it edits when input is rejected.
        ev_price1.addTextChangedListener(new PriceTextWatcher(ev_price1));
        ev_price2.addTextChangedListener(new PriceTextWatcher(ev_price2));
    }

    private void clearFocusIfNeeded(EditText editText) {
        if (editText.hasFocus()) {
            editText.clearFocus();
        }
    }

    /**
     * Set true once either field gains focus, and reset only when the header opens the popup
     * again.
     */
    private boolean isPriceFocuse = false;

    private class PriceTextWatcher implements TextWatcher {
        private EditText price;

        PriceTextWatcher(EditText price) {
            this.price = price;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (price.getId()) {
                case R.id.ev_price1:
                case R.id.ev_price2:
                    // An empty field clears the error and enables confirm; with both fields empty,
                    // confirm reports "0".
                    if (CommonUtils.isBlank(s.toString())) {
                        mTv_mile_error.setVisibility(View.GONE);
                        rl_price1.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
                        rl_price2.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
                        setConfirmState(true);
                    } else {
                        // A leading point becomes "0."; that setText runs this method again with
                        // text that passes the regex.
                        if (s.charAt(0) == '.') {
                            price.setText("0.");
                            return;
                        }
                        // Accepts "0", "0." with up to two decimals, or one to four digits without
                        // a leading zero plus up to two decimals. Examples: "12345" becomes
                        // "1234", "01" becomes "0", "3.141" becomes "3.14".
                        if (!Pattern.compile("^(?:0\\.\\d{0,2}|0|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$").matcher(s.toString()).matches()) {//如果不匹配的话，删除最后一个
                            // The Editable is shortened in place and set back, which re-enters
                            // this method; one character goes per pass.
                            price.setText(s.delete(s.length() - 1, s.length()));
                        } else {
                            price.setSelection(s.length());
                            checkRanges();
                        }

                    }

                    break;
            }
        }
    }

    private class EditorActionHandler implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView view, int actionId,
                                      KeyEvent event) {
            // The done action on the minimum moves focus to the maximum, and on the maximum it
            // just clears focus. Returning true marks the action as handled.
            switch (view.getId()) {
                case R.id.ev_price1:
                    ev_price1.clearFocus();
                    ev_price2.requestFocus();
                    break;
                case R.id.ev_price2:
                    ev_price2.clearFocus();
                    break;
            }
            return true;
        }
    }

    /**
     * 校验价格范围，更新错误提示和确认按钮状态
     */
    private void checkRanges() {
        // Uses the same formatting as assemblePrice, so the error hint matches what confirm would
        // do. Example: minimum "20" and maximum "15" show the error and disable confirm; an empty
        // maximum becomes "不限".
        String mileMin = formatPriceSetZero(ev_price1);
        String mileMax = formatPrice((TextView) ev_price2);
        float min = CommonUtils.toFloatOrMax(mileMin);

        float max = CommonUtils.toFloatOrMax(mileMax);

        if (max < min) {
            mTv_mile_error.setVisibility(View.VISIBLE);
            rl_price1.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error);
            rl_price2.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error);
            setConfirmState(false);
        } else {
            mTv_mile_error.setVisibility(View.GONE);
            rl_price1.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
            rl_price2.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
            setConfirmState(true);
        }

    }

    //确认按钮背景和可点击状态
    private void setConfirmState(boolean flag) {
        if (flag) {
            tv_go.setBackgroundResource(R.drawable.button_17dp_ff9702);
            tv_go.setClickable(true);
        } else {
            tv_go.setBackgroundResource(R.drawable.button_17dp_cccccc);
            tv_go.setClickable(false);

        }
    }

    private class EditFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && (R.id.ev_price1 == v.getId() || R.id.ev_price2 == v.getId())) {
                // Rebinds the grid so the highlighted range goes gray once the user starts a
                // custom price.
                isPriceFocuse = true;
                ((BaseAdapter) gv_new_energy_price.getAdapter()).notifyDataSetChanged();
            }

        }
    }
}
