/*
 * Connects the views of the maintenance query screen to fields on a MaintenanceQueryActivity and
 * later disconnects them. The constructor looks up each view by id under a root view and stores it
 * in the matching field on the activity. For 13 of those views it also adds a ButterKnife
 * DebouncingOnClickListener that passes the tap on to the activity's one onClick method. unbind
 * reverses all of this and can be called only once per binding.
 */
package com.privetor.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.NetHintView;
import com.ralrevel.toc.module.orc.ScanTipsView;

/**
 * Implements ButterKnife's Unbinder, so the activity can hold this object and call unbind when its
 * views must be released.
 */
public class MaintenanceQueryActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared at the start of unbind; a null value means unbind has
   * already run.
   */
  private MaintenanceQueryActivity target;

  /**
   * The clickable views are kept in fields like this one only so unbind can remove their listeners
   * later; views bound without a listener are not kept here.
   */
  private View icon1View;

  private View icon2View;

  private View etVinView;

  private View vinDelView;

  private View querySubmitView;

  private View tvAgreementView;

  private View linCheckView;

  private View reloadView;

  private View ivVinView;

  private View rlPhotoView;

  private View maintainView;

  private View maintainTvView;

  private View llHideView;

  @UiThread
  public MaintenanceQueryActivity_ViewBinding(MaintenanceQueryActivity target) {
    // The window's decor view is used as the search root, so every id is looked up across the
    // whole window. The activity's content view must already be set when this runs, or the first
    // required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MaintenanceQueryActivity_ViewBinding(final MaintenanceQueryActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, quoting the description string, if the id is
    // absent. castView throws if the view is not of the requested class. A layout without one of
    // these ids therefore fails right here instead of leaving a field null.
    view = Utils.findRequiredView(source, R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, R.id.icon1, "field 'icon1'", ImageButton.class);
    icon1View = view;
    // The listener is created anew for each view but always forwards to target.onClick(v). That
    // one method gets the tapped view and must use it to tell the 13 sources apart. Debouncing
    // drops rapid repeat taps before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon2, "field 'icon2' and method 'onClick'");
    target.icon2 = Utils.castView(view, R.id.icon2, "field 'icon2'", TextView.class);
    icon2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // An EditText is routed through the same click handler here, so taps on the VIN input also
    // reach onClick.
    view = Utils.findRequiredView(source, R.id.et_vin, "field 'etVin' and method 'onClick'");
    target.etVin = Utils.castView(view, R.id.et_vin, "field 'etVin'", EditText.class);
    etVinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vin_del, "field 'vinDel' and method 'onClick'");
    target.vinDel = Utils.castView(view, R.id.vin_del, "field 'vinDel'", ImageView.class);
    vinDelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // findRequiredViewAsType combines the lookup and the cast. Views bound this way get no
    // listener, so no View reference is kept for unbind.
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.query_submit, "field 'querySubmit' and method 'onClick'");
    target.querySubmit = Utils.castView(view, R.id.query_submit, "field 'querySubmit'", TextView.class);
    querySubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The checkbox is only bound; its state changes are not forwarded to onClick, unlike the
    // neighbouring agreement text and linCheck row.
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tv_agreement, "field 'tvAgreement' and method 'onClick'");
    target.tvAgreement = Utils.castView(view, R.id.tv_agreement, "field 'tvAgreement'", TextView.class);
    tvAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lin_check, "field 'linCheck' and method 'onClick'");
    target.linCheck = Utils.castView(view, R.id.lin_check, "field 'linCheck'", LinearLayout.class);
    linCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.reload, "field 'reload' and method 'onClick'");
    target.reload = Utils.castView(view, R.id.reload, "field 'reload'", TextView.class);
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", ScrollView.class);
    target.appendText = Utils.findRequiredViewAsType(source, R.id.append_text, "field 'appendText'", TextView.class);
    // netHintView and scanTipsView must be declared in the layout with these exact custom classes,
    // or the cast throws IllegalStateException.
    target.netHintView = Utils.findRequiredViewAsType(source, R.id.net_hint_view, "field 'netHintView'", NetHintView.class);
    target.engine = Utils.findRequiredViewAsType(source, R.id.engine, "field 'engine'", EditText.class);
    target.llEngine = Utils.findRequiredViewAsType(source, R.id.ll_engine, "field 'llEngine'", RelativeLayout.class);
    // Follows the same find, cast, store, listen order as the other clickable views. The View is
    // stored before the listener is set, so unbind has every view it detaches.
    view = Utils.findRequiredView(source, R.id.iv_vin, "field 'iv_vin' and method 'onClick'");
    target.iv_vin = Utils.castView(view, R.id.iv_vin, "field 'iv_vin'", ImageView.class);
    ivVinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    target.llPhoto = Utils.findRequiredViewAsType(source, R.id.ll_photo, "field 'llPhoto'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_photo, "field 'rlPhoto' and method 'onClick'");
    target.rlPhoto = Utils.castView(view, R.id.rl_photo, "field 'rlPhoto'", RelativeLayout.class);
    rlPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.maintain, "field 'maintain' and method 'onClick'");
    target.maintain = Utils.castView(view, R.id.maintain, "field 'maintain'", ImageView.class);
    maintainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.maintain_tv, "field 'maintainTv' and method 'onClick'");
    target.maintainTv = Utils.castView(view, R.id.maintain_tv, "field 'maintainTv'", TextView.class);
    maintainTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_hide, "field 'llHide' and method 'onClick'");
    target.llHide = Utils.castView(view, R.id.ll_hide, "field 'llHide'", LinearLayout.class);
    llHideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Last binding; once the constructor returns, all 24 activity fields are non-null.
    target.scanTipsView = Utils.findRequiredViewAsType(source, R.id.scan_tips_view, "field 'scanTipsView'", ScanTipsView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local and clearing the field before anything else makes a second
    // unbind call hit the guard below and throw.
    MaintenanceQueryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these 24 fields drops the activity's references to its views. Any code that reads
    // one of these fields after unbind gets null.
    target.icon1 = null;
    target.icon2 = null;
    target.etVin = null;
    target.vinDel = null;
    target.tvTip = null;
    target.querySubmit = null;
    target.checkbox = null;
    target.tvAgreement = null;
    target.linCheck = null;
    target.reload = null;
    target.scroll = null;
    target.appendText = null;
    target.netHintView = null;
    target.engine = null;
    target.llEngine = null;
    target.iv_vin = null;
    target.ivHead = null;
    target.ivPhoto = null;
    target.llPhoto = null;
    target.rlPhoto = null;
    target.maintain = null;
    target.maintainTv = null;
    target.llHide = null;
    target.scanTipsView = null;

    // Each anonymous listener captured the final target parameter. Removing the listeners means
    // the views no longer hold the activity through them, and then the stored View references are
    // dropped too.
    icon1View.setOnClickListener(null);
    icon1View = null;
    icon2View.setOnClickListener(null);
    icon2View = null;
    etVinView.setOnClickListener(null);
    etVinView = null;
    vinDelView.setOnClickListener(null);
    vinDelView = null;
    querySubmitView.setOnClickListener(null);
    querySubmitView = null;
    tvAgreementView.setOnClickListener(null);
    tvAgreementView = null;
    linCheckView.setOnClickListener(null);
    linCheckView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
    ivVinView.setOnClickListener(null);
    ivVinView = null;
    rlPhotoView.setOnClickListener(null);
    rlPhotoView = null;
    maintainView.setOnClickListener(null);
    maintainView = null;
    maintainTvView.setOnClickListener(null);
    maintainTvView = null;
    llHideView.setOnClickListener(null);
    llHideView = null;
  }
}
