/*
 * Opens a price-range drop-down from one of several anchor views and reports the choice to a
 * FilterCallback as a string: "0", "30", a preset such as "5-10", or a custom "min-max" or bare
 * "min". Anchor clicks build the popup, a dim overlay below it and all listeners, then restore the
 * last choice from selectedPrice. Preset radios report and dismiss, the outer layout only
 * dismisses, and Go reports a custom range. PriceTextWatcher keeps the custom fields to a decimal
 * format and drives the error label and Go button, while buildPriceRange produces the string the
 * next opening parses back.
 */
package com.privetor.component;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.privetor.activity.R;
import com.privetor.util.CommonUtils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Drop-down popup for filtering listings by price range.
 * <p>
 * Shows preset radio options for quick selection, or a custom
 * min/max text input with inline validation. Displays an error when the
 * entered max is less than min, and disables the Go button accordingly.
 */
public class PriceFilterPopup implements View.OnClickListener {
    private Context context;
    private PopupWindow popupWindow;
    private TextView priceLabel;
    private ImageView arrowIcon;
    // Preset price range radio buttons
    private RadioButton priceRadio1;
    private RadioButton priceRadio2;
    private RadioButton priceRadio3;
    private RadioButton priceRadio4;
    private RadioButton priceRadio5;
    private RadioButton priceRadio6;
    private RadioButton priceRadio7;
    private RadioButton priceRadio8;
    private RadioButton priceRadio9;
    // Custom min/max input
    private EditText minPriceEdit;
    private EditText maxPriceEdit;
    private TextView errorText;
    private RelativeLayout minPriceRow;
    private RelativeLayout maxPriceRow;
    private View goButton;
    private FilterCallback callback;
    /**
     * Last chosen range, written by the constructor, setSelectedPrice, the radio clicks and
     * buildPriceRange, and read on each opening to pre-check a radio or refill the custom fields.
     */
    private String selectedPrice;

