// Stand-in for Umeng share's WeChat mini-program media.
package com.umeng.socialize.media;

public class UMMin {
    private final String webPageUrl;
    private String path;
    private String userName;
    private String title;
    private UMImage thumb;

    public UMMin(String webPageUrl) {
        this.webPageUrl = webPageUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
