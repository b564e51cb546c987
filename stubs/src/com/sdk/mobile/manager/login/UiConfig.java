// Stand-in for China Unicom one-key login's login-page options (the stand-in opens no page).
package com.sdk.mobile.manager.login;

public class UiConfig {
    public void setAdapterSystemBar(boolean adapt) {
    }

    public void setShowLoading(boolean show) {
    }

    public void setStarMessage(String message) {
    }

    public void setShowProtocolBox(boolean show) {
    }
}
