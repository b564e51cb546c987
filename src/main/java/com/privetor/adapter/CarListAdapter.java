/*
 * Feeds a RecyclerView with a used-car list whose rows come in a fixed order: an optional header
 * at position 0, an optional no-results row at position 1, any extra views added by the caller,
 * one row per CarInfo, and an optional footer last. Every position-to-car mapping (getCarAt,
 * removeCarAt, getItemViewType, getItemCount, setCars) applies the same offset, header plus
 * no-results row plus extra views, so these methods must change together. Car rows support a
 * checkbox select mode and, in the static manage mode, swipe or long-click deletion. Deletion goes
 * from FavoriteDeleteListener through deleteHandler, which removes the car, notifies the list and
 * reports the new count to countListener.
 */
package com.privetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.activity.SubscriptionCarListActivity;
import com.privetor.component.IndexListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.ToggleListener;
import com.privetor.component.swipe.SwipeLayout;
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter;
import com.privetor.data.CarInfo;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;
import com.privetor.util.FileUtil;
import com.privetor.util.ImageUtils;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.helper2.ImageLoader;
import com.ralrevel.toc.helper2.SpanTextBuilder;
import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import com.ralrevel.toc.module.newCar.NewCarListActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.ralrevel.toc.nav.LoginRouteKt;
import com.ralrevel.toc.nav.RouteBuilder;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 二手车列表Adapter
 */
public class CarListAdapter extends RecyclerSwipeAdapter implements CarListSource {
    /**
     * Message codes for deleteHandler: MSG_ITEM_REMOVED carries the adapter position (an Integer)
     * to delete, MSG_SHOW_TOAST carries the String to show.
     */
    private static final int MSG_SHOW_TOAST = 0;
    private static final int MSG_ITEM_REMOVED = 1;

    /**
     * MessageFormat pattern for the manage-mode footer; {0} is filled with the number of rows
     * above the footer.
     */
    private static final String RECORD_COUNT_FORMAT = "以上是您近期的{0}条浏览记录";
    /**
     * {0} is the registration date and {1} the mileage figure; the city variant adds the city name
     * as {2}, and bindItem picks it whenever the city name is non-null.
     */
    protected static final String REGISTER_MILES_FORMAT = "{0}上牌/{1}万公里";
    protected static final String REGISTER_MILES_CITY_FORMAT = "{0}上牌/{1}万公里/{2}";

    /**
     * Fixed view types use 1 to 5, so they never clash with the extra-view types, which are 0 or
     * negative.
     */
    protected static final int VIEW_TYPE_CAR = 5;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private static final int VIEW_TYPE_NO_SEARCH = 3;
    private static final int VIEW_TYPE_BOOKING = 4;
    /**
     * Besides marking "not found" from indexOf, this -1 is the multiplier that turns an
     * extraViewTypes index into a view type and back.
     */
    private static final int INVALID_INDEX = -1;

    /**
     * Static, so setting it through any instance changes every CarListAdapter; it is read when
     * footer and car rows are created and bound, so rows created before a change keep the old
     * layout until recreated.
     */
    private static boolean manageMode;

