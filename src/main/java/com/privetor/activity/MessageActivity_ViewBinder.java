package com.privetor.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * A view binder that finds views by ID and binds them to fields.
 */
public final class MessageActivity_ViewBinder implements ViewBinder {
  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    // target must be a MessageActivity, or the cast throws ClassCastException.
    return bindActivity(finder, (MessageActivity) target, source);
  }

  public Unbinder bindActivity(Finder finder, MessageActivity target, Object source) {
    return new MessageActivityUnbinder<>(target, finder, source);
  }
}
