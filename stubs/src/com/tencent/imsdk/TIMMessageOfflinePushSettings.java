// Stand-in for Tencent IM's per-message offline-push text and extra data.
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
    private String descr;
    private byte[] ext;

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }
}
