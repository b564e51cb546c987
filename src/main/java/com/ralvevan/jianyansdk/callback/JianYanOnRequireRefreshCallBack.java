/*
 * Listener kept by JianYanRequireHandle, given a result code and result text.
 */
package com.ralvevan.jianyansdk.callback;

public interface JianYanOnRequireRefreshCallBack {
    void OnRequire(int code, String result);
}
