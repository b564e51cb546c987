/*
 * Single-method contract for handling a tap on a home-screen view.
 */
package com.privetor.data.home;

import android.view.View;

public interface IHomeButton {
    void onClick(View v);
}
