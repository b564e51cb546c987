// Stand-in for Tencent IM's conversation, kept in memory on this device: sending stores the message as sent
// by the logged-in user (no server, so nothing is delivered elsewhere).
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self.isEmpty()) {
            msg.status = TIMMessageStatus.SendFail;
            if (callBack != null) callBack.onError(6014, "not logged in");
            return;
        }
        msg.sender = self;
        msg.self = true;
        msg.read = true;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.status = TIMMessageStatus.SendSucc;
        synchronized (messages) {
            messages.add(msg);
        }
        if (callBack != null) callBack.onSuccess(msg);
    }

    /** The messages, oldest first (read by the ext.message stand-ins). */
    public List<TIMMessage> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /** Messages from others not yet read (read by the ext.message stand-ins). */
    public long unreadCount() {
        long n = 0;
        for (TIMMessage m : messages()) if (!m.read) n++;
        return n;
    }

    /** Marks every message up to and including last (all when null) as read. */
    public void markRead(TIMMessage last) {
        List<TIMMessage> all = messages();
        int end = last == null ? all.size() - 1 : all.indexOf(last);
        for (int i = 0; i <= end; i++) all.get(i).read = true;
    }
}
