/*
 * Drives a RecyclerView of messages with swipe-to-delete and multi-select. Rows can include an
 * optional header at 0, an optional footer at 1, the messages, and an optional count row at the
 * end. getItemCount, getItemViewType, getMessageAt and appendMessages all follow that layout. Taps
 * either toggle selection, close an open swipe, or route by the message's kind. A car-detail link
 * is first checked on a pool thread; the result is posted to messageHandler, which opens the page
 * or shows a toast and then closes the loading dialog. Deletes are passed to the Host activity,
 * which does the removal.
 */
package com.privetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.privetor.component.LoadingDialog;
import com.privetor.component.ToggleListener;
import com.privetor.component.swipe.SwipeLayout;
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter;
import com.privetor.data.DataLoader;
import com.privetor.data.MessageInfo;
import com.privetor.data.RestResult;
import com.privetor.data.message.MessageType;
import com.privetor.util.CommonUtils;
import com.privetor.util.ImageUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import com.ralrevel.toc.module.message.MessageRouter;
import com.ralrevel.toc.module.message.MessageActivity;
import com.ralrevel.toc.nav.LoginRouteKt;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.util.ViewUtilKt;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerSwipeAdapter {
    /**
     * TYPE_SUBSCRIBE_HEADER shares the value 2 with TYPE_HEADER, and TYPE_LOADING shares 3 with
     * TYPE_FOOTER. So the types returned by getItemViewType land in those cases in createHolder,
     * bindHolder and ViewHolder.
     */
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_FOOTER = 3;
    private static final int TYPE_COUNT = 1;
    private static final int TYPE_SUBSCRIBE_HEADER = 2;
    private static final int TYPE_LOADING = 3;
    private Activity activity;
    private Host host;
    private List<MessageInfo> messages = new ArrayList<>();
    /**
     * When true, adapter position 0 is the header row and message indexes shift by one.
     */
    private boolean hasHeader = false;
    /**
     * When true, adapter position 1 is the footer row and message indexes shift by one more.
     */
    private boolean hasFooter = false;
    /**
     * Set by enableLoadMore; once set, the next appendMessages adds the count row.
     */
    private boolean hasMore = false;
    /**
     * Whether the count row is present as the last adapter position.
     */
    private boolean hasMoreFooter = false;
    private boolean showRecentHint = true;
    /**
     * Holds adapter positions, so any header or footer offset is included.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private boolean swipeEnabled = false;
    private boolean editMode;
    private boolean refreshing = false;
    protected DataLoader dataLoader;
    private LoadingDialog loadingDialog;

    /**
     * The type bound makes the caller both the Activity used for inflation and navigation and the
     * Host that receives delete requests.
     */
    public <A extends Activity & Host> MessageAdapter(A activity) {
        this.activity = activity;
        this.host = activity;
        this.loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("加载中");
        dataLoader = DataLoader.getInstance(this.activity);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = null;
        switch (viewType) {
            case TYPE_MESSAGE:
                // Message rows are inflated against the parent without attaching, so their layout
                // params fit the RecyclerView.
                view = inflater.inflate(R.layout.sys_msg_item, parent, false);
                break;
            case TYPE_HEADER:
                // Other rows are inflated without a parent, so the footer and count rows set their
                // params by hand below.
                view = inflater.inflate(R.layout.car_list_header, null);
                break;
            case TYPE_FOOTER:
                view = inflater.inflate(R.layout.no_record, null);
                // The footer row spans the width, with a 100dp top margin and a white background.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, UiHelper.dpToPx((Context) activity, 100.0F), 0, 0);
                view.setLayoutParams(params);
                view.setBackgroundColor(Color.WHITE);
                break;
            case TYPE_COUNT:
                view = inflater.inflate(R.layout.record_count, null);
                // The count row spans the width, is 35dp tall, and is centred.
                LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        UiHelper.dpToPx((Context) activity, 35.0F));
                countParams.gravity = Gravity.CENTER;
                view.setLayoutParams(countParams);
                break;
        }
        // A view type none of the cases match gets a null holder.
        if (view != null) {
            return new ViewHolder(view, viewType);
        } else {
            return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    public void bindHolder(ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_MESSAGE:
                if (editMode) {
                    viewHolder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectBox.setVisibility(View.GONE);
                }
                // Hands the row to the swipe item manager inherited from RecyclerSwipeAdapter.
                mItemManger.bind(viewHolder.itemView, position);
                if (selectedPositions.contains(position)) {
                    viewHolder.selectBox.setChecked(true);
                } else {
                    viewHolder.selectBox.setChecked(false);
                }
                // The checkbox state is restored before this listener is attached.
                viewHolder.selectBox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemChecked(viewHolder, buttonView, isChecked));
                // The adapter position is read at click time, so it stays correct after rows above
                // are inserted or removed.
                viewHolder.rootView.setOnClickListener(v -> onItemClick(viewHolder, viewHolder.getAdapterPosition(), v));
                // One delete listener serves both the swipe delete button and the long-press
                // dialog.
                MessageDeleteListener deleteListener = new MessageDeleteListener(viewHolder);
                viewHolder.swipeLayout.setOnLongClickListener(v -> handleLongClick(viewHolder, deleteListener, v));
                viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled);
                viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                MessageInfo item = getMessageAt(position);
                viewHolder.deleteText.setOnClickListener(deleteListener);
                viewHolder.dateText.setText(CommonUtils.formatDateTimeSmart(item.getDateString()));
                String type = item.getType();
                MessageType.ViewConfig viewConfig = null;
                if (item.getMessageType() != null) {
                    viewConfig = item.getMessageType().getViewConfig();
                } else {
                    Log.w("MessageListAdapter", "onBindViewHolder: 未找到消息配置  " + type);
                }
                viewHolder.titleText.setText(Html.fromHtml(item.getContent()));
                // Without a view config, the defaults are no image, no divider, and a visible
                // read-more prompt. The message type string then picks the prompt text, and only
                // SYSTEM_MSG and USER_COUPON show an image, through showImage.
                if (viewConfig == null) {
                    viewHolder.imageView.setVisibility(View.GONE);
                    viewHolder.dividerView.setVisibility(View.GONE);
                    viewHolder.readMoreText.setText("阅读全文");
                    ViewUtilKt.setVisible(viewHolder.readMoreText, true);
                    ViewUtilKt.setVisible(viewHolder.readMoreButton, true);
                    if ("SYSTEM_MSG".equals(type)) {
                        viewHolder.showImage(item.getPicUrl());
                    } else if ("USER_COUPON".equals(type)) {
                        viewHolder.readMoreText.setText("立即查看");
                        viewHolder.showImage(item.getPicUrl());
                    } else if ("C2C_FAVOR_CAR_EVAL_MSG".equals(type)) {
                        viewHolder.readMoreText.setText("戳我，高价卖车");
                    } else if ("C2C_BUY_CAR_EVAL_MSG".equals(type)) {
                        viewHolder.readMoreText.setText("戳我，立即预约");

                    } else if ("C2C_GROUPCAST_MSG".equals(type) || "SUBSCRIBE_HAS_NEW_CAR_MSG".equals(type)) {
                        viewHolder.readMoreText.setText("查看详情");
                    }
                } else {
                    // With a view config, the divider, the image and the read-more prompt each
                    // follow its flags.
                    if (!viewConfig.isShowDivider()) {
                        viewHolder.dividerView.setVisibility(View.GONE);
                    } else {
                        viewHolder.dividerView.setVisibility(View.VISIBLE);
                    }
                    if (!viewConfig.isShowImg()) {
                        viewHolder.imageView.setVisibility(View.GONE);
                    } else {
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                        ImageUtils.DisplayOptions options = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.msg_place_holder);
                        ImageUtils.load(item.getPicUrl(), viewHolder.imageView, options);
                    }
                    viewHolder.readMoreText.setText(viewConfig.getReadMore());
                    ViewUtilKt.setVisible(viewHolder.readMoreText, viewConfig.isShowReadMore());
                    ViewUtilKt.setVisible(viewHolder.readMoreButton, viewConfig.isShowReadMore());
                }
                break;
            case TYPE_COUNT:
                // When the hint is off, the text from the record_count layout is left as it is.
                if (showRecentHint)
                    viewHolder.footerText.setText("- 仅展示最近1个月的消息 -");
                break;
            case TYPE_FOOTER:
                break;
            case TYPE_HEADER:
                break;
        }
    }

    private void onItemChecked(ViewHolder viewHolder, CompoundButton buttonView, boolean isChecked) {
        // Uses the holder's live adapter position, matching the positions restored in bindHolder.
        int position = viewHolder.getAdapterPosition();
        if (isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position);
            }
        } else {
            selectedPositions.remove(Integer.valueOf(position));
        }
        // Compares against the message count, not getItemCount, so header, footer and count rows
        // never count toward a full selection.
        if (selectedPositions.size() == messages.size()) {
            // selectListener may be unset; then selection changes are only recorded.
            if (selectListener != null) {
                selectListener.onToggled(true);
            }
        } else {
            if (selectListener != null) {
                selectListener.onToggled(false);
            }
        }
    }

    private void onItemClick(ViewHolder viewHolder, int position, View v) {
        CheckBox selectBox = v.findViewById(R.id.cb_select);
        // A visible checkbox means edit mode, so a tap toggles it and onItemChecked records the
        // change.
        if (selectBox.getVisibility() == View.VISIBLE) {
            if (selectBox.isChecked()) {
                selectBox.setChecked(false);
            } else {
                selectBox.setChecked(true);
            }
        } else {
            SwipeLayout swipeLayout = viewHolder.swipeLayout;
            // A tap on a row whose swipe is open only closes it.
            if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                swipeLayout.close(true);
            } else {
                MessageInfo messageInfo = getMessageAt(position);
                try {
                    // A numeric version above the fixed threshold opens the message screen
                    // instead. A non-numeric version throws NumberFormatException, which is
                    // caught, and routing falls through to the checks below.
                    if (CommonUtils.isNotEmpty(messageInfo.getVersion()) && Integer.parseInt(messageInfo.getVersion()) > Integer.parseInt("337")) {
                        activity.startActivity(new Intent(activity, MessageActivity.class));
                        return;
                    }
                } catch (NumberFormatException ignore) {}
                // Routing goes by the prefix of getT. OPEN goes to MessageRouter, and URL opens
                // the link. Any other prefix does nothing.
                if (messageInfo.getT().startsWith("OPEN")) {
                    MessageRouter.dispatchMessage(activity, messageInfo);
                    return;
                } else if (messageInfo.getT().startsWith("URL")) {
                    String url = messageInfo.getUrl();
                    if (url != null) {
                        if (url.startsWith("che300://open/native/car_detail/")) {
                            // The car id is the text after the car-detail prefix: the prefix
                            // followed by 12345 gives "12345".
                            String carId = url.substring("che300://open/native/car_detail/".length());
                            loadingDialog.show();
                            // The existence check runs on a pool thread, and the dialog stays up
                            // until messageHandler dismisses it.
                            ThreadPoolUtils.execute(() -> checkCarAndOpen(carId));
                        } else {
                            // Other links are posted as what 3 with the MessageInfo itself, so the
                            // handler routes them through login-aware navigation.
                            messageHandler.obtainMessage(3, messageInfo).sendToTarget();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs off the main thread, so it only posts results: what 3 with the id opens the car, and
     * what 2 carries the toast text.
     */
    private void checkCarAndOpen(String carId) {
        RestResult result = dataLoader.checkCarExist(carId);
        if (result.isSuccess()) {
            // On success the result data is cast to Boolean and read as whether the car exists.
            if ((Boolean) result.getData()) {
                messageHandler.obtainMessage(3, carId).sendToTarget();
            } else {
                messageHandler.obtainMessage(2, "车源已下架").sendToTarget();
            }
        } else {
            messageHandler.obtainMessage(2, result.getMessage()).sendToTarget();
        }
    }

    private boolean handleLongClick(ViewHolder holder, MessageDeleteListener deleteListener, View v) {
        // Long-press is ignored while swiping is off, which setEditMode arranges in edit mode.
        if (!swipeEnabled) {
            return false;
        }
        CheckBox selectBox = holder.rootView.findViewById(R.id.cb_select);
        if (selectBox.getVisibility() == View.VISIBLE) {
            //多选模式下不响应长按
            return false;
        }
        // Returning true consumes the long-press once the delete dialog is shown.
        UiHelper.showItemOpDialog(activity, false, deleteListener);
        return true;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.sl_message;
    }

    @Override
    public int getItemCount() {
        // Example: 5 messages with the header and count row shown gives 7.
        int size = messages.size();
        if (hasHeader) {
            size++;
        }

        if (hasFooter) {
            size++;
        }

        if (hasMoreFooter) {
            size++;
        }
        return size;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: header at 0, footer at 1, count row at the last position, and
        // everything else is a message.
        if (hasHeader && position == 0) {
            return TYPE_SUBSCRIBE_HEADER;
        }
        if (hasFooter && position == 1) {
            return TYPE_LOADING;
        }
        if (hasMoreFooter && position == getItemCount() - 1) {
            return TYPE_COUNT;
        }
        return TYPE_MESSAGE;
    }

    /**
     * Created without a Looper, so it handles messages on the looper of the thread that builds the
     * adapter; the background check posts its results here.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    Intent intent;
                    // A String payload is a car id from checkCarAndOpen, and it opens the car
                    // detail page in a new task.
                    if (msg.obj instanceof String) {
                        intent = new Intent(activity, CarDetailActivity.class);
                        intent.putExtra("id", (String) msg.obj);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else if (msg.obj instanceof MessageInfo) {
                        MessageInfo info = (MessageInfo) msg.obj;
                        LoginRouteKt.routeWithLogin(RouteBuilder.Companion.from(activity).url(info.getUrl()), info.getNeedLogin(), null);
                    }
                }
                break;
                case 2:
                    String message = (String) msg.obj;
                    ToastUtils.showToastWithDuration(activity, message, Toast.LENGTH_SHORT);
                    break;
            }
            // Runs after every message, so the loading dialog closes on success, on failure, and
            // on paths where it was never shown.
            loadingDialog.dismiss();
        }

    };


    /**
     * Only the views for the holder's view type are looked up; the other fields stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox selectBox;
        public SwipeLayout swipeLayout;
        View rootView;
        TextView dateText;
        TextView titleText;
        ImageView imageView;
        TextView deleteText;
        TextView readMoreText;
        ImageButton readMoreButton;
        View dividerView;
        private TextView footerText;

        /**
         * Shows both the image and the divider, and loads the URL with the message placeholder.
         */
        public void showImage(String url) {
            imageView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            ImageUtils.DisplayOptions options = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.msg_place_holder);
            ImageUtils.load(url, imageView, options);
        }

        public ViewHolder(View itemView, int type) {
            super(itemView);
            this.rootView = itemView;
            switch (type) {
                case TYPE_MESSAGE:
                    dateText = rootView.findViewById(R.id.tv_msg_date);
                    titleText = rootView.findViewById(R.id.tv_msg_title);
                    imageView = rootView.findViewById(R.id.iv_msg_image);
                    deleteText = rootView.findViewById(R.id.message_delete);
                    readMoreText = rootView.findViewById(R.id.tv_read_more);
                    readMoreButton = rootView.findViewById(R.id.ib_read_more);
                    selectBox = rootView.findViewById(R.id.cb_select);
                    dividerView = rootView.findViewById(R.id.v_divider);
                    swipeLayout = rootView.findViewById(R.id.sl_message);
                    break;
                case TYPE_COUNT:
                    footerText = rootView.findViewById(R.id.tv_record_count);
                    break;
                case TYPE_FOOTER:
                    break;
                case TYPE_HEADER:
                    break;
            }
        }
    }

    /**
     * The new rows start after the old messages plus the header and footer offsets. Example: 10
     * old messages, 5 new, header shown, no footer, and hasMore set for the first time. Rows are
     * inserted from 11 with a range of 6, which covers the 5 messages and the newly added count
     * row.
     */
    public void appendMessages(List<MessageInfo> list) {
        this.messages.addAll(list);
        int size = list.size();
        int itemCount = messages.size() - size;
        int insertedPos = itemCount;
        if (hasHeader) {
            insertedPos++;
        }
        if (hasFooter) {
            insertedPos++;
        }
        if (hasMore) {
            if (!hasMoreFooter) {
                this.hasMoreFooter = true;
                this.notifyItemRangeInserted(insertedPos, size + 1);
            } else {
                this.notifyItemRangeInserted(insertedPos, size);
            }
        } else {
            this.notifyItemRangeInserted(insertedPos, size);
        }
    }

    /**
     * Also drops the count row, so the next append after enableLoadMore adds it again.
     */
    public void clearMessages() {
        this.hasMoreFooter = false;
        this.messages.clear();
        this.notifyDataSetChanged();
    }

    /**
     * The footer always sits at position 1, so showing or hiding it notifies that single position.
     */
    public void showFooter() {
        if (!hasFooter) {
            this.hasFooter = true;
            this.notifyItemInserted(1);
        }
    }

    public void hideFooter() {
        if (hasFooter) {
            this.hasFooter = false;
            this.notifyItemRemoved(1);
        }
    }

    public void enableLoadMore() {
        this.hasMore = true;
    }

    /**
     * Does not notify; the caller must refresh the list afterwards.
     */
    public void setMessages(List<MessageInfo> list) {
        this.messages.clear();
        this.messages.addAll(list);
    }

    public void setSwipeEnabled(boolean enable) {
        this.swipeEnabled = enable;
    }

    /**
     * Swiping is the inverse of edit mode, and the selection is emptied. Visible rows keep their
     * old checkbox visibility until they are rebound.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
        setSwipeEnabled(!edit);
        selectedPositions.clear();
    }

    /**
     * Returns the live list of adapter positions, not a copy.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Subtracts one for each of the header and the footer. Example: with both shown, position 2
     * maps to messages[0].
     */
    private MessageInfo getMessageAt(int position) {
        int offset = 0;
        if (hasHeader) {
            offset += 1;
        }
        if (hasFooter) {
            offset += 1;
        }
        return messages.get(position - offset);
    }

    /**
     * Uses the same offset as getMessageAt and does not notify.
     */
    public void removeMessage(int position) {
        int offset = 0;
        if (hasHeader) {
            offset += 1;
        }
        if (hasFooter) {
            offset += 1;
        }
        messages.remove(position - offset);
    }

    public class MessageDeleteListener implements View.OnClickListener {
        ViewHolder holder;

        public MessageDeleteListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.ll_message_delete || id == R.id.message_delete
                    || id == R.id.tv_message_delete_in_dialog) {
                // The holder's current position is read at click time, and a row that is no longer
                // in the adapter is skipped.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                //点击删除
                MessageInfo messageInfo = getMessageAt(adapterPosition);
                // Reports the message count before the deletion, because this listener removes
                // nothing itself.
                host.onDataCountChanged(messages.size());
                // The removal is left to the host, which gets the message id and its adapter
                // position along with the status "-1".
                host.deleteMessages("-1", messageInfo.getId(), adapterPosition);
            }
        }
    }

    /**
     * The list screen that owns the rows: told the message count before a row is deleted, and asked to delete it.
     */
    public interface Host {
        void onDataCountChanged(int count);

        /**
         * position is an adapter position, so it includes any header or footer offset.
         */
        void deleteMessages(String status, String recordIds, int position);
    }

    private ToggleListener selectListener;

    public void setSelectListener(ToggleListener listener) {
        this.selectListener = listener;
    }

    /**
     * Does not rebind; the count row picks up the change the next time it is bound.
     */
    public void setShowRecentHint(boolean show) {
        if (this.showRecentHint != show) {
            this.showRecentHint = show;
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {

    }

    public List<MessageInfo> getMessages() {
        return this.messages;
    }

    /**
     * Only changes the offset used by later calls; the caller must refresh the list.
     */
    public void showHeader() {
        this.hasHeader = true;
    }

    public void hideHeader() {
        this.hasHeader = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }
}
