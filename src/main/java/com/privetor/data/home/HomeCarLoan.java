/*
 * Home-page model for the car-loan block: a loan text, a maximum amount kept as a string, and
 * buttons of which only the first is used. onClick forwards to that first button and does nothing
 * when there is none. hasData also checks the amount before deferring to HomeBaseModel.
 */
package com.privetor.data.home;

import com.privetor.util.CommonUtils;

import android.view.View;

import androidx.annotation.Nullable;


import java.util.List;

public class HomeCarLoan extends HomeBaseModel {
    private String loan_text;
    private String max_loan_amount;
    private List<HomeButton> buttons;

    public String getLoan_text() {
        return loan_text;
    }

    public void setLoan_text(String loan_text) {
        this.loan_text = loan_text;
    }

    public String getMax_loan_amount() {
        return max_loan_amount;
    }

    public void setMax_loan_amount(String max_loan_amount) {
        this.max_loan_amount = max_loan_amount;
    }

    public List<HomeButton> getButtons() {
        return buttons;
    }

    public void setButtons(List<HomeButton> buttons) {
        this.buttons = buttons;
    }

    public void onClick(View v) {
        HomeButton loanBt = getLoanBt();
        if (loanBt != null) loanBt.onClick(v);
    }

    @Nullable public HomeButton getLoanBt() {
        // Returns the first button, or null for a null or empty list; onClick relies on that null
        // to do nothing.
        if (buttons == null || buttons.size() == 0) return null;
        return buttons.get(0);
    }

    @Override public boolean hasData() {
        // Needs a non-empty max_loan_amount and at least one button before asking super; loan_text
        // is not checked.
        if (!CommonUtils.isNotEmpty(max_loan_amount)) return false;
        boolean hasButton = buttons != null && buttons.size() > 0;
        if (!hasButton) return false;
        return super.hasData();
    }
}
