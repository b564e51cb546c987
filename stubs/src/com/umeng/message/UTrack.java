// Stand-in for Umeng push's UTrack: holds the device's push aliases in memory (alias -> type).
package com.umeng.message;

import java.util.HashMap;
import java.util.Map;

public class UTrack {
    private static final Map<String, String> aliases = new HashMap<>();

    public interface ICallBack {
        void onMessage(boolean success, String message);
    }

    static synchronized void setAlias(String alias, String type) {
        // Drops one alias of this type; Umeng replaces all of that type.
        aliases.values().remove(type);
        aliases.put(alias, type);
    }

    static synchronized void addAlias(String alias, String type) {
        aliases.put(alias, type);
    }

    static synchronized boolean deleteAlias(String alias, String type) {
        return type != null && type.equals(aliases.get(alias)) && aliases.remove(alias) != null;
    }
}
