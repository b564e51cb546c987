/*
 * Binds the booking-car layout's views to typed fields and keeps one text view showing an
 * OnlineInfo's help-buy tip. The static table gives each id'd view a slot in the array that
 * mapBindings fills, and the constructor hands those slots to the superclass. Setting OnlineInfo,
 * or invalidating, raises a bit in mDirtyFlags under the object lock and asks for a rebind.
 * executeBindings then takes and clears the flags in one locked step, and writes the tip text only
 * when either bit was set.
 */
package com.privetor.activity.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.privetor.activity.R;
import com.privetor.data.OnlineInfo;

public class ActivityBookingCarBindingImpl extends ActivityBookingCarBinding {

    /**
     * Always null: the layout has no included sub-layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each view resource id to its slot in the bindings array, here slots 2 through 45.
        // Slots 0 and 1 have no id entry; they are the root layout and the tip text view, whose
        // tags the constructor clears after lookup.
        sViewsWithIds = new SparseIntArray();

        sViewsWithIds.put(R.id.scrollView, 2);
        sViewsWithIds.put(R.id.bookCarHeader, 3);
        sViewsWithIds.put(R.id.lin_car, 4);
        sViewsWithIds.put(R.id.adv_car, 5);
        sViewsWithIds.put(R.id.lin_car_price, 6);
        sViewsWithIds.put(R.id.car_price, 7);
        sViewsWithIds.put(R.id.lin_city, 8);
        sViewsWithIds.put(R.id.adv_city, 9);
        sViewsWithIds.put(R.id.tv_city, 10);
        sViewsWithIds.put(R.id.lin_car_year, 11);
        sViewsWithIds.put(R.id.car_year, 12);
        sViewsWithIds.put(R.id.lin_car_level, 13);
        sViewsWithIds.put(R.id.car_level, 14);
        sViewsWithIds.put(R.id.lin_car_mile, 15);
        sViewsWithIds.put(R.id.car_mile, 16);
        sViewsWithIds.put(R.id.lin_car_color, 17);
        sViewsWithIds.put(R.id.car_color, 18);
        sViewsWithIds.put(R.id.lin_car_out, 19);
        sViewsWithIds.put(R.id.car_out, 20);
        sViewsWithIds.put(R.id.lin_car_speed, 21);
        sViewsWithIds.put(R.id.car_speed, 22);
        sViewsWithIds.put(R.id.lin_car_engine, 23);
        sViewsWithIds.put(R.id.car_engine, 24);
        sViewsWithIds.put(R.id.lin_car_standard, 25);
        sViewsWithIds.put(R.id.car_standard, 26);
        sViewsWithIds.put(R.id.lin_car_made, 27);
        sViewsWithIds.put(R.id.car_made, 28);
        sViewsWithIds.put(R.id.time_page, 29);
        sViewsWithIds.put(R.id.show_more, 30);
        sViewsWithIds.put(R.id.go_arraw, 31);
        sViewsWithIds.put(R.id.button, 32);
        sViewsWithIds.put(R.id.ll_sub, 33);
        sViewsWithIds.put(R.id.iv_sub, 34);
        sViewsWithIds.put(R.id.img_1, 35);
        sViewsWithIds.put(R.id.ll_free, 36);
        sViewsWithIds.put(R.id.iv_free, 37);
        sViewsWithIds.put(R.id.img_2, 38);
        sViewsWithIds.put(R.id.ll_succ, 39);
        sViewsWithIds.put(R.id.iv_succ, 40);
        sViewsWithIds.put(R.id.tv_3, 41);
        sViewsWithIds.put(R.id.img_3, 42);
        sViewsWithIds.put(R.id.ll_money, 43);
        sViewsWithIds.put(R.id.iv_money, 44);
        sViewsWithIds.put(R.id.earnest_money_text, 45);
    }
    /**
     * Root RelativeLayout from slot 0; it gets no typed field in the superclass, so it is kept
     * here.
     */
    @NonNull
    private final RelativeLayout mboundView0;

