// Stand-in for Tencent IM's message element base.
package com.tencent.imsdk;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
