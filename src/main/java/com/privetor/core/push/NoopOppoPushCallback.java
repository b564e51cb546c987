/*
 * Implements the OPPO PushCallback with every method body left empty. It can be passed wherever
 * that SDK asks for a callback, and registration results, tag, alias and account operations, and
 * status queries all end here unused.
 */
package com.privetor.core.push;

import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.SubscribeResult;

import java.util.List;

public class NoopOppoPushCallback implements PushCallback {
  /**
   * The registration ID and result code delivered here are dropped; nothing in this class stores
   * them.
   */
  @Override
  public void onRegister(int code, String registerId) {

  }

  @Override
  public void onUnRegister(int code) {

  }

  @Override
  public void onSetPushTime(int code, String time) {

  }

  /**
   * The status values from push and notification status queries are ignored just like the other
   * results.
   */
  @Override
  public void onGetPushStatus(int code, int status) {

  }

  @Override
  public void onGetNotificationStatus(int code, int status) {

  }

  /**
   * The SubscribeResult lists from the tag, alias and account calls are never read.
   */
  @Override
  public void onSetTags(int code, List<SubscribeResult> tags) {

  }

  @Override
  public void onUnsetTags(int code, List<SubscribeResult> tags) {

  }

  @Override
  public void onSetAliases(int code, List<SubscribeResult> aliases) {

  }

  @Override
  public void onUnsetAliases(int code, List<SubscribeResult> aliases) {

  }

  @Override
  public void onSetUserAccounts(int code, List<SubscribeResult> accounts) {

  }

  @Override
  public void onUnsetUserAccounts(int code, List<SubscribeResult> accounts) {

  }

  @Override
  public void onGetUserAccounts(int code, List<SubscribeResult> accounts) {

  }

  @Override
  public void onGetTags(int code, List<SubscribeResult> tags) {

  }

  @Override
  public void onGetAliases(int code, List<SubscribeResult> aliases) {

  }
}