    public ActivityBookingCarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 46 is the array size, covering slots 0 to 45. A new id given slot 46 or higher needs
        // this count raised, or mapBindings has no room for it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }

    private ActivityBookingCarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order must match the superclass constructor's parameter order, not slot order.
        // The 0 is the count of observable local fields, which fits onFieldChange always returning
        // false.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[9]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.TextView) bindings[18]
                , (android.widget.TextView) bindings[24]
                , (android.widget.TextView) bindings[14]
                , (android.widget.TextView) bindings[28]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[20]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[22]
                , (android.widget.TextView) bindings[26]
                , (android.widget.TextView) bindings[12]
                , (android.widget.ImageView) bindings[31]
                , (android.widget.ImageView) bindings[35]
                , (android.widget.ImageView) bindings[38]
                , (android.widget.ImageView) bindings[42]
                , (android.widget.ImageView) bindings[37]
                , (android.widget.ImageView) bindings[44]
                , (android.widget.ImageView) bindings[34]
                , (android.widget.ImageView) bindings[40]
                , (android.widget.LinearLayout) bindings[4]
                , (android.widget.LinearLayout) bindings[17]
                , (android.widget.LinearLayout) bindings[23]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.LinearLayout) bindings[27]
                , (android.widget.LinearLayout) bindings[15]
                , (android.widget.LinearLayout) bindings[19]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.LinearLayout) bindings[21]
                , (android.widget.LinearLayout) bindings[25]
                , (android.widget.LinearLayout) bindings[11]
                , (android.widget.LinearLayout) bindings[8]
                , (android.widget.LinearLayout) bindings[36]
                , (android.widget.LinearLayout) bindings[43]
                , (android.widget.LinearLayout) bindings[10]
                , (android.widget.LinearLayout) bindings[33]
                , (android.widget.LinearLayout) bindings[39]
                , (android.widget.LinearLayout) bindings[45]
                , (android.widget.ScrollView) bindings[2]
                , (android.widget.TextView) bindings[30]
                , (android.widget.LinearLayout) bindings[29]
                , (android.widget.TextView) bindings[32]
                , (android.widget.TextView) bindings[41]
                , (android.widget.TextView) bindings[1]
        );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the tags used to find these views while mapping. setRootTag then ties this
        // binding to the root view.
        this.mboundView0.setTag(null);
        this.tvHelpBuyTip.setTag(null);
        setRootTag(root);
        // Sets bit 1 so that the first executeBindings writes the tip even if no OnlineInfo was
        // ever set; in that case it writes null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, which drops a pending bit 0. This is harmless, because
            // the 0x3 mask in executeBindings accepts either bit.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 1 is onlineInfo. Any other id returns false, so the caller knows this
        // binding did not take the variable.
        if (1 == variableId) {
            setOnlineInfo((com.privetor.data.OnlineInfo) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setOnlineInfo(@Nullable com.privetor.data.OnlineInfo OnlineInfo) {
        // The field is written outside the lock, and only the flag update is synchronized. Bit 0
        // marks onlineInfo as changed.
        this.mOnlineInfo = OnlineInfo;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no field change ever dirties this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags in one locked step means a setOnlineInfo racing with this
        // pass sets a fresh bit for a later pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String helpBuyTipJavaLangString = null;
        com.privetor.data.OnlineInfo onlineInfo = mOnlineInfo;

        // The mask 0x3 matches either bit. After construction the flags are 0x2; a setOnlineInfo
        // before the first pass makes them 0x3. Both cases enter here. A null onlineInfo leaves
        // the string null, which clears the text view.
        if ((dirtyFlags & 0x3L) != 0) {
            if (onlineInfo != null) {
                // read onlineInfo.help_buy_tip
                helpBuyTipJavaLangString = onlineInfo.getHelp_buy_tip();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.tvHelpBuyTip, helpBuyTipJavaLangString);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): onlineInfo
        flag 1 (0x2L): null
    flag mapping end*/
}
