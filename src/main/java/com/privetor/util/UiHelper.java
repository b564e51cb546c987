/*
 * Static Android UI helpers used across screens: confirm, dial and edit/delete dialogs, switching
 * a car RecyclerView between a two-column card grid and a single-column list, sort labels built
 * from query parameters, status and navigation bar handling, keyboard control, dp conversion and
 * placing a popup below an anchor. The class holds no mutable static state. The list mode is
 * persisted through DataLoader under one key. Window-level markers are kept in view tags: a margin
 * flag on the content root and a tagged fake status bar view in the decor. Car list methods
 * require the RecyclerView's adapter to implement CarListSource.
 */
package com.privetor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.privetor.activity.R;
import com.privetor.adapter.CarCardAdapter;
import com.privetor.adapter.CarListAdapter;
import com.privetor.adapter.CarListSource;
import com.privetor.data.CarInfo;
import com.privetor.data.DataLoader;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UiHelper {

    /**
     * Returns the row view for an adapter position. A position inside the visible window gives the
     * attached child. Any other position gets a fresh view from the adapter with no convertView,
     * which is detached and not on screen.
     */
    public static View getListItemView(int index, ListView listView) {
        //获取当前屏幕显示的第一个位置
        int first = listView.getFirstVisiblePosition();
        // Example: first visible 10 with 5 children gives last 14, so index 12 maps to child 12 -
        // 10 = 2.
        int last = first + listView.getChildCount() - 1;
        View view = null;
        //如果当前滑动到的位置在屏幕显示中
        if (index >= first && index <= last) {
            view = listView.getChildAt(index - first);
        } else {
            //要做屏幕滑动的时候
            view = listView.getAdapter().getView(index, null, listView);
        }
        return view;
    }

    /**
     * 拨号咨询
     */
    public static void callPhone(final Activity activity) {
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // the call is skipped then.
        if (!activity.isFinishing()) {
            new BaseDialogBuilder(activity).setMessage(MessageFormat.format("确定拨打:{0}吗？\n(在拨号界面直接拨号即可)", DataLoader.getTel()))
                    .setTitle("联系我们").setPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call. The number is read again here, at click time, not taken
                    // from the message.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + DataLoader.getTel()));
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // Covers devices with no activity that handles the dial intent.
                        ToastUtils.showShortToast(activity, "未找到系统拨号页面");
                    }
                }
            }).create().show();
        }
    }


    /**
     * Preference key and its two values for the list mode; a missing value is read as card view by
     * toggleListMode.
     */
    private static final String isCardViewKey = "isCardView";
    private static final String cardViewValue = "cardView";
    private static final String listViewValue = "listView";

    /**
     * Only the background and clickability change. Setting an OnClickListener afterwards makes the
     * view clickable again.
     */
    public static void disableButton(View button) {
        button.setBackgroundResource(R.drawable.button_defalt);
        button.setClickable(false);
    }

    public static void enableButton(View button) {
        button.setBackgroundResource(R.drawable.button_can);
        button.setClickable(true);
    }

    /**
     * Uses a two-column grid with a new CarCardAdapter, so the previous adapter and its cars are
     * dropped and the caller must refill them.
     */
    public static void setCardLayout(Activity activity, ImageView listMode, RecyclerView list_new) {
        listMode.setImageDrawable(activity.getResources().getDrawable(R.drawable.table_list));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        list_new.setLayoutManager(gridLayoutManager);
        CarCardAdapter adapter = new CarCardAdapter(activity);
        list_new.setAdapter(adapter);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The 15 dp left padding is scaled by display density, e.g. density 2.0 gives 30 px;
        // setListLayout sets it back to 0.
        list_new.setPadding((int) (15 * dm.density), 0, 0, 0);
    }

    /**
     * Single-column counterpart of setCardLayout with a new CarListAdapter and no padding.
     */
    private static void setListLayout(Context context, ImageView listMode, RecyclerView list_new) {
        listMode.setImageDrawable(context.getResources().getDrawable(R.drawable.collection_list));
        list_new.setLayoutManager(new LinearLayoutManager(context));
        CarListAdapter adapter = new CarListAdapter(context);
        list_new.setAdapter(adapter);
        list_new.setPadding(0, 0, 0, 0);
    }

    /**
     * 切换列表的卡片/列表样式
     */
    public static void toggleListMode(final Activity activity, final DataLoader dataLoader, final ImageView imageView, final RecyclerView recyclerView, final Handler handler) {
        // Fades the list out over 200 ms. After the same 200 ms delay it swaps the layout on the
        // handler's thread, then fades the list back in.
        YoYo.with(Techniques.FadeOutLeft)
                .duration(200)
                .playOn(recyclerView);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The cars must be read before the layout methods replace the adapter, since the
                // new adapter starts without them.
                CarListSource adapter = (CarListSource) recyclerView.getAdapter();
                List<CarInfo> cars = adapter.getCars();

                // With nothing saved the default card value is returned, so the first toggle
                // switches to the list. A saved value matching neither case changes nothing, but
                // the cars are still posted below.
                switch (dataLoader.load(activity, isCardViewKey, cardViewValue)) {
                    case cardViewValue:
                        setListLayout(activity, imageView, recyclerView);
                        dataLoader.save(activity, isCardViewKey, listViewValue);
                        break;
                    case listViewValue:
                        setCardLayout(activity, imageView, recyclerView);
                        dataLoader.save(activity, isCardViewKey, cardViewValue);
                        break;
                }

                // Hands the old adapter's cars to the handler as a message with what 26; its
                // handling lives with the handler's owner.
                handler.obtainMessage(26, cars).sendToTarget();

                YoYo.with(Techniques.FadeInLeft)
                        .duration(200)
                        .playOn(recyclerView);
            }
        }, 200);

    }

    /**
     * Drops from addCars each car the adapter already holds (by equals), then passes the rest to
     * setCars. The caller's list is changed in place, so it must support Iterator.remove. A null
     * or empty list returns without touching the adapter.
     */
    public static void addCarsUnique(RecyclerView list_new, List<CarInfo> addCars) {
        if (addCars == null || addCars.size() == 0) return;
        CarListSource carListSource = (CarListSource) list_new.getAdapter();
        for (Iterator<CarInfo> iterator = addCars.iterator(); iterator.hasNext(); ) {
            CarInfo carInfo = iterator.next();
            if (carListSource.getCars().contains(carInfo)) {
                iterator.remove();
            }
        }
        // Example: adapter holds A and B, addCars is B and C, so setCars receives only C.
        carListSource.setCars(addCars);
    }

    /**
     * The adapter must be a CarListSource or the cast throws.
     */
    public static void clearCars(RecyclerView list_new) {
        CarListSource carListSource = (CarListSource) list_new.getAdapter();
        carListSource.clear();
    }

    /**
     * Parameters are checked in a fixed order and the first non-empty one wins: postDateSort,
     * priceSort, mileSort, regDateSort, then vprSort, else the default label. Example: priceSort
     * "asc" plus mileSort set shows lowest price. Color and arrow are always set.
     */
    public static void showSortLabel(Map<String, String> params, TextView sortLabel, ImageView sortIcon) {
        String vprSort = params.get("vprSort");
        String postDateSort = params.get("postDateSort");
        String priceSort = params.get("priceSort");
        String mileSort = params.get("mileSort");
        String regDateSort = params.get("regDateSort");
        // Opaque ARGB orange, applied whatever label is chosen.
        sortLabel.setTextColor(0xFFFF6600);
        sortIcon.setImageResource(R.drawable.down_arrow);
        if (CommonUtils.isNotEmpty(postDateSort)) {
            sortLabel.setText("最新发布");
        } else if (CommonUtils.isNotEmpty(priceSort)) {
            // Only "desc" means highest price; any other non-empty value shows lowest price.
            if (priceSort.equals("desc"))
                sortLabel.setText("价格最高");
            else
                sortLabel.setText("价格最低");
        } else if (CommonUtils.isNotEmpty(mileSort)) {
            sortLabel.setText("里程最短");
        } else if (CommonUtils.isNotEmpty(regDateSort)) {
            sortLabel.setText("车龄最短");
        } else {
            if (CommonUtils.isNotEmpty(vprSort))
                sortLabel.setText("性价比高");
            else
                sortLabel.setText("默认排序");
        }
    }

    /**
     * Maps sort_by to a label: mile, year, price and post_time each have one. An unknown sort_by
     * leaves the label text unchanged, while a missing one shows latest published.
     */
    public static void showSimpleSortLabel(Map<String, String> params, TextView sortLabel, ImageView sortIcon) {
        String sort = params.get("sort");
        String sort_by = params.get("sort_by");
        sortLabel.setTextColor(0xFFFF6600);
        sortIcon.setImageResource(R.drawable.down_arrow);
        if (CommonUtils.isNotEmpty(sort_by)) {
            switch (sort_by) {
                case "mile":
                    sortLabel.setText("里程最短");
                    break;
                case "year":
                    sortLabel.setText("车龄最短");
                    break;
                // Price shows highest only for sort "desc" and lowest only for "asc"; any other
                // sort keeps the previous text.
                case "price": {
                    if (CommonUtils.isNotEmpty(sort) && sort.equals("desc"))
                        sortLabel.setText("价格最高");
                    if (CommonUtils.isNotEmpty(sort) && sort.equals("asc"))
                        sortLabel.setText("价格最低");
                    break;
                }
                case "post_time":
                    sortLabel.setText("最新发布");
                    break;
            }
        } else {
            sortLabel.setText("最新发布");
        }
    }

    public static void shakeView(View view) {
        YoYo.with(Techniques.Shake).duration(1000).playOn(view);
    }

    /**
     * Both options call the same listener with the tapped view, so it tells edit from delete by
     * that view. The listener runs before the dialog is dismissed. With showEdit false only delete
     * is shown.
     */
    public static void showItemOpDialog(Context context, boolean showEdit, final View.OnClickListener listener) {
        final Dialog detector = new Dialog(context, R.style.CustomDialog);
        detector.setContentView(R.layout.list_item_op_dialog);
        TextView tv_edit = (TextView) detector.findViewById(R.id.tv_edit);
        TextView tv_delete = (TextView) detector.findViewById(R.id.tv_delete);

        tv_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                detector.dismiss();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                detector.dismiss();
            }
        });

        if (!showEdit) tv_edit.setVisibility(View.GONE);

        detector.setCanceledOnTouchOutside(true);
        detector.show();
    }

    /**
     * 获取当前屏幕的属性（DPI，分辨率大小）
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Starts unfilled; if the window service lookup throws NullPointerException these blank
        // metrics are returned as they are.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {

            WindowManager wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wmManager.getDefaultDisplay().getMetrics(displayMetrics);

        } catch (NullPointerException e) {
        }

        return displayMetrics;
    }

    public static int dpToPx(Context context, float pixelInDip) {
        // Adds 0.5 before truncating to round non-negative results, e.g. 3 dp at density 1.5 is
        // 4.5 + 0.5 = 5 px.
        return (int) ((pixelInDip * getDisplayMetrics(context).density) + 0.5f);
    }

    public static float dpToPxFloat(Context context, float pixelInDip) {
        return pixelInDip * getDisplayMetrics(context).density;
    }

    /**
     * Does nothing when the view's layout params carry no margins. The params are changed in
     * place, so requestLayout is needed for the change to be measured.
     */
    public static void setMargins2(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public static void setLeftMargin(View v, int leftMargin) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.leftMargin = leftMargin;
            v.requestLayout();
        }
    }


    public static void setRightMargin(View v, int rightMargin) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.rightMargin = rightMargin;
            v.requestLayout();
        }
    }

    /**
     * 恢复状态栏原始外观
     */
    public static void setStatusBarNormal(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears only the two layout flags that setStatusBarTransparent adds and keeps every
            // other visibility bit.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
            // The color comes from a resource in a library's R class, not the app's.
            window.setStatusBarColor(ContextCompat.getColor(activity, com.dranotia.toasty.R.color.colorPrimaryDark));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat the translucent window flag is the only transparency switch, so clearing
            // it restores the bar. Below KitKat nothing is changed.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 将状态栏设置为透明色
     */
    public static void setStatusBarTransparent(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps
            // the insets reported to views steady.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 状态栏是否为透明色
     */
    public static boolean isStatusBarTransparent(Activity activity) {
        if (activity == null) {
            return false;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Either condition counts, so a bar with the layout flags but a solid color still
            // reports true.
            return (window.getDecorView().getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)) > 0
                    || window.getStatusBarColor() == Color.TRANSPARENT;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no status bar color API, so the translucent flag alone decides.
            return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) > 0;
        }
        return false;
    }

    /**
     * 设置状态栏模式（亮色模式，按键文字、图标、颜色都是灰色、黑色，白色状态栏）
     */
    public static void setLightStatusBarMode(Activity activity, Boolean lightMode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0才引入亮色够模式
            return;
        }

        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        View decorView = window.getDecorView();
        int vis = decorView.getSystemUiVisibility();

        // The Boolean is unboxed here, so a null lightMode throws NullPointerException. The light
        // flag asks for dark status bar icons.
        if (lightMode) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(vis);
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(vis);
        }
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight(Activity activity) {
        // 获取状态栏高度
        Rect rectangle = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rectangle);
        // The visible frame's top equals the status bar height once the window is laid out. Before
        // that, or with no bar inset, it can be 0, so the system dimension is used.
        int statusBarHeight = rectangle.top;
        if (statusBarHeight <= 0) {
            statusBarHeight = getStatusBarHeightFromContext(activity);
        }
        return statusBarHeight;
    }

    /**
     * 通过Context获取状态栏的高
     */
    public static int getStatusBarHeightFromContext(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no such dimension, and
        // getDimensionPixelSize then throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public static void focusAndShowKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is closed explicitly;
        // hideKeyboardInActivity's HIDE_NOT_ALWAYS will not hide a keyboard shown this way.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        // Moves the cursor to the end of the existing text.
        editText.setSelection(editText.getText().length());
    }

    public static SpannableString buildColoredText(String text, int color, int size) {
        SpannableString ss = new SpannableString(text);
        // Both spans cover the whole text and are exclusive at both ends, so text later inserted
        // at either edge is not styled. A null text throws.
        ss.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (size > 0) {
            // The true flag makes size a dp value; zero or negative keeps the current text size.
            ss.setSpan(new AbsoluteSizeSpan(size, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    public static void showPopupBelow(final PopupWindow popupWindow, final View anchor) {
        // Before API 24 the ordinary drop-down placement is used. API 24 and later get explicit
        // screen coordinates below the anchor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(anchor);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int left = location[0];
            int bottom = location[1] + anchor.getHeight();
            // x is 0 and y is the anchor's bottom edge in screen coordinates, so the popup starts
            // at the left screen edge whatever the anchor's x.
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, bottom);
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int left = location[0];
            int bottom = location[1] + anchor.getHeight();
            Rect r = new Rect();
            anchor.getRootView().getWindowVisibleDisplayFrame(r);
            // Visible frame height plus the status bar gives the full height below which content
            // can sit. Example: frame top 72, bottom 1920, bar 72, so 1920.
            int screenHeight = r.bottom - r.top + UiHelper.getStatusBarHeightFromContext(anchor.getContext());
            // Fills the space from the anchor's bottom down, e.g. 1920 - 400 = 1520 px for an
            // anchor ending at y 400.
            popupWindow.setHeight(screenHeight - bottom);
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, bottom);
            // Re-runs on every layout of the root while the popup shows, e.g. when the soft keyboard
            // shrinks the visible frame, so the popup keeps filling exactly the space below the
            // anchor. The first layout after a dismiss removes it. The anchor's bottom is captured
            // once, when the popup is first shown.
            anchor.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!popupWindow.isShowing()) {
                        anchor.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    }
                    Rect r = new Rect();
                    anchor.getRootView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = r.bottom - r.top + UiHelper.getStatusBarHeightFromContext(anchor.getContext());
                    popupWindow.setHeight(screenHeight - bottom);
                    popupWindow.update(0, bottom, r.right - r.left, screenHeight - bottom);
                }
            });
        }
    }

    /**
     * Same as showConfirmDialogFull with a cancelable dialog.
     */
    public static void showConfirmDialog(String title, String message, boolean hideCancel, String cancelText, String confirmText, Context context, final ConfirmCallback callback) {
        showConfirmDialogFull(title, false, message, hideCancel, cancelText, confirmText, context, callback);
    }

    /**
     * Each method is called after the dialog has been dismissed. Closing the dialog by back key or
     * outside touch calls neither.
     */
    public interface ConfirmCallback {

        void onConfirm();

        void onCancel();
    }

    /**
     * Inflates the confirm layout into an AlertDialog. Empty or blank texts keep the layout's own
     * text. Button listeners are attached after show, which works because the same inflated view
     * is the dialog content.
     */
    public static void showConfirmDialogFull(String title, boolean uncancelable, String message, boolean hideCancel, String cancelText, String confirmText, Context context, final ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog1);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_layout, null);

        // Title and cancel ids come from a library's R class while the others use the app's; all
        // are looked up in the same inflated view.
        TextView contentTv = (TextView) inflate.findViewById(com.branerio.imlib.R.id.tv_title);
        if (CommonUtils.isNotEmpty(title)) {
            contentTv.setText(title);
        }

        TextView messageTv = (TextView) inflate.findViewById(R.id.tv_content);
        if (CommonUtils.isNotEmpty(message)) {
            messageTv.setText(message);
        }

        TextView confirmTv = (TextView) inflate.findViewById(R.id.tv_confirm_btn);
        if (!CommonUtils.isBlank(confirmText)) {
            confirmTv.setText(confirmText);
        }

        if (!CommonUtils.isBlank(cancelText)) {
            TextView cancelTv = (TextView) inflate.findViewById(com.branerio.imlib.R.id.tv_cancel);
            cancelTv.setText(cancelText);
        }

        // The cancel listener is still attached but cannot be tapped while hidden.
        if (hideCancel) {
            inflate.findViewById(com.branerio.imlib.R.id.tv_cancel).setVisibility(View.GONE);
        }

        builder.setView(inflate);
        final AlertDialog dialog = builder.create();
        // setCancelable(false) blocks both the back key and outside touches, so only the buttons
        // close the dialog.
        if (uncancelable) {
            dialog.setCancelable(false);
        }
        dialog.show();
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the callback open another dialog without stacking on this
                // one.
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        inflate.findViewById(com.branerio.imlib.R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancel();
            }
        });
    }

    public static void hideKeyboard(View view) {
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard even if it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard only appears when the view has input focus in a focused window.
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * The context must be an Activity or the casts throw ClassCastException. Nothing happens when
     * no view has focus.
     */
    public static void hideKeyboardInActivity(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && ((Activity) context).getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public interface WidthCallback {

        void onWidthReady(float width);
    }

    /**
     * 通过 view.post 回调 view 当前的宽度 width
     */
    public static void postWidthCallback(final View view, final WidthCallback callback) {
        // The runnable waits in the view's message queue, so the width is read after the current
        // layout pass; it is in pixels and is 0 if the view is not yet measured.
        view.post(() -> deliverWidth(callback, view));
    }

    private static void deliverWidth(WidthCallback callback, View view) {
        float width = (float) view.getWidth();
        callback.onWidthReady(width);
    }

    /**
     * Returns 0 when no navigation bar is detected or the platform has no height dimension.
     */
    public static int getNavigationBarHeight(Context context) {
        if (hasNavigationBar(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * Uses the platform's config_showNavigationBar value, then lets the mainkeys property override
     * it. Without that config the device is taken to have a bar exactly when it has no permanent
     * menu key.
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = true;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            hasNavigationBar = resources.getBoolean(id);
            String sNavBarOverride = readMainKeysProperty();

            // "1" forces no bar and "0" forces one; null or any other value keeps the config.
            if ("1".equals(sNavBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNavigationBar = true;
            }

        } else {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            hasNavigationBar = !viewConfiguration.hasPermanentMenuKey();
        }
        return hasNavigationBar;
    }

    private static String readMainKeysProperty() {
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // SystemProperties is hidden from the SDK, so it is reached by reflection. Any
                // failure, including a missing class or method, is swallowed and null is returned.
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }

    public static void setStatusBarBlack(Activity activity) {
        setStatusBarColor2(activity, 0xFF000000);
    }

    /**
     * No effect before KitKat. Lollipop and later color the real bar while KitKat draws a fake
     * colored view over it.
     */
    public static void setStatusBarColor2(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 5.0以上 直接设置状态栏颜色
                activity.getWindow().setStatusBarColor(color);
            } else {
                // 4.4 给window手动添加一个假View
                addStatusBarFakeView(activity, color);
            }
            // A transparent bar lets content show under it, so the root's top margin is removed.
            // Any other color pushes the root down by the bar height.
            if (color == Color.TRANSPARENT) {
                removeStatusBarTopMargin(activity);
            } else {
                addStatusBarTopMargin(activity);
            }
        }
    }

    /**
     * Kept as the content root's tag, so it replaces whatever tag that view had.
     */
    private static final String marginAddedTag = "marginAdded";// 用来标识是否加高了

    private static void addStatusBarTopMargin(Activity activity) {
        // 给根view添加margin
        ViewGroup content = (ViewGroup) activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        View rootView = content.getChildAt(0);
        // The tag makes repeated calls add the margin once, e.g. a margin of 0 with a 72 px bar
        // becomes 72 and stays there.
        if (!marginAddedTag.equals(rootView.getTag())) { // 避免多次设置
            // The root's parent is the content frame, so its params must be
            // FrameLayout.LayoutParams or the cast throws.
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            p.topMargin += getStatusBarHeight(activity);
            rootView.setLayoutParams(p);
            rootView.setTag(marginAddedTag);
        }
    }

    private static void removeStatusBarTopMargin(Activity activity) {
        // 移除根view添加过的margin
        ViewGroup content = (ViewGroup) activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        View rootView = content.getChildAt(0);
        if (marginAddedTag.equals(rootView.getTag())) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            // Subtracts the bar height as read now, so it undoes the addition exactly only when
            // the height has not changed.
            p.topMargin -= getStatusBarHeight(activity);
            rootView.setLayoutParams(p);
            rootView.setTag(null);
        }
    }

    private static final String statusBarViewTag = "statusBarView";

    private static void addStatusBarFakeView(Activity activity, int color) {
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        // Replacing any earlier fake bar keeps repeated color changes from stacking views in the
        // decor.
        View fakeTransparentStatusBar = viewGroup.findViewWithTag(statusBarViewTag);
        // 若已经添加过状态栏，先移除
        if (fakeTransparentStatusBar != null) {
            viewGroup.removeView(fakeTransparentStatusBar);
        }
        View statusBar = new View(activity);
        // Full width, exactly one status bar high and pinned to the top of the decor frame.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        p.gravity = Gravity.TOP;
        statusBar.setLayoutParams(p);
        statusBar.setBackgroundColor(color);
        statusBar.setTag(statusBarViewTag);
        viewGroup.addView(statusBar);
    }

    public static void setWindowAlpha(Activity context, float alpha) {
        // The convenience type for setting various properties of a top-level
        // window;
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = alpha;
        // The attributes are only applied to the window when passed back through setAttributes;
        // alpha 0 is fully transparent and 1 is opaque.
        context.getWindow().setAttributes(params);
    }

}
