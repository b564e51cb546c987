/*
 * Holds the booking-car layout's views as final fields, filled once by the constructor, and leaves
 * binding of the OnlineInfo variable to a concrete subclass. Callers reach views through these
 * fields instead of looking them up by id, and every field is declared non-null.
 */
package com.privetor.activity.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.privetor.data.OnlineInfo;

/**
 * Binding of activity_booking_car: the views it holds, in the order ActivityBookingCarBindingImpl passes
 * them, and the onlineInfo variable whose help_buy_tip fills tvHelpBuyTip.
 */
public abstract class ActivityBookingCarBinding extends ViewDataBinding {
    /**
     * Two text views, for car and city.
     */
    @NonNull
    public final TextView advCar;
    @NonNull
    public final TextView advCity;
    /**
     * Header image at the top of the booking page.
     */
    @NonNull
    public final ImageView bookCarHeader;
    /**
     * The ten text views from carColor to carYear each have a row of matching name among the lin
     * fields below.
     */
    @NonNull
    public final TextView carColor;
    @NonNull
    public final TextView carEngine;
    @NonNull
    public final TextView carLevel;
    @NonNull
    public final TextView carMade;
    @NonNull
    public final TextView carMile;
    @NonNull
    public final TextView carOut;
    @NonNull
    public final TextView carPrice;
    @NonNull
    public final TextView carSpeed;
    @NonNull
    public final TextView carStandard;
    @NonNull
    public final TextView carYear;
    /**
     * Image next to a link; the name is kept as written.
     */
    @NonNull
    public final ImageView goArraw;
    /**
     * Three images, img1 to img3.
     */
    @NonNull
    public final ImageView img1;
    @NonNull
    public final ImageView img2;
    @NonNull
    public final ImageView img3;
    /**
     * The four icons ivFree, ivMoney, ivSub and ivSucc pair by name with llFree, llMoney, llSub
     * and llSucc.
     */
    @NonNull
    public final ImageView ivFree;
    @NonNull
    public final ImageView ivMoney;
    @NonNull
    public final ImageView ivSub;
    @NonNull
    public final ImageView ivSucc;
    /**
     * Row of the car itself; the ten rows after it hold the matching car text views.
     */
    @NonNull
    public final LinearLayout linCar;
    @NonNull
    public final LinearLayout linCarColor;
    @NonNull
    public final LinearLayout linCarEngine;
    @NonNull
    public final LinearLayout linCarLevel;
    @NonNull
    public final LinearLayout linCarMade;
    @NonNull
    public final LinearLayout linCarMile;
    @NonNull
    public final LinearLayout linCarOut;
    @NonNull
    public final LinearLayout linCarPrice;
    @NonNull
    public final LinearLayout linCarSpeed;
    @NonNull
    public final LinearLayout linCarStandard;
    @NonNull
    public final LinearLayout linCarYear;
    @NonNull
    public final LinearLayout linCity;
    @NonNull
    public final LinearLayout llFree;
    @NonNull
    public final LinearLayout llMoney;
    /**
     * Declared as a LinearLayout despite its prefix, so only LinearLayout methods apply without a
     * cast.
     */
    @NonNull
    public final LinearLayout tvCity;
    @NonNull
    public final LinearLayout llSub;
    @NonNull
    public final LinearLayout llSucc;
    /**
     * Also a LinearLayout, not a text view.
     */
    @NonNull
    public final LinearLayout earnestMoneyText;
    /**
     * Scroll container of the page content.
     */
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final TextView showMore;
    @NonNull
    public final LinearLayout timePage;
    @NonNull
    public final TextView button;
    @NonNull
    public final TextView tv3;
    @NonNull
    public final TextView tvHelpBuyTip;

    /**
     * Holds the current OnlineInfo for subclasses; it starts null, and nothing in this class sets
     * it.
     */
    protected OnlineInfo mOnlineInfo;

    /**
     * Takes the 45 views in the same order as the fields, after the arguments that ViewDataBinding
     * needs.
     */
    protected ActivityBookingCarBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            TextView advCar,
            TextView advCity,
            ImageView bookCarHeader,
            TextView carColor,
            TextView carEngine,
            TextView carLevel,
            TextView carMade,
            TextView carMile,
            TextView carOut,
            TextView carPrice,
            TextView carSpeed,
            TextView carStandard,
            TextView carYear,
            ImageView goArraw,
            ImageView img1,
            ImageView img2,
            ImageView img3,
            ImageView ivFree,
            ImageView ivMoney,
            ImageView ivSub,
            ImageView ivSucc,
            LinearLayout linCar,
            LinearLayout linCarColor,
            LinearLayout linCarEngine,
            LinearLayout linCarLevel,
            LinearLayout linCarMade,
            LinearLayout linCarMile,
            LinearLayout linCarOut,
            LinearLayout linCarPrice,
            LinearLayout linCarSpeed,
            LinearLayout linCarStandard,
            LinearLayout linCarYear,
            LinearLayout linCity,
            LinearLayout llFree,
            LinearLayout llMoney,
            LinearLayout tvCity,
            LinearLayout llSub,
            LinearLayout llSucc,
            LinearLayout earnestMoneyText,
            ScrollView scrollView,
            TextView showMore,
            LinearLayout timePage,
            TextView button,
            TextView tv3,
            TextView tvHelpBuyTip) {
        // bindingComponent, root and localFieldCount go to ViewDataBinding, which uses
        // localFieldCount as the number of observable fields it tracks.
        super(bindingComponent, root, localFieldCount);
        // Many parameters share a type, so two swapped arguments would still compile and quietly
        // bind the wrong views.
        this.advCar = advCar;
        this.advCity = advCity;
        this.bookCarHeader = bookCarHeader;
        this.carColor = carColor;
        this.carEngine = carEngine;
        this.carLevel = carLevel;
        this.carMade = carMade;
        this.carMile = carMile;
        this.carOut = carOut;
        this.carPrice = carPrice;
        this.carSpeed = carSpeed;
        this.carStandard = carStandard;
        this.carYear = carYear;
        this.goArraw = goArraw;
        this.img1 = img1;
        this.img2 = img2;
        this.img3 = img3;
        this.ivFree = ivFree;
        this.ivMoney = ivMoney;
        this.ivSub = ivSub;
        this.ivSucc = ivSucc;
        this.linCar = linCar;
        this.linCarColor = linCarColor;
        this.linCarEngine = linCarEngine;
        this.linCarLevel = linCarLevel;
        this.linCarMade = linCarMade;
        this.linCarMile = linCarMile;
        this.linCarOut = linCarOut;
        this.linCarPrice = linCarPrice;
        this.linCarSpeed = linCarSpeed;
        this.linCarStandard = linCarStandard;
        this.linCarYear = linCarYear;
        this.linCity = linCity;
        this.llFree = llFree;
        this.llMoney = llMoney;
        this.tvCity = tvCity;
        this.llSub = llSub;
        this.llSucc = llSucc;
        this.earnestMoneyText = earnestMoneyText;
        this.scrollView = scrollView;
        this.showMore = showMore;
        this.timePage = timePage;
        this.button = button;
        this.tv3 = tv3;
        this.tvHelpBuyTip = tvHelpBuyTip;
    }

    /**
     * Accepts null, as the annotation states; what is done with the value is up to the subclass.
     */
    public abstract void setOnlineInfo(@Nullable OnlineInfo onlineInfo);
}