    /**
     * Only stores its arguments; the view fields stay null until an anchor click builds the popup.
     */
    public PriceFilterPopup(Context context, String price, FilterCallback callback) {
        this.context = context;
        this.selectedPrice = price;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // This one listener is set on the anchors and on the popup's own controls, so the case
        // chosen depends on which view was clicked.
        switch (v.getId()) {
            case R.id.lin_price:
            case R.id.price:
            case R.id.btn_filter:
            case R.id.ll_price_layout:
                callback.onOpened();
                // Each anchor must contain tv_price and iv_price children; resetPriceLabel later
                // restores these same two views on dismissal.
                priceLabel = (TextView) v.findViewById(R.id.tv_price);
                arrowIcon = (ImageView) v.findViewById(R.id.iv_price);
                priceLabel.setTextColor(0xFFFF6600);
                arrowIcon.setImageResource(R.drawable.up_arrow);
                // A new content view is inflated on every opening, so every view field set below
                // refers only to the current popup.
                View contentView = LayoutInflater.from(context).inflate(R.layout.popup_price, null);
                // Assign click listeners for all interactive elements
                ((LinearLayout) contentView.findViewById(R.id.ll_parent)).setOnClickListener(this);
                View priceGroup = contentView.findViewById(R.id.rg_price);
                priceGroup.setOnClickListener(this);
                this.priceRadio1 = (RadioButton) priceGroup.findViewById(R.id.rb_price1);
                priceRadio1.setOnClickListener(this);
                priceRadio2 = (RadioButton) priceGroup.findViewById(R.id.rb_price2);
                priceRadio2.setOnClickListener(this);
                priceRadio3 = (RadioButton) priceGroup.findViewById(R.id.rb_price3);
                priceRadio3.setOnClickListener(this);
                priceRadio4 = (RadioButton) priceGroup.findViewById(R.id.rb_price4);
                priceRadio4.setOnClickListener(this);
                priceRadio5 = (RadioButton) priceGroup.findViewById(R.id.rb_price5);
                priceRadio5.setOnClickListener(this);
                priceRadio6 = (RadioButton) priceGroup.findViewById(R.id.rb_price6);
                priceRadio6.setOnClickListener(this);
                priceRadio7 = (RadioButton) priceGroup.findViewById(R.id.rb_price7);
                priceRadio7.setOnClickListener(this);
                priceRadio8 = (RadioButton) priceGroup.findViewById(R.id.rb_price8);
                priceRadio8.setOnClickListener(this);
                priceRadio9 = (RadioButton) priceGroup.findViewById(R.id.rb_price9);
                priceRadio9.setOnClickListener(this);
                minPriceEdit = (EditText) priceGroup.findViewById(R.id.ev_price1);
                maxPriceEdit = (EditText) priceGroup.findViewById(R.id.ev_price2);
                errorText = (TextView) priceGroup.findViewById(R.id.tv_mile_error);
                minPriceRow = (RelativeLayout) priceGroup.findViewById(R.id.rl_price1);
                maxPriceRow = (RelativeLayout) priceGroup.findViewById(R.id.rl_price2);
                // The watchers call setGoButtonEnabled, which needs goButton; it is assigned just
                // below, before any text is set at the end of this case.
                initEditListeners();
                goButton = priceGroup.findViewById(R.id.tv_go);
                goButton.setOnClickListener(this);
                // Must follow setOnClickListener, which makes the view clickable again; Go starts
                // unclickable until a custom field's text changes.
                setGoButtonEnabled(false);
                final Rect visibleFrame = new Rect();
                // The visible display frame excludes areas covered by system bars or the soft
                // keyboard, so its bottom is the lower edge the overlay may reach.
                v.getRootView().getWindowVisibleDisplayFrame(visibleFrame);
                // Measured before showing so that contentHeight can stand for the height of the
                // WRAP_CONTENT popup when the overlay is placed.
                contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                final int contentHeight = contentView.getMeasuredHeight();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                final int anchorTop = location[1];
                // With a frame bottom of 1800, an anchor bottom of 300 and content 600 tall,
                // availableSpace below is 1800 - (300 + 600) = 900; it turns negative if the
                // content would pass the frame bottom.
                final int anchorBottom = anchorTop + v.getHeight();
                // Space left below the popup content
                final int availableSpace = visibleFrame.bottom - (anchorBottom + contentHeight);
                // Background overlay used to dim the rest of the screen
                final PopupWindow backgroundPopup = new PopupWindow(
                    new Space(context), ViewGroup.LayoutParams.MATCH_PARENT, availableSpace);
                backgroundPopup.setOutsideTouchable(true);
                backgroundPopup.setBackgroundDrawable(new ColorDrawable(0x90000000));
                // The y position equals anchorBottom + contentHeight, so the dimmed area starts
                // where the drop-down content ends and runs to the bottom of the visible frame.
                backgroundPopup.showAtLocation(v, Gravity.NO_GRAVITY, 0, anchorTop + v.getHeight() + contentHeight);
                // Resize the background overlay when the visible display frame changes
                ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Re-reads into the Rect captured at open, while anchorBottom,
                        // contentHeight and availableSpace stay fixed at their opening values.
                        v.getRootView().getWindowVisibleDisplayFrame(visibleFrame);
                        // The overlay shrinks whenever the frame bottom moves above its original
                        // position. With the 1800/300/600 numbers, a frame bottom of 1100 gives a
                        // height of 200, and a frame bottom of 1300 gives a height of 400.
                        if (visibleFrame.bottom - availableSpace < anchorBottom + contentHeight) {
                            backgroundPopup.update(0, anchorBottom + contentHeight,
                                backgroundPopup.getWidth(), visibleFrame.bottom - (anchorBottom + contentHeight));
                        } else {
                            // When the frame bottom is back at or below its opening position, the
                            // overlay returns to the height measured at open time and never grows
                            // beyond it.
                            backgroundPopup.update(0, anchorBottom + contentHeight,
                                backgroundPopup.getWidth(), availableSpace);
                        }
                    }
                };
                // onDismiss removes this same listener instance, so each opening's listener is
                // dropped when its popup closes.
                v.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                // Create main popup
                popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // The true flag passed when creating the popup makes it focusable, so the
                // EditTexts inside can take keyboard input.
                popupWindow.setOutsideTouchable(true);
                final View anchorView = v;
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Closing the drop-down also closes its overlay and resets the anchor
                        // label, whichever way the dismissal happened.
                        backgroundPopup.dismiss();
                        resetPriceLabel();
                        anchorView.getRootView().getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
                    }
                });
                // Shown under the anchor with no offset or gravity, matching the y position used
                // for the overlay above.
                PopupWindowCompat.showAsDropDown(popupWindow, v, 0, 0, 0);
                // With no stored price, or one CommonUtils.isNotEmpty rejects, rb_price1, which
                // reports "0", is checked. setChecked does not fire click listeners, so restoring
                // a choice reports nothing to the callback.
                if (!CommonUtils.isNotEmpty(selectedPrice)) {
                    priceRadio1.setChecked(true);
                } else {
                    if (selectedPrice.contains("-")) {
                        String[] minMax = selectedPrice.split("-");
                        // Strings from the preset radios map back to their buttons; any other
                        // dashed range is treated as custom.
                        switch (selectedPrice) {
                            case "0-3":
                                priceRadio2.setChecked(true);
                                break;
                            case "3-5":
                                priceRadio3.setChecked(true);
                                break;
                            case "5-10":
                                priceRadio4.setChecked(true);
                                break;
                            case "10-15":
                                priceRadio5.setChecked(true);
                                break;
                            case "15-20":
                                priceRadio6.setChecked(true);
                                break;
                            case "20-25":
                                priceRadio7.setChecked(true);
                                break;
                            case "25-30":
                                priceRadio8.setChecked(true);
                                break;
                            default:
                                // A custom range such as "7.5-12" refills min with "7.5" and max
                                // with "12". These setText calls pass through the
                                // PriceTextWatchers attached earlier, so the error label and Go
                                // button reflect the restored values.
                                minPriceEdit.setText(minMax[0]);
                                maxPriceEdit.setText(minMax[1]);
                                break;
                        }
                    } else {
                        // A value without a dash is "30", "0" or a min-only custom range:
                        // buildPriceRange gives "8" for min 8 with max blank, which refills min
                        // with "8" and leaves max empty.
                        if ("30".equals(selectedPrice)) {
                            priceRadio9.setChecked(true);
                        } else {
                            if ("0".equals(selectedPrice)) {
                                priceRadio1.setChecked(true);
                            } else {
                                minPriceEdit.setText(selectedPrice);
                                maxPriceEdit.setText("");
                            }
                        }
                    }
                }
                break;
            case R.id.ll_parent://最外层
                popupWindow.dismiss();
                break;
            case R.id.rb_price1://不限
                // Each preset reports its string first, stores it for the next opening, then
                // dismisses.
                callback.onPriceSelected("0");
                selectedPrice = "0";
                popupWindow.dismiss();
                break;
            case R.id.rb_price2://0-3万
                callback.onPriceSelected("0-3");
                selectedPrice = "0-3";
                popupWindow.dismiss();
                break;
            case R.id.rb_price3://3-5万
                callback.onPriceSelected("3-5");
                selectedPrice = "3-5";
                popupWindow.dismiss();
                break;
            case R.id.rb_price4://5-10万
                callback.onPriceSelected("5-10");
                selectedPrice = "5-10";
                popupWindow.dismiss();
                break;
            case R.id.rb_price5://10-15万
                callback.onPriceSelected("10-15");
                selectedPrice = "10-15";
                popupWindow.dismiss();
                break;
            case R.id.rb_price6://15-20万
                callback.onPriceSelected("15-20");
                selectedPrice = "15-20";
                popupWindow.dismiss();
                break;
            case R.id.rb_price7://20-25万
                callback.onPriceSelected("20-25");
                selectedPrice = "20-25";
                popupWindow.dismiss();
                break;
            case R.id.rb_price8://25-30万
                callback.onPriceSelected("25-30");
                selectedPrice = "25-30";
                popupWindow.dismiss();
                break;
            case R.id.rb_price9://30万以上
                callback.onPriceSelected("30");
                selectedPrice = "30";
                popupWindow.dismiss();
                break;
            case R.id.tv_go://自定义完成
                String priceRange = buildPriceRange();
                // Reports and dismisses only when buildPriceRange gave a range and the error label
                // is hidden; otherwise the popup stays open.
                if (CommonUtils.isNotEmpty(priceRange) && errorText.getVisibility() == View.GONE) {
                    callback.onPriceSelected(priceRange);
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Changes only what the next opening pre-selects; a popup already on screen is not updated.
     */
    public void setSelectedPrice(String price) {
        this.selectedPrice = price;
    }

    /**
     * Reset the label/icon to the inactive state.
     */
    private void resetPriceLabel() {
        // Grey text and a down arrow mark the inactive state that the orange text and up arrow
        // from opening replaced.
        priceLabel.setTextColor(0xFF666666);
        arrowIcon.setImageResource(R.drawable.down_arrow_d);
    }

    /**
     * Build the custom price range string from the min/max text fields.
     */
    private String buildPriceRange() {
        // Blank min counts as "0" and blank max as "不限". For min 5 and max blank the joined "5-不限"
        // is cut to "5"; min blank with max "8" gives "0-8"; min "3.50" with max "8" gives
        // "3.5-8".
        String min = readPriceOrZero((TextView) minPriceEdit);
        String max = readPriceOrUnlimited((TextView) maxPriceEdit);
        float minVal = CommonUtils.toFloatOrMax(min);
        float maxVal = CommonUtils.toFloatOrMax(max);
        // A max below min yields null and leaves selectedPrice unchanged.
        if (maxVal < minVal) {
            return null;
        }
        String range = min + "-" + max;
        if (range.contains("不限")) {
            range = min;
        }
        // Stored so the next opening refills the custom fields from it.
        selectedPrice = range;
        return range;
    }

    /**
     * Read text from a TextView and return "不限" if blank, stripping trailing zeros from decimals.
     */
    private String readPriceOrUnlimited(TextView tv) {
        if (tv.getText() == null || tv.getText().length() == 0) {
            return "不限";
        }
        // toPlainString keeps the result in plain digits: 20 parses to 20.0, which
        // stripTrailingZeros turns into 2E+1, printed as "20"; "10.50" becomes "10.5".
        return BigDecimal.valueOf(Double.parseDouble(tv.getText().toString())).stripTrailingZeros().toPlainString();
    }

    /**
     * Read text from a TextView and return "0" if blank, stripping trailing zeros from decimals.
     */
    private String readPriceOrZero(TextView tv) {
        if (tv.getText() == null || tv.getText().length() == 0) {
            return "0";
        }
        String text = tv.getText().toString();
        // A lone "." is mapped to "0" because Double.parseDouble throws NumberFormatException on
        // it.
        if (text.equals(".")) {
            return "0";
        }
        String stripped = BigDecimal.valueOf(Double.parseDouble(text)).stripTrailingZeros().toPlainString();
        if (stripped.endsWith(".0")) {
            stripped = stripped.substring(0, stripped.length() - 2);
        }
        return stripped;
    }

    /**
     * Register edit action listeners for keyboard navigation and validation.
     */
    private void initEditListeners() {
        // Focus is cleared before the focus listeners are attached, so this cannot set off
        // FocusCheckListener.
        clearEditFocus(minPriceEdit);
        clearEditFocus(maxPriceEdit);
        minPriceEdit.setOnEditorActionListener(new PriceEditorActionListener());
        maxPriceEdit.setOnEditorActionListener(new PriceEditorActionListener());
        minPriceEdit.setOnFocusChangeListener(new FocusCheckListener());
        maxPriceEdit.setOnFocusChangeListener(new FocusCheckListener());
        // Each field gets its own watcher because afterTextChanged rewrites the field it was built
        // with.
        minPriceEdit.addTextChangedListener(new PriceTextWatcher(minPriceEdit));
        maxPriceEdit.addTextChangedListener(new PriceTextWatcher(maxPriceEdit));
    }

    /**
     * If the given EditText currently has focus, clear it.
     */
    private void clearEditFocus(EditText editText) {
        if (editText.hasFocus()) {
            editText.clearFocus();
        }
    }

    /**
     * If the text is not blank, clear the EditText.
     */
    private void clearIfInvalid(EditText editText) {
        if (!CommonUtils.isBlank(editText.getText().toString())) {
            editText.setText("");
        }
    }

    /**
     * Enable or disable the Go button.
     */
    private void setGoButtonEnabled(boolean enabled) {
        // Only the background and clickability change; the view stays enabled, and tv_go's handler
        // still checks the range and error label itself.
        if (enabled) {
            goButton.setBackgroundResource(R.drawable.button_17dp_ff9702);
            goButton.setClickable(true);
        } else {
            goButton.setBackgroundResource(R.drawable.button_17dp_cccccc);
            goButton.setClickable(false);
        }
    }

    /** Unchecks all preset price radio buttons when a custom price field gains focus. */
    private class FocusCheckListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus in either custom field clears every preset, so a preset is not shown
            // checked while a custom range is being typed.
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.ev_price1:
                    case R.id.ev_price2:
                        priceRadio1.setChecked(false);
                        priceRadio2.setChecked(false);
                        priceRadio3.setChecked(false);
                        priceRadio4.setChecked(false);
                        priceRadio5.setChecked(false);
                        priceRadio6.setChecked(false);
                        priceRadio7.setChecked(false);
                        priceRadio8.setChecked(false);
                        priceRadio9.setChecked(false);
                        break;
                }
            }
        }
    }

    /** Handles keyboard action events to navigate between price fields. */
    private class PriceEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (v.getId()) {
                case R.id.ev_price1:
                    minPriceEdit.clearFocus();
                    // The keyboard action on min moves focus to max; on max it only clears focus.
                    maxPriceEdit.requestFocus();
                    break;
                case R.id.ev_price2:
                    maxPriceEdit.clearFocus();
                    break;
            }
            // Returning true for any action consumes it, so the editor's default action does not
            // also run.
            return true;
        }
    }

    /** Watches text changes in price fields, validates decimal format and range, and updates error state. */
    private class PriceTextWatcher implements TextWatcher {
        private EditText editText;

        PriceTextWatcher(EditText editText) {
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
            switch (editText.getId()) {
                case R.id.ev_price1:
                case R.id.ev_price2:
                    // A blank field is accepted without comparing the two fields: blank min reads
                    // as "0" and blank max as "不限".
                    if (CommonUtils.isBlank(s.toString())) {
                        errorText.setVisibility(View.GONE);
                        minPriceRow.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
                        maxPriceRow.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
                        setGoButtonEnabled(true);
                    } else {
                        if (s.charAt(0) == '.') {
                            // A leading dot becomes "0."; this setText re-enters the watcher,
                            // which then runs the format and range checks on "0.".
                            editText.setText("0.");
                        } else {
                            // Allows 0, a 0 followed by a dot and up to two decimals, or 1 to 4
                            // integer digits without a leading zero, optionally with a dot and up
                            // to two decimals: "9999.99" and "12." match, while "10000", "05" and
                            // "1.234" do not.
                            String decimalPattern = "^(?:0\\.\\d{0,2}|0|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$";
                            Pattern pattern = Pattern.compile(decimalPattern);
                            Matcher matcher = pattern.matcher(s.toString());
                            if (!matcher.matches()) {
                                // Removing the last character re-enters this watcher, so an
                                // invalid string loses characters from the end until it matches or
                                // is blank; "1.234" becomes "1.23".
                                editText.setText(s.delete(s.length() - 1, s.length()));
                            } else {
                                // Puts the cursor at the end of the text, including after the
                                // rewrites above have replaced it.
                                editText.setSelection(s.length());
                                // Both fields are read in full, so editing either one rechecks the
                                // pair, with the same blank rules as buildPriceRange.
                                float minPrice = CommonUtils.toFloatOrMax(readPriceOrZero(minPriceEdit));
                                float maxPrice = CommonUtils.toFloatOrMax(readPriceOrUnlimited(maxPriceEdit));
                                // The error look and an unclickable Go go together; tv_go's
                                // handler also refuses while errorText is visible.
                                if (maxPrice < minPrice) {
                                    errorText.setVisibility(View.VISIBLE);
                                    minPriceRow.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error);
                                    maxPriceRow.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error);
                                    setGoButtonEnabled(false);
                                } else {
                                    errorText.setVisibility(View.GONE);
                                    minPriceRow.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
                                    maxPriceRow.setBackgroundResource(R.drawable.button_4dp_f5f5f5);
                                    setGoButtonEnabled(true);
                                }
                            }
                        }
                    }
            }
        }
    }
}
