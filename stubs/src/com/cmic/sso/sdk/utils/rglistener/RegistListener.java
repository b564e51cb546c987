// Stand-in for China Mobile one-key login's registry of custom-view click callbacks (the stand-in shows no
// login page, so none is called).
package com.cmic.sso.sdk.utils.rglistener;

import java.util.HashMap;

public class RegistListener {
    private static final RegistListener instance = new RegistListener();
    private final HashMap<String, CustomInterface> listeners = new HashMap<>();

    public static RegistListener getInstance() {
        return instance;
    }

    public void add(String key, CustomInterface listener) {
        listeners.put(key, listener);
    }

    public HashMap<String, CustomInterface> getListeners() {
        return listeners;
    }
}
