// Stand-in for Tencent IM's conversation extension: last message, unread count, read marking and paging
// back through the stored messages (newest first, older than the given message).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public TIMMessage getLastMsg() {
        List<TIMMessage> all = conversation.messages();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public long getUnreadMessageNum() {
        return conversation.unreadCount();
    }

    public void setReadMessage(TIMMessage last, TIMCallBack callBack) {
        conversation.markRead(last);
        if (callBack != null) callBack.onSuccess();
    }

    /**
     * Reads only messages held in memory and never fails; the real SDK can also fetch them from
     * the server.
     */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callBack) {
        List<TIMMessage> all = conversation.messages();
        int end = all.size();
        if (last != null && all.indexOf(last) >= 0) end = all.indexOf(last);
        List<TIMMessage> page = new ArrayList<>();
        for (int i = end - 1; i >= 0 && page.size() < count; i--) page.add(all.get(i));
        callBack.onSuccess(page);
    }
}
