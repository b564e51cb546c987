/*
 * Fills six message rows from one category load and opens the message list for a tapped row.
 * onResume starts a load through onReload, which shows the NetHintView as a loading state. On
 * success the hint view is hidden and showCategories sorts each server category into a row by its
 * type ids through rowOf. On failure a toast is shown and the hint view turns into its bad-network
 * state, whose reload click calls onReload again. The per-row view arrays, TYPE_KEYS and the
 * msg_type numbers passed to openList all use the same row order, so they must change together.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.component.NetHintView;
import com.privetor.data.message.MsgCategory;
import com.ralrevel.toc.module.message.MsgCategoryLoader;

import kotlin.Unit;

/**
 * Message center of six fixed rows: system, price, car-source, business, secretary and
 * interaction messages. Each row shows the latest message, its time and the unread count of the
 * server's categories whose types it gathers, and opens MessageListActivity with its msg_type.
 */
public class MessageActivity extends NoFragmentActivity {

    /**
     * The message types of each msg_type (0-5) of MessageListActivity, as it requests them.
     */
    private static final String[] TYPE_KEYS = {
            "SYSTEM_MSG,USER_COUPON_MSG,C2C_LOTTERY_RESULT",
            "PRICE_MSG",
            "TOPIC_MSG,C2C_GROUPCAST_MSG,C2C_OWN_BUSINESS_MSG",
            "C2C_MTA_FAIL_MSG,C2C_MTA_SUCC_MSG,C2C_VH_HIS_SUCC_MSG,C2C_VH_HIS_FAIL_MSG,C2C_EN_SALE_SUCC_MSG,C2C_INS_FAIL_MSG,C2C_INS_SUCC_MSG,C2C_NEW_ILLEGAL_MSG",
            "C2C_FAVOR_CAR_EVAL_USER,C2C_BUY_CAR_EVAL_USER,C2C_BUY_CAR_EVAL_GROUP",
            "COMMENT_PRAISE,COMMENT_REPLY,TOPIC_REJECT,TOPIC_PRAISE,TOPIC_REPLY"};

