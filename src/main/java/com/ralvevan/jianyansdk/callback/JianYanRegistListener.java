package com.ralvevan.jianyansdk.callback;

import java.util.HashMap;

/**
 * Click handlers for the authorization page, by the id name of their view.
 */
public class JianYanRegistListener {
    private static final JianYanRegistListener INSTANCE = new JianYanRegistListener();
    private final HashMap<String, JianYanCustomInterface> listeners = new HashMap<>();

    public static JianYanRegistListener getInstance() {
        return INSTANCE;
    }

    public HashMap<String, JianYanCustomInterface> get() {
        return listeners;
    }
}
