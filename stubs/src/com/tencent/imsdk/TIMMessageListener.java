// Stand-in for Tencent IM's new-message listener (true stops passing the messages on).
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> messages);
}
