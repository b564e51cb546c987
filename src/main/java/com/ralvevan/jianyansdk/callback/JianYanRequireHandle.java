package com.ralvevan.jianyansdk.callback;

/**
 * Holds the listener that the authorization page reports its outcome to; the newest handle wins.
 */
public class JianYanRequireHandle {
    private static JianYanOnRequireRefreshCallBack onlidelistener;

    public JianYanRequireHandle(JianYanOnRequireRefreshCallBack listener) {
        onlidelistener = listener;
    }

    public static JianYanOnRequireRefreshCallBack getOnlidelistener() {
        return onlidelistener;
    }
}
