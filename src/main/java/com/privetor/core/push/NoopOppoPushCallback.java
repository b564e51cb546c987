package com.privetor.core.push;

import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.SubscribeResult;

import java.util.List;

/**
 * Every method is empty, so registration, status, tag, alias and account results delivered here
 * are dropped. To handle any of them, fill in the matching method.
 */
public class NoopOppoPushCallback implements PushCallback {
  @Override
  public void onRegister(int i, String s) {

  }

  @Override
  public void onUnRegister(int i) {

  }

  @Override
  public void onSetPushTime(int i, String s) {

  }

  @Override
  public void onGetPushStatus(int i, int i1) {

  }

  @Override
  public void onGetNotificationStatus(int i, int i1) {

  }

  @Override
  public void onSetTags(int i, List<SubscribeResult> list) {

  }

  @Override
  public void onUnsetTags(int i, List<SubscribeResult> list) {

  }

  @Override
  public void onSetAliases(int i, List<SubscribeResult> list) {

  }

  @Override
  public void onUnsetAliases(int i, List<SubscribeResult> list) {

  }

  @Override
  public void onSetUserAccounts(int i, List<SubscribeResult> list) {

  }

  @Override
  public void onUnsetUserAccounts(int i, List<SubscribeResult> list) {

  }

  @Override
  public void onGetUserAccounts(int i, List<SubscribeResult> list) {

  }

  @Override
  public void onGetTags(int i, List<SubscribeResult> list) {

  }

  @Override
  public void onGetAliases(int i, List<SubscribeResult> list) {

  }
}
