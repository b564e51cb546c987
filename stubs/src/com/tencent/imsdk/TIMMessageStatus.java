// Stand-in for Tencent IM's message states.
package com.tencent.imsdk;

public enum TIMMessageStatus { Sending, SendSucc, SendFail, HasDeleted, HasRevoked }
