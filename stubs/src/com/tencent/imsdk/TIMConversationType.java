// Stand-in for Tencent IM's conversation kinds.
package com.tencent.imsdk;

public enum TIMConversationType { C2C, Group, System }
