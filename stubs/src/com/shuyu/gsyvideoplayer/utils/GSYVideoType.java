// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils.GSYVideoType): how video is rendered and scaled.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    /** Show type: the whole video, in its own aspect ratio. */
    public static final int SCREEN_TYPE_DEFAULT = 0;
    /** Render type: a TextureView (the only one this player has). */
    public static final int TEXTURE = 0;

    private static int sShowType = SCREEN_TYPE_DEFAULT;

    public static int getShowType() {
        return sShowType;
    }

    public static void setShowType(int type) {
        sShowType = type;
    }

    public static int getRenderType() {
        return TEXTURE;
    }
}
