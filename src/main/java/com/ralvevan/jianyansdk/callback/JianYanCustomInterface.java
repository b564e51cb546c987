package com.ralvevan.jianyansdk.callback;

import android.content.Context;

/**
 * Click handler of a view the app places on the authorization page.
 */
public interface JianYanCustomInterface {
    void onClick(Context context);
}
