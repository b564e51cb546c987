// Stand-in for Tencent IM's TIMManager: a small IM kept in memory on this device (log in/out, per-user
// conversations, listeners); with no server, no message arrives from others.
package com.tencent.imsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private final Map<String, Map<String, TIMConversation>> conversationsByUser = new HashMap<>();
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private volatile String loginUser = "";
    private TIMUserConfig userConfig = new TIMUserConfig();

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * Ignores the context and config and always returns true; the real SDK initialises itself with
     * the app id here.
     */
    public boolean init(Context context, TIMSdkConfig config) {
        return true;
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
    }

    /**
     * Reports success at once and sends the token nowhere, unlike the real SDK, which registers it
     * with the IM server.
     */
    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callBack) {
        callBack.onSuccess();
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        // Only checks that both strings are non-empty; the real SDK has the server verify the
        // userSig.
        if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            callBack.onError(6017, "invalid identifier or userSig");
            return;
        }
        loginUser = identifier;
        if (userConfig.getConnectionListener() != null) userConfig.getConnectionListener().onConnected();
        callBack.onSuccess();
    }

    public void logout(TIMCallBack callBack) {
        loginUser = "";
        callBack.onSuccess();
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        synchronized (conversationsByUser) {
            Map<String, TIMConversation> own = ownConversations();
            TIMConversation conversation = own.get(type + ":" + peer);
            if (conversation == null) {
                conversation = new TIMConversation(type, peer);
                own.put(type + ":" + peer, conversation);
            }
            return conversation;
        }
    }

    /** The logged-in user's conversations that hold messages, latest first (for the ext.message stand-ins). */
    public List<TIMConversation> conversationList() {
        List<TIMConversation> list = new ArrayList<>();
        synchronized (conversationsByUser) {
            for (TIMConversation c : ownConversations().values()) {
                if (!c.messages().isEmpty()) list.add(c);
            }
        }
        Collections.sort(list, new Comparator<TIMConversation>() {
            @Override
            public int compare(TIMConversation a, TIMConversation b) {
                return Long.compare(lastTime(b), lastTime(a));
            }
        });
        return list;
    }

    public boolean deleteConversation(TIMConversationType type, String peer) {
        synchronized (conversationsByUser) {
            return ownConversations().remove(type + ":" + peer) != null;
        }
    }

    private Map<String, TIMConversation> ownConversations() {
        Map<String, TIMConversation> own = conversationsByUser.get(loginUser);
        if (own == null) {
            own = new LinkedHashMap<>();
            conversationsByUser.put(loginUser, own);
        }
        return own;
    }

    private static long lastTime(TIMConversation c) {
        List<TIMMessage> m = c.messages();
        return m.isEmpty() ? 0 : m.get(m.size() - 1).timestamp;
    }
}
