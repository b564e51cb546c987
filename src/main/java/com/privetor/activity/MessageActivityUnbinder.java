package com.privetor.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Finder;

/**
 * The binding MessageActivity_ViewBinder makes: MessageActivity_ViewBinding over the views found
 * from the finder's source.
 */
public class MessageActivityUnbinder<T extends MessageActivity> extends MessageActivity_ViewBinding {

  @UiThread
  public MessageActivityUnbinder(T target, Finder finder, Object source) {
    // A view source is the root itself; for an activity or a dialog its content view is.
    super(target, finder == Finder.VIEW ? (View) source : finder.findView(source, android.R.id.content));
  }
}
