// Stand-in for China Unicom one-key login's handle on its login page (the stand-in opens none).
package com.sdk.mobile.handler;

public class UiHandler {
    public void disMiss() {
    }

    public void finish() {
    }
}
