// Stand-in for Tencent IM's message element kinds.
package com.tencent.imsdk;

public enum TIMElemType { Text, Image, Sound, Video, Custom, GroupTips }
