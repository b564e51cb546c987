/*
 * Binds the views named by BookCarContainsCustomItemActivity's @BindView fields. Each id is looked
 * up under a root view and stored in the matching field. unbind clears those fields again and
 * allows only one call.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BookCarContainsCustomItemActivity_ViewBinding implements Unbinder {
  private BookCarContainsCustomItemActivity target;

  @UiThread
  public BookCarContainsCustomItemActivity_ViewBinding(BookCarContainsCustomItemActivity target) {
    // Uses the window's decor view as root, so the content view must already be set, as onCreate
    // does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookCarContainsCustomItemActivity_ViewBinding(BookCarContainsCustomItemActivity target,
      View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class stops binding with an error
    // naming the field.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    target.ev1 = Utils.findRequiredViewAsType(source, R.id.ev_1, "field 'ev1'", EditText.class);
    target.ev2 = Utils.findRequiredViewAsType(source, R.id.ev_2, "field 'ev2'", EditText.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    target.custom = Utils.findRequiredViewAsType(source, R.id.custom, "field 'custom'", LinearLayout.class);
    target.tvUnit1 = Utils.findRequiredViewAsType(source, R.id.tv_unit1, "field 'tvUnit1'", TextView.class);
    target.tvUnit2 = Utils.findRequiredViewAsType(source, R.id.tv_unit2, "field 'tvUnit2'", TextView.class);
    target.errorBack2 = Utils.findRequiredViewAsType(source, R.id.errorBack2, "field 'errorBack2'", LinearLayout.class);
    target.errorBack1 = Utils.findRequiredViewAsType(source, R.id.errorBack1, "field 'errorBack1'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookCarContainsCustomItemActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.name = null;
    target.tvConfirm = null;
    target.ev1 = null;
    target.ev2 = null;
    target.tvError = null;
    target.custom = null;
    target.tvUnit1 = null;
    target.tvUnit2 = null;
    target.errorBack2 = null;
    target.errorBack1 = null;
  }
}
