/*
 * Immutable record of one ad event: track id, action, ad type and page. All four are set once in
 * the constructor and only read afterwards; null arguments are stored as given.
 */
package com.privetor.data;

/**
 * One ad counter report waiting to be uploaded.
 */
public class AdCountInfo {
    private final String trackId;
    private final String action;
    private final String adType;
    private final String adPage;

    public AdCountInfo(String trackId, String action, String adType, String adPage) {
        this.trackId = trackId;
        this.action = action;
        this.adType = adType;
        this.adPage = adPage;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getAction() {
        return action;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdPage() {
        return adPage;
    }
}