    private Context context;
    /**
     * Current extra views in display order; positions below the header and no-results rows follow
     * this list.
     */
    private List<View> extraViews = new ArrayList<>();
    /**
     * Every extra view ever added, never shrunk, so the index here stays fixed for a view and
     * serves as its stable view type even after other views are removed.
     */
    private List<View> extraViewTypes = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private IndexListener countListener;
    private ToggleListener selectionListener;
    private OnClickListener subscribeClickListener;
    private boolean selectable;
    private boolean swipeEnabled = false;
    private boolean headerShown = false;
    private boolean noSearchShown = false;
    /**
     * footerEnabled only allows the footer; footerVisible is what adds the row, and it is switched
     * on by the first setCars call after enableFooter and off again by clear.
     */
    private boolean footerEnabled = false;
    private boolean footerVisible = false;
    /**
     * Starts true, so a new footer shows the finished state, not the loading spinner, until
     * setNoMoreData(false) is called.
     */
    private boolean noMoreData = true;
    private String judgeSource = "";
    private int headerHeight;
    /**
     * Holds adapter positions, not indexes into cars, so the header, no-results and extra rows
     * shift these values.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private ArrayList<CarInfo> cars = new ArrayList<>();
    private boolean pendingState = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the adapter, so
     * deletion messages are handled on that thread, normally the main thread.
     */
    private Handler deleteHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ITEM_REMOVED:
                    // The position was captured when the delete was clicked; if the list changed
                    // before this message runs it may point at a different row.
                    final int position = (int) msg.obj;
                    // removeCarAt maps the adapter position back to a car index by subtracting the
                    // header, no-results and extra-view rows.
                    removeCarAt(position);
                    notifyItemRemoved(position);
                    // countListener has no null check here, so it must be set before any delete
                    // can be posted.
                    countListener.onIndexChanged(cars.size());
                    // A full refresh follows the single-item notice because every car row below
                    // the removed one now has a different position, and selectedPositions and the
                    // footer count depend on positions.
                    notifyDataSetChanged();
                    // Closes any swipe row left open, including the one whose delete button was
                    // just used.
                    closeAllItems();
                    break;
                case MSG_SHOW_TOAST:
                    String errorMsg = (String) msg.obj;
                    ToastUtils.showShortToast(context, errorMsg);
                    break;
            }
            // Runs for both message kinds, so the loading dialog shown by FavoriteDeleteListener
            // is closed even when a toast is shown instead.
            loadingDialog.dismiss();
        }

    };

    /**
     * The loading dialog is built once here and reused for every delete.
     */
    public CarListAdapter(Context context) {
        this.context = context;
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("删除中");
    }

    /**
     * A null argument is ignored and the previous value, initially empty, is kept; the value is
     * sent as the "Judge" extra only when the context is a FilterCarListActivity.
     */
    public void setJudgeSource(String judgeSource) {
        if (judgeSource != null) {
            this.judgeSource = judgeSource;
        }
    }

    public void setSelectionListener(ToggleListener listener) {
        this.selectionListener = listener;
    }

    public void setCountListener(IndexListener listener) {
        this.countListener = listener;
    }

    public void setSubscribeClickListener(OnClickListener listener) {
        this.subscribeClickListener = listener;
    }

    public void setManageMode(boolean manageMode) {
        CarListAdapter.manageMode = manageMode;
    }

    /**
     * Refreshes only the last row, which is the footer when one is visible, and only when the flag
     * actually changes.
     */
    public void setNoMoreData(boolean noMoreData) {
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Adding a view that is already present is ignored. The insert is reported after the extra
     * views already shown, below the header and no-search rows.
     */
    public void addExtraView(View v) {
        if (extraViews.contains(v)) {
            return;
        }
        extraViews.add(v);
        // A view removed earlier and added again is already in extraViewTypes, so it gets its old
        // view type back rather than a new one.
        if (!extraViewTypes.contains(v)) {
            extraViewTypes.add(v);
        }
        // The new view is last among the extra views; e.g. with the header and no-results rows
        // shown and two views already present, the third is inserted at 2 + 1 + 1 = 4.
        int position = extraViews.size() - 1;
        if (headerShown) {
            position++;
        }
        if (noSearchShown) {
            position++;
        }
        notifyItemInserted(position);
    }

    public void removeExtraView(View v) {
        // An unknown view is ignored; the view is dropped only from extraViews, so its entry in
        // extraViewTypes keeps reserving its type.
        int index = extraViews.indexOf(v);
        if (index == INVALID_INDEX) {
            return;
        }
        extraViews.remove(index);
        int i = index;
        if (headerShown) {
            i++;
        }
        if (noSearchShown) {
            i++;
        }
        notifyItemRemoved(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Fixed types inflate a new layout; any other type is treated as an extra view and reuses that
     * view object itself, so each extra view is held by at most one holder.
     */
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case VIEW_TYPE_FOOTER:
                // The footer layout depends on manageMode at creation time; the ViewHolder
                // constructor reads the same flag to pick which footer fields to look up.
                if (manageMode) {
                    view = inflater.inflate(R.layout.record_count, null);
                } else {
                    view = inflater.inflate(R.layout.list_footer_item, null);
                }
                // Footer rows are always 35dp tall and fill the parent width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, UiHelper.dpToPx(context, 35));
                params.gravity = Gravity.CENTER;
                view.setLayoutParams(params);
                break;
            case VIEW_TYPE_HEADER:
                view = inflater.inflate(R.layout.car_list_header, null);
                break;
            case VIEW_TYPE_NO_SEARCH:
                view = inflater.inflate(R.layout.search_no, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT));
                // The "subscribe" link in the no-results row uses whatever listener was set before
                // this holder was created; later calls to setSubscribeClickListener do not reach
                // existing holders.
                view.findViewById(R.id.tv_subscription_car).setOnClickListener(subscribeClickListener);
                break;
            case VIEW_TYPE_BOOKING:
                view = inflater.inflate(R.layout.item_booking_car_image, null);
                break;
            case VIEW_TYPE_CAR:
                view = inflater.inflate(R.layout.favorite_item, null);
                break;
        }
        if (view != null) {
            return new ViewHolder(view, viewType);
        }
        // Maps a negative or zero type back to the view's current index; null is returned if that
        // view has since been removed.
        int index = toExtraViewIndex(viewType);
        if (index >= 0 && index < extraViews.size()) {
            return new ViewHolder(extraViews.get(index), viewType);
        }
        return null;
    }

    /**
     * Subtracts the rows above the cars; e.g. with header shown, no-results hidden and two extra
     * views, adapter position 5 reads cars[2]. A position past the end of the list, such as the
     * footer, gets an empty CarInfo instead of an exception.
     */
    protected CarInfo getCarAt(int position) {
        int size = cars.size();
        int idx = 0;
        if (headerShown) {
            idx++;
        }
        if (noSearchShown) {
            idx++;
        }
        idx += extraViews.size();
        if (size > position - idx) {
            return cars.get(position - idx);
        }
        return new CarInfo();
    }

    /**
     * Uses the same offset as getCarAt and does nothing when the computed index is past the end of
     * the list.
     */
    private void removeCarAt(int position) {
        int size = cars.size();
        int idx = 0;
        if (headerShown) {
            idx++;
        }
        if (noSearchShown) {
            idx++;
        }
        idx += extraViews.size();
        if (size > position - idx) {
            cars.remove(position - idx);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int dataLoadingPosition = 0;
        if (headerShown) {
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            }
            dataLoadingPosition++;
        }
        if (noSearchShown) {
            // The no-results row is looked for only at position 1, the slot right after the
            // header.
            if (position == 1) {
                return VIEW_TYPE_NO_SEARCH;
            }
            dataLoadingPosition++;
        }
        int extraViewCount = extraViews.size();
        if (extraViewCount > 0) {
            int index = position - dataLoadingPosition;
            if (index < extraViewCount) {
                return toExtraViewType(index);
            }
        }
        // The footer check comes before getCarAt, which would otherwise return an empty CarInfo
        // for the last row and mark it as a car row.
        if (footerVisible && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }
        CarInfo c = getCarAt(position);
        // A car is shown as a full-width promotional image only when both its booking link and its
        // booking image URL are non-empty; otherwise it gets the normal car row.
        boolean bookingBuy = CommonUtils.isNotEmpty(c.getBooking_buy_car_url()) && CommonUtils.isNotEmpty(c.getBooking_buy_car_image_url());
        if (bookingBuy) {
            return VIEW_TYPE_BOOKING;
        }
        return VIEW_TYPE_CAR;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((ViewHolder) holder, position);
    }

    public void bindItem(final ViewHolder holder, final int position) {
        // The type is recomputed from the current state, not taken from the holder, so binding
        // follows the latest header, extra-view and footer layout.
        int type = getItemViewType(position);
        switch (type) {
            case VIEW_TYPE_FOOTER:
                // recordCountText is set only by manage-mode footer holders, so it decides which
                // footer variant is bound.
                if (holder.recordCountText != null) {
                    // getItemCount() - 1 leaves out the footer row; e.g. 12 cars with no other
                    // rows give 13 items and the text shows 12.
                    holder.recordCountText.setText(MessageFormat.format(
                            RECORD_COUNT_FORMAT, getItemCount() - 1));
                } else {
                    if (noMoreData) {
                        // The animation is cleared before hiding because the same holder may have
                        // run the spinner on an earlier bind.
                        holder.loadingImage.clearAnimation();
                        holder.loadingImage.setVisibility(View.GONE);
                        // With no cars the footer text is blanked, so the end-of-list message
                        // appears only under a non-empty list.
                        if (cars != null && cars.size() == 0) {
                            holder.footerText.setText("");
                        } else {
                            holder.footerText.setText("没有了，更多车源敬请期待～");
                        }
                    } else {
                        holder.loadingImage.setVisibility(View.VISIBLE);
                        Animation l = AnimationUtils.loadAnimation(context, R.anim.footer_loading);
                        holder.loadingImage.startAnimation(l);
                        holder.footerText.setText("拼命获取更多车源中...");
                    }
                }
                break;
            case VIEW_TYPE_HEADER:
                // headerHeight is stored in dp and converted to pixels on each bind, so
                // setHeaderHeight followed by its notifyItemChanged(0) resizes the header.
                int height = UiHelper.dpToPx(context, headerHeight);
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
                holder.itemView.setLayoutParams(lp);
                // The cast requires the root of the header layout to be a TextView.
                TextView tv = (TextView) holder.itemView;
                tv.setGravity(Gravity.CENTER);
                break;
            case VIEW_TYPE_NO_SEARCH:
                // Both fields can be null when the lookups in the ViewHolder constructor failed;
                // the row is then left as inflated.
                if (holder.titleLayout == null || holder.lineText == null) {
                    return;
                }
                // With an empty car list only the line text shows; once cars exist the title block
                // shows instead, which is why setCars refreshes position 1.
                if (cars.size() == 0) {
                    holder.titleLayout.setVisibility(View.GONE);
                    holder.lineText.setVisibility(View.VISIBLE);
                } else {
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.lineText.setVisibility(View.GONE);
                }
                break;
            case VIEW_TYPE_BOOKING:
                final CarInfo car = getCarAt(position);
                ImageView iv_booking = (ImageView) holder.contentView.findViewById(R.id.iv_booking);
                int displayWidth = UiHelper.getDisplayMetrics(context).widthPixels;
                ImageUtils.DisplayOptions options = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.buy_helpme_nor);
                ImageUtils.load(car.getBooking_buy_car_image_url(), holder.bookingImage, options);
                holder.contentView.findViewById(R.id.view_buy_booking_bottom_line).setVisibility(View.VISIBLE);
                // The image height is 36% of the screen width, cut to an int; e.g. a 1080px-wide
                // display gives 1080 * 0.36 = 388.8, so 388px.
                iv_booking.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, (int) (displayWidth * 0.36)));
                holder.contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "pic_reserve_car");
                        AnalyticsTracker.getInstance().trackClickBuyService("宣传图");
                        // need_login equal to 1 makes the route require login before opening the
                        // booking URL; any other value opens it directly.
                        boolean isLogin = car.getNeed_login() == 1 ? true : false;
                        LoginRouteKt.routeWithLogin(RouteBuilder.Companion.with(context).url
                                (car.getBooking_buy_car_url()), isLogin,null);
                    }

                });
                break;
            case VIEW_TYPE_CAR:
                // The checkbox is shown only in select mode; its visibility is also what the row
                // click and long click check to tell select mode apart.
                if (selectable) {
                    holder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    holder.selectBox.setVisibility(View.GONE);
                }
                // Lets the swipe base class track the open or closed state of this row's swipe
                // layout by position.
                mItemManger.bind(holder.itemView, position);
                // The old listener is removed before setChecked so restoring the state of a
                // recycled row does not run a stale listener and change selectedPositions.
                holder.selectBox.setOnCheckedChangeListener(null);
                holder.selectBox.setChecked(selectedPositions.contains(position));
                holder.selectBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Reads the holder's current position at click time, not the bound
                        // position, which may be out of date after inserts or removals.
                        int position = holder.getAdapterPosition();
                        if (isChecked) {
                            if (!selectedPositions.contains(position))
                                selectedPositions.add(position);
                        } else {
                            selectedPositions.remove((Integer) position);
                        }
                        // The select-all state is reported as true only when the number of
                        // selected positions equals the number of cars; any other count reports
                        // false.
                        if (selectedPositions.size() == cars.size()) {
                            if (selectionListener != null)
                                selectionListener.onToggled(true);
                        } else {
                            if (selectionListener != null)
                                selectionListener.onToggled(false);
                        }
                    }
                });

                final CarInfo carInfo = getCarAt(position);
                int defaultResId = R.drawable.car_default;
                // The same default drawable is used while loading and when loading fails, so a
                // missing picture URL still shows an image.
                ImageLoader.with(holder.favoriteImage)
                        .size(108, 81)
                        .placeholder(defaultResId).error(defaultResId)
                        .load(carInfo.getPicURL());

                if (carInfo.stick) {
                    // The single space carries the ImageSpan, so the pinned badge, 28 by 14dp,
                    // replaces it and sits on the text baseline before the title.
                    String text = " ";
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_car_list_top);
                    drawable.setBounds(0, 0, UiHelper.dpToPx(context, 28),
                            UiHelper.dpToPx(context, 14));
                    new SpanTextBuilder()
                            .appendSpan(text, new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE))
                            .appendText(" " + carInfo.getTitle())
                            .applyTo(holder.titleText);
                } else {
                    holder.titleText.setText(carInfo.getTitle());
                }
                if (carInfo.hasVideo()) {
                    holder.videoTipImage.setVisibility(View.VISIBLE);
                } else {
                    holder.videoTipImage.setVisibility(View.GONE);
                }
                if (CommonUtils.isNotEmpty(carInfo.getEvalPrice())) {
                    holder.evalPriceLayout.setVisibility(View.VISIBLE);
                    // The evaluation price string is parsed as a float, so a non-empty value must
                    // be numeric for the row to bind.
                    String pricePingong = FileUtil.formatSize(Float.parseFloat(carInfo.getEvalPrice()));
                    holder.evalPriceText.setText(MessageFormat.format("{0}万", pricePingong));
                } else {
                    holder.evalPriceLayout.setVisibility(View.GONE);
                }
                // The value-retention block shows only when the parsed figure is 60 or more; the
                // raw string, not the parsed number, is then printed with a percent sign.
                if (CommonUtils.toFloatOrMax(carInfo.getVpr()) >= 60) {
                    holder.valueLayout.setVisibility(View.VISIBLE);
                    holder.vprText.setText(MessageFormat.format("{0}%", carInfo.getVpr()));
                } else {
                    holder.valueLayout.setVisibility(View.GONE);
                }
                String cityName = carInfo.getCity_name();
                if (cityName != null) {
                    holder.infoText.setText(MessageFormat.format(REGISTER_MILES_CITY_FORMAT,
                            carInfo.getRegisterDate(), carInfo.getMiles(), cityName));
                } else {
                    holder.infoText.setText(MessageFormat.format(
                            REGISTER_MILES_FORMAT, carInfo.getRegisterDate(), carInfo.getMiles()));
                }
                holder.platText.setText(carInfo.getSource_name());
                try {
                    String updateTime = carInfo.getUpdateTime();
                    // A timestamp longer than 10 characters is cut to characters 5 through 9;
                    // shorter strings, or null, are shown unchanged.
                    if (updateTime != null && updateTime.length() > 10) {
                        updateTime = updateTime.substring(5, 10);
                    }
                    holder.dateText.setText(updateTime);
                } catch (Exception e) {
                }
                // An empty car price becomes "0" before parsing, so the row shows a zero price
                // rather than failing.
                String carPrice = CommonUtils.isNotEmpty(carInfo.getCarPrice()) ? carInfo.getCarPrice() : "0";
                String price = FileUtil.formatSize(Float.parseFloat(carPrice));

                holder.carPriceText.setText(MessageFormat.format("{0}万", price));
                // Swipe to reveal delete follows swipeEnabled, which setSelectMode turns off while
                // select mode is active.
                holder.swipeLayout.setSwipeEnabled(swipeEnabled);
                holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

                holder.splitLine.setVisibility(View.VISIBLE);// 分割线显示
                holder.remarkSplitLine.setVisibility(View.GONE);
                // 自营车源显示标签
                if ("che300_operation".equals(carInfo.getCarSource_())) {
                    holder.selfCarImage.setVisibility(View.VISIBLE);
                } else {
                    holder.selfCarImage.setVisibility(View.GONE);
                }
                holder.contentView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // In select mode a tap toggles the checkbox, and the checked listener set
                        // above then updates selectedPositions.
                        CheckBox cb = (CheckBox) v.findViewById(R.id.cb_select);
                        if (cb.getVisibility() == View.VISIBLE) {
                            if (cb.isChecked()) {
                                cb.setChecked(false);
                            } else {
                                cb.setChecked(true);
                            }
                        } else {
                            SwipeLayout sl = holder.swipeLayout;
                            // With the row swiped open, a tap only closes it, so a stray tap does
                            // not open the detail page.
                            if (sl.getOpenStatus() == SwipeLayout.Status.Open) {
                                sl.close(true);
                            } else {
                                // Only cars whose status string is "1" open a detail page; other
                                // rows ignore the tap.
                                if (!"1".equals(carInfo.getCarStatus())) {
                                    return;
                                }
                                // 自营车源且有详情URL时跳转网页
                                if ("che300_operation".equals(carInfo.getCarSource_()) && !CommonUtils.isNullOrNullString(carInfo.getCarDetailURL())) {
                                    context.startActivity(new Intent(context, SimpleWebViewActivity.class).putExtra("url", carInfo.getCarDetailURL()));
                                } else {
                                    String stickInfo = "未置顶";
                                    if (carInfo.stick) {
                                        stickInfo = "已置顶";
                                    }
                                    Intent intent = new Intent(context, CarDetailActivity.class);
                                    intent.putExtra("id", carInfo.getCarID());
                                    intent.putExtra("stick", stickInfo);
                                    // The "Judge" extra depends on which activity hosts the list;
                                    // for any other context no "Judge" extra is sent.
                                    if (context instanceof NaviActivity) {
                                        intent.putExtra("Judge", "car_detail_from_car_frament");
                                    } else if (context instanceof FilterCarListActivity) {
                                        intent.putExtra("Judge", judgeSource);
                                    } else if (context instanceof SubscriptionCarListActivity) {
                                        intent.putExtra("Judge", "car_detail_from_my_subscribe");
                                    } else if (context instanceof NewCarListActivity) {
                                        intent.putExtra("Judge", "car_detail_from_home_search_list");
                                    }
                                    context.startActivity(intent);
                                }
                            }
                        }
                    }
                });
                // Delete handlers are attached only in manage mode; rows bound outside it keep no
                // delete listener of their own.
                if (manageMode) {
                    final OnClickListener listener = new FavoriteDeleteListener(holder);
                    // The long-click dialog and the delete text share one FavoriteDeleteListener,
                    // so both go through the same delete path.
                    holder.swipeLayout.setOnLongClickListener(v -> handleLongClick(holder, listener, v));
                    holder.deleteText.setOnClickListener(listener);
                }

                break;
        }
    }

    /**
     * Returns false, leaving the long click unconsumed, while swiping is disabled or the row is in
     * select mode; otherwise it shows the item operation dialog and consumes the click.
     */
    private boolean handleLongClick(ViewHolder holder, OnClickListener listener, View v) {
        if (!swipeEnabled) {
            return false;
        }
        CheckBox cb = (CheckBox) holder.contentView.findViewById(R.id.cb_select);
        if (cb.getVisibility() == View.VISIBLE) {
            return false;
        }
        UiHelper.showItemOpDialog(context, false, listener);
        return true;
    }

    @Override
    public int getItemCount() {
        int count = cars.size();
        if (headerShown) {
            count++;
        }
        if (noSearchShown) {
            count++;
        }
        count += extraViews.size();
        if (footerVisible) {
            count++;
        }
        return count;
    }

    /**
     * Neither showHeader nor hideHeader notifies the RecyclerView, so the caller must refresh the
     * list after changing the header.
     */
    public void showHeader() {
        headerShown = true;
    }

    public void hideHeader() {
        headerShown = false;
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
        notifyItemChanged(0);
    }

    /**
     * Adding or removing the no-results row is reported only when the state actually changes,
     * always at position 1.
     */
    public void showNoSearch() {
        if (!noSearchShown) {
            noSearchShown = true;
            notifyItemInserted(1);
        }
    }

    public void hideNoSearch() {
        if (noSearchShown) {
            noSearchShown = false;
            notifyItemRemoved(1);
        }
    }

    /**
     * Has no visible effect by itself; the footer row is added by the next setCars call.
     */
    public void enableFooter() {
        footerEnabled = true;
    }

    @Override
    public void setCars(List<CarInfo> cars) {
        // Appends to the existing list instead of replacing it; the parameter shadows the field,
        // so carCount is the size of the new batch only.
        this.cars.addAll(cars);
        int carCount = cars.size();
        // Finds the adapter position of the first new car; e.g. 10 old cars plus 5 new, header
        // shown and two extra views give 15 - 5 + 1 + 2 = 13.
        int pos = this.cars.size() - carCount;
        if (headerShown) {
            pos++;
        }
        if (noSearchShown) {
            // The no-results row is redrawn because whether it shows its title depends on whether
            // the car list is empty.
            notifyItemChanged(1);
            pos++;
        }
        pos += extraViews.size();
        if (footerEnabled) {
            if (!footerVisible) {
                footerVisible = true;
                // On the first batch after enableFooter the footer is inserted together with the
                // cars, so the range is one longer, e.g. 6 rows at 13 for 5 new cars.
                notifyItemRangeInserted(pos, carCount + 1);
            } else {
                notifyItemRangeInserted(pos, carCount);
            }
        } else {
            notifyItemRangeInserted(pos, carCount);
        }
    }

    /**
     * 清空车源信息
     **/
    @Override
    public void clear() {
        // Header, no-results row and extra views stay; only the cars and the footer go, and
        // selectedPositions is left unchanged.
        footerVisible = false;
        cars.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, matching the one looked up in ViewHolder.
        return R.id.sl_favorite;
    }

    @Override
    public List<CarInfo> getCars() {
        // Returns the live list, so changes made by the caller bypass the adapter's notifications.
        return cars;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Select mode and swipe are mutually exclusive, and entering or leaving select mode drops
     * every selection; rows are not rebound here, so the caller must refresh to show or hide the
     * checkboxes.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectable = selectMode;
        setSwipeEnabled(!selectMode);
        selectedPositions.clear();
    }

    /**
     * Returns the live list of adapter positions, which the checkbox listeners keep changing.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Unticks every row.
     */
    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public boolean isHeaderShown() {
        return headerShown;
    }

    public void setHeaderShown(boolean headerShown) {
        this.headerShown = headerShown;
    }

    /**
     * pendingState is only stored and returned here; nothing else in this class reads it.
     */
    public boolean isPendingState() {
        return pendingState;
    }

    public void setPendingState(boolean pendingState) {
        this.pendingState = pendingState;
    }

    /**
     * Extra views get types 0, -1, -2 and so on, their index in extraViewTypes negated, so a
     * view keeps its type when other extra views are removed. These can never clash with the
     * fixed types 1 to 5. toExtraViewIndex maps a type back to the view's current index.
     */
    private int toExtraViewType(int index) {
        return extraViewTypes.indexOf(extraViews.get(index)) * INVALID_INDEX;
    }

    /**
     * Dividing by -1 turns a type such as -2 back into index 2 of extraViewTypes; the result is -1
     * if that view is no longer in extraViews.
     */
    private int toExtraViewIndex(int type) {
        return extraViews.indexOf(extraViewTypes.get(type / INVALID_INDEX));
    }

    /**
     * 删除事件的监听
     **/
    class FavoriteDeleteListener implements OnClickListener {
        ViewHolder holder;

        public FavoriteDeleteListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Acts only for the delete view's id and only while the holder is still bound to a
            // row, so clicks on a detached row do nothing.
            if (v.getId() == R.id.favorite_delete && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The dialog is shown here and dismissed by deleteHandler once the message has
                // been handled.
                loadingDialog.show();
                int position = holder.getAdapterPosition();
                // The removal is posted as a message, not done inline, so it runs after this click
                // callback returns.
                deleteHandler.obtainMessage(MSG_ITEM_REMOVED, position).sendToTarget();
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        private View contentView;
        public SwipeLayout swipeLayout;
        public CheckBox selectBox;
        private ImageView favoriteImage;
        private TextView titleText;
        TextView infoText;
        private TextView carPriceText;
        private TextView vprText;
        private TextView evalPriceText;
        private TextView deleteText;
        private TextView dateText;
        TextView platText;
        LinearLayout valueLayout;
        LinearLayout evalPriceLayout;
        private ImageView splitLine;
        private View remarkSplitLine;
        private TextView recordCountText;
        private ImageView loadingImage;
        private TextView footerText;
        private LinearLayout titleLayout;
        private TextView lineText;
        ImageView selfCarImage; // 自营车标志
        ImageView videoTipImage;// 视频标志
        private ImageView bookingImage;

        /**
         * Only the views used by the given type are looked up, so fields for other types stay
         * null; bindItem must read only the fields that match the row's type.
         */
        public ViewHolder(View view, int viewType) {
            super(view);
            this.contentView = view;
            switch (viewType) {
                case VIEW_TYPE_FOOTER:
                    // Reads the static manageMode at creation, the same flag createItemViewHolder
                    // used to pick the footer layout, so the lookups match the inflated views.
                    if (manageMode) {
                        this.recordCountText = (TextView) this.contentView.findViewById(R.id.tv_record_count);
                    } else {
                        this.loadingImage = (ImageView) this.contentView.findViewById(R.id.iv_loading);
                        this.footerText = (TextView) this.contentView.findViewById(R.id.tv_footer);
                    }
                    break;
                case VIEW_TYPE_HEADER:
                    break;
                case VIEW_TYPE_CAR:
                    // bookingImage is not set for car rows, and car rows set none of the footer or
                    // no-results fields.
                    selectBox = (CheckBox) this.contentView.findViewById(R.id.cb_select);
                    swipeLayout = (SwipeLayout) this.contentView.findViewById(R.id.sl_favorite);
                    favoriteImage = (ImageView) this.contentView.findViewById(R.id.iv_favorite);
                    titleText = (TextView) this.contentView.findViewById(R.id.tv_title);
                    infoText = (TextView) this.contentView.findViewById(R.id.tv_info);
                    carPriceText = (TextView) this.contentView.findViewById(R.id.tv_new_car_price);
                    vprText = (TextView) this.contentView.findViewById(R.id.tv_vpr);
                    evalPriceText = (TextView) this.contentView.findViewById(R.id.tv_eval_price);
                    deleteText = (TextView) this.contentView.findViewById(R.id.favorite_delete);
                    dateText = (TextView) this.contentView.findViewById(R.id.date);
                    platText = (TextView) this.contentView.findViewById(R.id.tv_plat);
                    valueLayout = (LinearLayout) this.contentView.findViewById(R.id.ll_value);
                    evalPriceLayout = (LinearLayout) this.contentView.findViewById(R.id.ll_eval_price);
                    splitLine = (ImageView) this.contentView.findViewById(R.id.split_line);
                    remarkSplitLine = this.contentView.findViewById(R.id.view_remark_split_line);
                    selfCarImage = (ImageView) this.contentView.findViewById(R.id.iv_self_car);
                    videoTipImage = (ImageView) this.contentView.findViewById(R.id.iv_video_tip);
                    break;

                case VIEW_TYPE_NO_SEARCH:
                    try {
                        // A failed lookup or cast is swallowed, leaving these fields null, which
                        // bindItem checks before using them.
                        titleLayout = (LinearLayout) this.contentView.findViewById(R.id.ll_title);
                        lineText = (TextView) this.contentView.findViewById(R.id.tv_line);
                    } catch (Exception e) {
                    }
                    break;
                case VIEW_TYPE_BOOKING:
                    // Booking rows look up only the image; bindItem reads other booking views
                    // through contentView.
                    bookingImage = (ImageView) this.contentView.findViewById(R.id.iv_booking);
                    break;
            }
        }
    }
}
