// Stand-in for Tencent IM's offline-push switch.
package com.tencent.imsdk;

public class TIMOfflinePushSettings {
    private boolean on;

    public boolean getEnabled() {
        return on;
    }

    public void setEnabled(boolean enabled) {
        on = enabled;
    }
}
