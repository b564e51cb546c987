/*
 * Binds the views of MessageActivity's layout into the activity's fields and connects click
 * handlers to its callback methods, then undoes both on unbind. The constructor looks up each view
 * by id under a root view and stores it in the matching activity field, so the activity must
 * already have its content view set. Clickable views are also kept in private fields here, so that
 * unbind can detach their listeners after the activity's fields have been cleared. An instance
 * supports one unbind; a second call throws.
 */
package com.privetor.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.activity.R;
import com.privetor.component.NetHintView;

public class MessageActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. unbind sets this to null, and that null is how a repeated unbind is
   * detected.
   */
  private MessageActivity target;

  /**
   * Each clickable view is kept here as well as in the activity, so unbind can remove its listener
   * after nulling the activity's fields; reloadView has no activity field at all.
   */
  private View icon1View;
  private View rlSysView;
  private View rlPriceView;
  private View rlMaintainView;
  private View rlTopicView;
  private View rlSecretaryView;
  private View rlInteractView;
  private View reloadView;

  @UiThread
  public MessageActivity_ViewBinding(MessageActivity target) {
    // Uses the window's decor view as the search root, so every lookup covers the whole window;
    // calling this before the layout is inflated makes the first required lookup throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageActivity_ViewBinding(final MessageActivity target, View source) {
    // The target is stored first so unbind can find it; if a later lookup throws, the activity
    // keeps whichever fields were already assigned.
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    View viewSource;
    // One lookup serves both the field and the click listener; the description string names both
    // and is only used in the error raised when the id is absent.
    viewSource = Utils.findRequiredView(source, R.id.icon1, "field 'icon1' and method 'onClickBack'");
    // castView checks the found view's type and throws with the field name if it is not an
    // ImageButton, instead of failing later with a plain ClassCastException.
    target.icon1 = Utils.castView(viewSource, R.id.icon1, "field 'icon1'", ImageButton.class);
    icon1View = viewSource;
    // ButterKnife's debouncing listener drops further clicks until its re-enable step, posted to
    // the main thread, has run, so a fast double tap calls onClickBack once.
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    // The following views are display-only fields with no listeners; each must exist with the
    // stated type, or construction stops with an exception at that id.
    target.icon2 = Utils.findRequiredViewAsType(source, R.id.icon2, "field 'icon2'", ImageButton.class);
    target.headerRl = Utils.findRequiredViewAsType(source, R.id.head, "field 'headerRl'", RelativeLayout.class);
    target.ivSys = Utils.findRequiredViewAsType(source, R.id.iv_sys, "field 'ivSys'", ImageView.class);
    target.tvSysTitle = Utils.findRequiredViewAsType(source, R.id.tv_sys_title, "field 'tvSysTitle'", TextView.class);
    target.tvSysRecent = Utils.findRequiredViewAsType(source, R.id.tv_sys_recent, "field 'tvSysRecent'", TextView.class);
    target.tvSysTimestamp = Utils.findRequiredViewAsType(source, R.id.tv_sys_timestamp, "field 'tvSysTimestamp'", TextView.class);
    target.tvSysCount = Utils.findRequiredViewAsType(source, R.id.tv_sys_count, "field 'tvSysCount'", TextView.class);
    target.ivPrice = Utils.findRequiredViewAsType(source, R.id.iv_price, "field 'ivPrice'", ImageView.class);
    target.tvPriceTitle = Utils.findRequiredViewAsType(source, R.id.tv_price_title, "field 'tvPriceTitle'", TextView.class);
    target.tvPriceRecent = Utils.findRequiredViewAsType(source, R.id.tv_price_recent, "field 'tvPriceRecent'", TextView.class);
    target.tvPriceTimestamp = Utils.findRequiredViewAsType(source, R.id.tv_price_timestamp, "field 'tvPriceTimestamp'", TextView.class);
    target.tvPriceCount = Utils.findRequiredViewAsType(source, R.id.tv_price_count, "field 'tvPriceCount'", TextView.class);
    target.ivMaintain = Utils.findRequiredViewAsType(source, R.id.iv_maintain, "field 'ivMaintain'", ImageView.class);
    target.tvMaintainTitle = Utils.findRequiredViewAsType(source, R.id.tv_maintain_title, "field 'tvMaintainTitle'", TextView.class);
    target.tvMaintainRecent = Utils.findRequiredViewAsType(source, R.id.tv_maintain_recent, "field 'tvMaintainRecent'", TextView.class);
    target.tvMaintainTimestamp = Utils.findRequiredViewAsType(source, R.id.tv_maintain_timestamp, "field 'tvMaintainTimestamp'", TextView.class);
    target.tvMaintainCount = Utils.findRequiredViewAsType(source, R.id.tv_maintain_count, "field 'tvMaintainCount'", TextView.class);
    target.ivTopic = Utils.findRequiredViewAsType(source, R.id.iv_topic, "field 'ivTopic'", ImageView.class);
    target.tvTopicTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tvTopicTitle'", TextView.class);
    target.tvTopicRecent = Utils.findRequiredViewAsType(source, R.id.tv_topic_recent, "field 'tvTopicRecent'", TextView.class);
    target.tvTopicTimestamp = Utils.findRequiredViewAsType(source, R.id.tv_topic_timestamp, "field 'tvTopicTimestamp'", TextView.class);
    target.tvTopicCount = Utils.findRequiredViewAsType(source, R.id.tv_topic_count, "field 'tvTopicCount'", TextView.class);
    // The interact row binds title, recent, timestamp and count text but no icon view, unlike the
    // other message rows.
    target.tvInteractTitle = Utils.findRequiredViewAsType(source, R.id.tv_interact_title, "field 'tvInteractTitle'", TextView.class);
    target.tvInteractRecent = Utils.findRequiredViewAsType(source, R.id.tv_interact_recent, "field 'tvInteractRecent'", TextView.class);
    target.tvInteractTimestamp = Utils.findRequiredViewAsType(source, R.id.tv_interact_timestamp, "field 'tvInteractTimestamp'", TextView.class);
    target.tvInteractCount = Utils.findRequiredViewAsType(source, R.id.tv_interact_count, "field 'tvInteractCount'", TextView.class);
    target.ivSecretary = Utils.findRequiredViewAsType(source, R.id.iv_secretary, "field 'ivSecretary'", ImageView.class);
    target.tvSecretaryTitle = Utils.findRequiredViewAsType(source, R.id.tv_secretary_title, "field 'tvSecretaryTitle'", TextView.class);
    target.tvSecretaryRecent = Utils.findRequiredViewAsType(source, R.id.tv_secretary_recent, "field 'tvSecretaryRecent'", TextView.class);
    target.tvSecretaryTimestamp = Utils.findRequiredViewAsType(source, R.id.tv_secretary_timestamp, "field 'tvSecretaryTimestamp'", TextView.class);
    target.tvSecretaryCount = Utils.findRequiredViewAsType(source, R.id.tv_secretary_count, "field 'tvSecretaryCount'", TextView.class);
    // The six row layouts follow the same pattern as icon1: the field is assigned, the view is
    // kept for unbind, and taps are routed to the row's own handler in the activity.
    viewSource = Utils.findRequiredView(source, R.id.rl_sys, "field 'rlSys' and method 'onSysClick'");
    target.rlSys = Utils.castView(viewSource, R.id.rl_sys, "field 'rlSys'", RelativeLayout.class);
    rlSysView = viewSource;
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSysClick();
      }
    });
    viewSource = Utils.findRequiredView(source, R.id.rl_price, "field 'rlPrice' and method 'onPriceClick'");
    target.rlPrice = Utils.castView(viewSource, R.id.rl_price, "field 'rlPrice'", RelativeLayout.class);
    rlPriceView = viewSource;
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPriceClick();
      }
    });
    viewSource = Utils.findRequiredView(source, R.id.rl_maintain, "field 'rlMaintain' and method 'onMaintainClick'");
    target.rlMaintain = Utils.castView(viewSource, R.id.rl_maintain, "field 'rlMaintain'", RelativeLayout.class);
    rlMaintainView = viewSource;
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaintainClick();
      }
    });
    viewSource = Utils.findRequiredView(source, R.id.rl_topic, "field 'rlTopic' and method 'onTopicClick'");
    target.rlTopic = Utils.castView(viewSource, R.id.rl_topic, "field 'rlTopic'", RelativeLayout.class);
    rlTopicView = viewSource;
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopicClick();
      }
    });
    viewSource = Utils.findRequiredView(source, R.id.rl_secretary, "field 'rlSecretary' and method 'onSecretaryClick'");
    target.rlSecretary = Utils.castView(viewSource, R.id.rl_secretary, "field 'rlSecretary'", RelativeLayout.class);
    rlSecretaryView = viewSource;
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSecretaryClick();
      }
    });
    viewSource = Utils.findRequiredView(source, R.id.rl_interact, "field 'rlInteract' and method 'onInteractClick'");
    target.rlInteract = Utils.castView(viewSource, R.id.rl_interact, "field 'rlInteract'", RelativeLayout.class);
    rlInteractView = viewSource;
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInteractClick();
      }
    });
    // mViewStub must be a NetHintView; a layout element with this id but a different class makes
    // construction throw here.
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.view_stub_no_net, "field 'mViewStub'", NetHintView.class);
    // icon4 is bound only for its click, so its error message names just the method, and no
    // activity field receives it.
    viewSource = Utils.findRequiredView(source, R.id.icon4, "method 'onReload'");
    reloadView = viewSource;
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReload();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local variable so the fields can still be cleared after this.target has been
    // set to null below.
    MessageActivity target = this.target;
    // Guards against a second unbind, which would otherwise hit null view references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field stops the activity from holding views after unbinding; code that
    // reads these fields afterwards gets null.
    target.title = null;
    target.icon1 = null;
    target.icon2 = null;
    target.headerRl = null;
    target.ivSys = null;
    target.tvSysTitle = null;
    target.tvSysRecent = null;
    target.tvSysTimestamp = null;
    target.tvSysCount = null;
    target.ivPrice = null;
    target.tvPriceTitle = null;
    target.tvPriceRecent = null;
    target.tvPriceTimestamp = null;
    target.tvPriceCount = null;
    target.ivMaintain = null;
    target.tvMaintainTitle = null;
    target.tvMaintainRecent = null;
    target.tvMaintainTimestamp = null;
    target.tvMaintainCount = null;
    target.ivTopic = null;
    target.tvTopicTitle = null;
    target.tvTopicRecent = null;
    target.tvTopicTimestamp = null;
    target.tvTopicCount = null;
    target.tvInteractTitle = null;
    target.tvInteractRecent = null;
    target.tvInteractTimestamp = null;
    target.tvInteractCount = null;
    target.ivSecretary = null;
    target.tvSecretaryTitle = null;
    target.tvSecretaryRecent = null;
    target.tvSecretaryTimestamp = null;
    target.tvSecretaryCount = null;
    target.rlSys = null;
    target.rlPrice = null;
    target.rlMaintain = null;
    target.rlTopic = null;
    target.rlSecretary = null;
    target.rlInteract = null;
    target.mViewStub = null;

    // Each anonymous listener holds the activity through the captured target, so the listeners are
    // removed as well as the references, breaking the view-to-activity link.
    icon1View.setOnClickListener(null);
    icon1View = null;
    rlSysView.setOnClickListener(null);
    rlSysView = null;
    rlPriceView.setOnClickListener(null);
    rlPriceView = null;
    rlMaintainView.setOnClickListener(null);
    rlMaintainView = null;
    rlTopicView.setOnClickListener(null);
    rlTopicView = null;
    rlSecretaryView.setOnClickListener(null);
    rlSecretaryView = null;
    rlInteractView.setOnClickListener(null);
    rlInteractView = null;
    // The reload listener is cleared the same way even though its view was never stored in the
    // activity.
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
