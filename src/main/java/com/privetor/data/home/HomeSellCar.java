/*
 * Model for the sell-car block holding only buttons. The first one handles clicks, and hasData
 * needs at least one before asking HomeBaseModel.
 */
package com.privetor.data.home;

import android.view.View;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * @Description: 卖车
 */

public class HomeSellCar extends HomeBaseModel {
    private List<HomeButton> buttons;

    public void onClick(View v) {
        HomeButton sellCarBt = getSellCarBt();
        if (sellCarBt != null) sellCarBt.onClick(v);
    }

    @Nullable public HomeButton getSellCarBt() {
        // Null for a null or empty list, which makes onClick a no-op.
        if (buttons == null || buttons.size() == 0) return null;
        return buttons.get(0);
    }

    public List<HomeButton> getButtons() {
        return buttons;
    }

    public void setButtons(List<HomeButton> buttons) {
        this.buttons = buttons;
    }

    @Override public boolean hasData() {
        boolean hasButton = buttons != null && buttons.size() > 0;
        if (!hasButton) return false;
        return super.hasData();
    }
}
