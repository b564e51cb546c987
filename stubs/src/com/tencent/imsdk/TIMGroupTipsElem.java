// Stand-in for Tencent IM's group-tips element.
package com.tencent.imsdk;

public class TIMGroupTipsElem extends TIMElem {
    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }
}
