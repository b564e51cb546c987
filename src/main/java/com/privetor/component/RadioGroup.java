package com.privetor.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * This class is used to create a multiple-exclusion scope for a set of radio
 * buttons. Checking one radio button that belongs to a radio group unchecks
 * any previously checked radio button within the same group.
 *
 * <p>
 * Intially, all of the radio buttons are unchecked. While it is not possible
 * to uncheck a particular radio button, the radio group can be cleared to
 * remove the checked state.
 *
 * <p>
 * The selection is identified by the unique id of the radio button.
 */
public class RadioGroup extends LinearLayout {
    /**
     * <p>
     * The {@link CheckedChangeCallback} that will be notified when the
     * checked radio button changes.
     * </p>
     *
     */

    private CheckedChangeCallback onCheckedChangeCallback;
    /**
     * <p>
     * Holds the checked id; the selection is empty by default
     * </p>
     *
     */
    private int checkedId = View.NO_ID;
    /**
     * <p>
     * Tracks whether child checked-state changes are being ignored.
     * </p>
     *
     */
    private boolean suppressCallback = false;
    /**
     * <p>
     * Tracks the child radio buttons checked state.
     * </p>
     *
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * <p>
     * Public constructor
     * </p>
     *
     * @param context
     *            the application environment
     */
    public RadioGroup(Context context) {
        super(context);
        // Children are laid out vertically unless the orientation is changed later.
        setOrientation(LinearLayout.VERTICAL);
        init();
    }
    /**
     * <p>
     * Public constructor
     * </p>
     *
     * @param context
     *            the application environment
     * @param attrs
     *            a collection of attributes
     */
    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkedId = NO_ID;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.orientation});
        setOrientation(a.getInt(0, LinearLayout.VERTICAL));
        a.recycle();
        init();
    }
    /**
     * <p>
     * Initializes the internal listeners
     * </p>
     *
     */
    private void init() {
        // Must run in every constructor, before any child is added, because onChildViewAdded uses
        // checkedChangeListener and the dispatcher.
        checkedChangeListener = new CheckedChangeHandler();
        hierarchyListener = new HierarchyChangeDispatcher();
        // Calls super because this class's own override only stores a delegate; the internal
        // dispatcher must stay installed.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }
    /**
     * <p>
     * Sets the delegate listener which will receive callbacks when the
     * hierarchy changes.
     * </p>
     *
     * @param listener
     *            the delegate listener
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // The caller's listener is chained behind the internal one, so child wiring keeps working;
        // null just drops the delegate.
        hierarchyListener.delegate = listener;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // checks the appropriate radio button
        if (checkedId != NO_ID) {
            suppressCallback = true;
            setButtonChecked(checkedId, true);
            suppressCallback = false;
            setCheckedId(checkedId);
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Direct RadioButtons and RadioButtons one level inside a LinearLayout child get a click
        // listener that replaces any set before; buttons added to that inner layout after this
        // call are not wired.
        if (child instanceof RadioButton) {
            final RadioButton button = (RadioButton) child;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkById updates the tracked id; uncheckOthers then clears any other
                    // button, nested ones included, that this tracking did not reach.
                    checkById(button.getId());
                    uncheckOthers(button);
                }
            });
        } else if (child instanceof LinearLayout) {
            LinearLayout entity = ((LinearLayout) child);
            int len = entity.getChildCount();
            for (int i = 0; i < len; i++) {
                View view = entity.getChildAt(i);
                if (view instanceof RadioButton) {
                    final RadioButton button = (RadioButton) view;
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (button.getId() == View.NO_ID) {
                                button.setId(button.hashCode());
                            }
                            checkById(button.getId());
                            uncheckOthers(button);
                        }
                    });
                }
            }
        }
        // For direct children, super.addView fires onChildViewAdded, which adds the checked-change
        // listener and a missing id.
        super.addView(child, index, params);
    }
    /**
     * switched radio button, uncheck others
     *
     * @param checkedButton
     */
    private void uncheckOthers(RadioButton checkedButton) {
        // Walks direct children and one level into LinearLayout children, matching the depth that
        // addView wires.
        int len = getChildCount();
        for (int i = 0; i < len; i++) {
            View view = getChildAt(i);
            if (view instanceof RadioButton) {
                if (view != checkedButton) {
                    ((RadioButton) view).setChecked(false);
                }
            } else if (view instanceof LinearLayout) {
                LinearLayout entity = (LinearLayout) view;
                int partlen = entity.getChildCount();
                for (int m = 0; m < partlen; m++) {
                    View uncheckView = entity.getChildAt(m);
                    if (uncheckView instanceof RadioButton) {
                        RadioButton uncheckButton = (RadioButton) uncheckView;
                        if (uncheckButton != checkedButton) {
                            uncheckButton.setChecked(false);
                        }
                    }
                }
            }
        }
    }
    /**
     * <p>
     * Sets the selection to the radio button whose identifier is passed in
     * parameter. Using -1 as the selection identifier clears the selection;
     * such an operation is equivalent to invoking {@link #clearCheck()}.
     *
     * @param id
     *            the unique id of the radio button to select in this group
     *
     * @see #getCheckedRadioButtonId()
     * @see #clearCheck()
     */
    public void checkById(int id) {
        // don't even bother
        if (id != -1 && (id == checkedId)) {
            return;
        }
        if (checkedId != -1) {
            // For a direct RadioButton, setChecked also runs CheckedChangeHandler, which notifies
            // on its own, so one checkById can call the callback more than once.
            setButtonChecked(checkedId, false);
        }
        if (id != -1) {
            setButtonChecked(id, true);
        }
        setCheckedId(id);
    }
    /**
     * <p>
     * Stores the checked id and notifies the callback
     * </p>
     *
     * @param id
     *            the id of the checked radio button
     */
    private void setCheckedId(int id) {
        // Stores the id before notifying, so the callback sees the new value from
        // getCheckedRadioButtonId.
        checkedId = id;
        if (onCheckedChangeCallback != null) {
            onCheckedChangeCallback.onCheckedChanged2(this, checkedId);
        }
    }
    /**
     * <p>
     * Sets the checked state for a radio button in the group
     * </p>
     *
     * @param id
     *            the id of the radio button to change
     * @param checked
     *            the desired state
     */
    private void setButtonChecked(int id, boolean checked) {
        // findViewById searches the whole subtree, so nested buttons are found; a missing id or a
        // view that is not a RadioButton is ignored.
        View buttonInView = findViewById(id);
        if (buttonInView != null && buttonInView instanceof RadioButton) {
            ((RadioButton) buttonInView).setChecked(checked);
        }
    }
    /**
     * <p>
     * Returns the identifier of the selected radio button in this group. Upon
     * empty selection, the returned value is -1.
     * </p>
     *
     * @return the unique id of the selected radio button in this group
     *
     * @see #checkById(int)
     * @see #clearCheck()
     */
    public int getCheckedRadioButtonId() {
        return checkedId;
    }
    /**
     * <p>
     * Clears the selection. When the selection is cleared, no radio button in
     * this group is selected and {@link #getCheckedRadioButtonId()} returns
     * -1.
     * </p>
     *
     * @see #checkById(int)
     * @see #getCheckedRadioButtonId()
     */
    public void clearCheck() {
        checkById(-1);
    }
    /**
     * <p>
     * Register a callback to be invoked when the selected radio button
     * changes.
     *
     * @param callback
     *            the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(CheckedChangeCallback callback) {
        this.onCheckedChangeCallback = callback;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public RadioGroupLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RadioGroupLayoutParams(getContext(), attrs);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only RadioGroupLayoutParams pass; other params are regenerated when the child is added.
        return p instanceof RadioGroupLayoutParams;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without params default to WRAP_CONTENT in both dimensions.
        return new RadioGroupLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services see this class name rather than LinearLayout's.
        event.setClassName(RadioGroup.class.getName());
    }
    /**
     * {@inheritDoc}
     */
    @TargetApi(14)
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(RadioGroup.class.getName());
    }
    /**
     * <p>
     * Callback notified when the checked radio button in the group changes.
     * </p>
     *
     */
    public interface CheckedChangeCallback {
        /**
         * <p>
         * Called when the checked radio button has changed. When the
         * selection is cleared, checkedId is -1.
         * </p>
         *
         * @param group
         *            the group in which the checked radio button has changed
         * @param checkedId
         *            the unique identifier of the newly checked radio button
         */
        public void onCheckedChanged2(RadioGroup group, int checkedId);
    }
    /**
     * <p>
     * Tracks the child radio buttons checked state.
     * </p>
     *
     */
    private class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Set while the group changes buttons itself, so those changes do not re-enter here.
            if (suppressCallback) {
                return;
            }
            if (!isChecked) {
                if (buttonView.getId() == checkedId) {
                    setCheckedId(View.NO_ID);
                }
                return;
            }
            // prevents from infinite recursion
            suppressCallback = true;
            // Runs when a direct RadioButton child becomes checked; it clears the
            // previously tracked button with the flag raised, then records this button's id and
            // notifies.
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            suppressCallback = false;
            int id = buttonView.getId();
            setCheckedId(id);
        }
    }
    /**
     * <p>
     * Tracks child view additions and removals.
     * </p>
     *
     */
    private class HierarchyChangeDispatcher implements OnHierarchyChangeListener {
        /** The delegate. */
        private OnHierarchyChangeListener delegate;
        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            // The group only fires this for its own direct children, so nested buttons never get
            // the checked-change listener.
            if (parent == RadioGroup.this && child instanceof RadioButton) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // A button without an id gets its hash code, so checkById and findViewById can
                    // address it.
                    id = child.hashCode();
                    child.setId(id);
                }
                ((RadioButton) child)
                        .setOnCheckedChangeListener(checkedChangeListener);
            }
            // The delegate sees every added child, radio button or not, after the internal wiring.
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {

            // Detaching the listener stops a removed button from updating the group; checkedId is
            // not cleared even if that button was checked.
            if (parent == RadioGroup.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }
    /**
     * <p>
     * This set of layout parameters defaults the width and the height of
     * the children to {@link #WRAP_CONTENT} when they are not specified in the
     * XML file. Otherwise, this class use the value read from the XML file.
     * </p>
     *
     */
    public static class RadioGroupLayoutParams extends LinearLayout.LayoutParams {


        /**
         * {@inheritDoc}
         */
        public RadioGroupLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        /**
         * {@inheritDoc}
         */
        public RadioGroupLayoutParams(int width, int height) {
            super(width, height);
        }
        /**
         * {@inheritDoc}
         */
        public RadioGroupLayoutParams(int w, int h, float initWeight) {
            super(w, h, initWeight);
        }
        /**
         * {@inheritDoc}
         */
        public RadioGroupLayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }
        /**
         * {@inheritDoc}
         */
        public RadioGroupLayoutParams(MarginLayoutParams source) {
            super(source);
        }
        /**
         * <p>
         * Fixes the child's width to
         * {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT} and the child's
         * height to {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT} when
         * not specified in the XML file.
         * </p>
         *
         */
        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {

            // Missing layout_width or layout_height fall back to WRAP_CONTENT instead of the
            // exception that the base reading raises.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }
    /** The hierarchy listener. */
    private HierarchyChangeDispatcher hierarchyListener;
}