    @BindView(R.id.title) TextView title;
    @BindView(R.id.icon1) ImageButton icon1;
    @BindView(R.id.icon2) ImageButton icon2;
    @BindView(R.id.head) RelativeLayout headerRl;
    @BindView(R.id.iv_sys) ImageView ivSys;
    @BindView(R.id.tv_sys_title) TextView tvSysTitle;
    @BindView(R.id.tv_sys_recent) TextView tvSysRecent;
    @BindView(R.id.tv_sys_timestamp) TextView tvSysTimestamp;
    @BindView(R.id.tv_sys_count) TextView tvSysCount;
    @BindView(R.id.iv_price) ImageView ivPrice;
    @BindView(R.id.tv_price_title) TextView tvPriceTitle;
    @BindView(R.id.tv_price_recent) TextView tvPriceRecent;
    @BindView(R.id.tv_price_timestamp) TextView tvPriceTimestamp;
    @BindView(R.id.tv_price_count) TextView tvPriceCount;
    @BindView(R.id.iv_maintain) ImageView ivMaintain;
    @BindView(R.id.tv_maintain_title) TextView tvMaintainTitle;
    @BindView(R.id.tv_maintain_recent) TextView tvMaintainRecent;
    @BindView(R.id.tv_maintain_timestamp) TextView tvMaintainTimestamp;
    @BindView(R.id.tv_maintain_count) TextView tvMaintainCount;
    @BindView(R.id.iv_topic) ImageView ivTopic;
    @BindView(R.id.tv_topic_title) TextView tvTopicTitle;
    @BindView(R.id.tv_topic_recent) TextView tvTopicRecent;
    @BindView(R.id.tv_topic_timestamp) TextView tvTopicTimestamp;
    @BindView(R.id.tv_topic_count) TextView tvTopicCount;
    @BindView(R.id.tv_interact_title) TextView tvInteractTitle;
    @BindView(R.id.tv_interact_recent) TextView tvInteractRecent;
    @BindView(R.id.tv_interact_timestamp) TextView tvInteractTimestamp;
    @BindView(R.id.tv_interact_count) TextView tvInteractCount;
    @BindView(R.id.iv_secretary) ImageView ivSecretary;
    @BindView(R.id.tv_secretary_title) TextView tvSecretaryTitle;
    @BindView(R.id.tv_secretary_recent) TextView tvSecretaryRecent;
    @BindView(R.id.tv_secretary_timestamp) TextView tvSecretaryTimestamp;
    @BindView(R.id.tv_secretary_count) TextView tvSecretaryCount;
    @BindView(R.id.rl_sys) RelativeLayout rlSys;
    @BindView(R.id.rl_price) RelativeLayout rlPrice;
    @BindView(R.id.rl_maintain) RelativeLayout rlMaintain;
    @BindView(R.id.rl_topic) RelativeLayout rlTopic;
    @BindView(R.id.rl_secretary) RelativeLayout rlSecretary;
    @BindView(R.id.rl_interact) RelativeLayout rlInteract;
    /**
     * Overlay that shows loading and no-network states over the rows.
     */
    @BindView(R.id.view_stub_no_net) NetHintView mViewStub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Binding must follow setContentView, because the annotated views are looked up in that
        // layout.
        ButterKnife.bind(this);
        title.setText("消息中心");
        // The first load is not started here; onResume runs right after onCreate and loads it.
        mViewStub.setBadReloadClick(v -> onReload());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts change while the user reads, so the rows are reloaded every time.
        onReload();
    }

    @OnClick(R.id.icon4)
    void onReload() {
        // Each call shows the loading state first, so repeated reloads show the same state until a
        // reply arrives.
        mViewStub.showLoading();
        // The callbacks are Kotlin functions, so each returns Unit.INSTANCE to satisfy their type.
        MsgCategoryLoader.INSTANCE.loadCategories(category -> {
            mViewStub.setVisibility(View.GONE);
            showCategories(category);
            return Unit.INSTANCE;
        }, msg -> {
            showToast(msg);
            mViewStub.showBadNetView();
            return Unit.INSTANCE;
        });
    }

    /**
     * Each category counts for the row whose types hold one of its types; a row shows the latest
     * message of its categories and the sum of their unread counts.
     */
    private void showCategories(MsgCategory category) {
        // A reply that comes after the user has left is dropped.
        if (isFinishing()) return;
        // Index i of these arrays is the row of TYPE_KEYS[i] and of msg_type i; for example index
        // 2 is the topic row and index 3 the maintain row.
        TextView[] recent = {tvSysRecent, tvPriceRecent, tvTopicRecent, tvMaintainRecent, tvSecretaryRecent, tvInteractRecent};
        TextView[] time = {tvSysTimestamp, tvPriceTimestamp, tvTopicTimestamp, tvMaintainTimestamp, tvSecretaryTimestamp, tvInteractTimestamp};
        TextView[] count = {tvSysCount, tvPriceCount, tvTopicCount, tvMaintainCount, tvSecretaryCount, tvInteractCount};
        int[] unread = new int[TYPE_KEYS.length];
        String[] latest = new String[TYPE_KEYS.length];
        // Old texts are cleared first, so a row that no longer matches any category shows blank
        // text instead of stale text.
        for (int row = 0; row < TYPE_KEYS.length; row++) {
            recent[row].setText(null);
            time[row].setText(null);
        }
        if (category != null && category.getList() != null) {
            for (MsgCategory.MsgListInfo info : category.getList()) {
                int row = rowOf(info);
                // Categories whose types match no row are skipped and do not affect any count.
                if (row < 0) continue;
                unread[row] += info.getUnreadNum();
                // Times are compared as the server writes them (year first).
                String at = info.getTime() == null ? "" : info.getTime();
                // The first category of a row always wins because latest is still null. After
                // that, a later one replaces it only when its time is strictly greater, so ties
                // keep the earlier one. A missing time becomes "", which never beats a stored
                // time.
                if (latest[row] == null || at.compareTo(latest[row]) > 0) {
                    latest[row] = at;
                    recent[row].setText(info.getInfo());
                    time[row].setText(at);
                }
            }
        }
        // The count is written even when it is zero, but a zero hides it.
        for (int row = 0; row < TYPE_KEYS.length; row++) {
            count[row].setText(String.valueOf(unread[row]));
            count[row].setVisibility(unread[row] > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the row of the first type id that belongs to a row, or -1 when the ids are null or
     * none match. The rows are searched in order for each type.
     */
    private static int rowOf(MsgCategory.MsgListInfo info) {
        if (info.getType_ids() == null) return -1;
        for (String type : info.getType_ids()) {
            for (int row = 0; row < TYPE_KEYS.length; row++) {
                // Commas are added around both sides so only a whole type matches. For example
                // "TOPIC_PRAISE" finds ",TOPIC_PRAISE," in row 5, while a type that is only part
                // of a key, such as "MSG", matches nothing.
                if (("," + TYPE_KEYS[row] + ",").contains("," + type + ",")) {
                    return row;
                }
            }
        }
        return -1;
    }

    /**
     * msgType is the row index, which MessageListActivity reads as msg_type.
     */
    private void openList(int msgType) {
        startActivity(new Intent(this, MessageListActivity.class).putExtra("msg_type", msgType));
    }

    @OnClick(R.id.icon1)
    void onClickBack() {
        finish();
    }

    @OnClick(R.id.rl_sys)
    void onSysClick() {
        openList(0);
    }

    @OnClick(R.id.rl_price)
    void onPriceClick() {
        openList(1);
    }

    @OnClick(R.id.rl_topic)
    void onTopicClick() {
        openList(2);
    }

    @OnClick(R.id.rl_maintain)
    void onMaintainClick() {
        openList(3);
    }

    @OnClick(R.id.rl_secretary)
    void onSecretaryClick() {
        openList(4);
    }

    @OnClick(R.id.rl_interact)
    void onInteractClick() {
        openList(5);
    }
}
