// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.player.PlayerFactory): which engine new playback uses.
package com.shuyu.gsyvideoplayer.player;

/**
 * Unset, it uses MediaPlayer here; GSYVideoPlayer defaults to IjkPlayer.
 */
public class PlayerFactory {
    private static Class<? extends IPlayerManager> sPlayerManager;

    public static void setPlayManager(Class<? extends IPlayerManager> playManager) {
        sPlayerManager = playManager;
    }

    public static IPlayerManager getPlayManager() {
        if (sPlayerManager == null) {
            return new SystemPlayerManager();
        }
        try {
            return sPlayerManager.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + sPlayerManager, e);
        }
    }
}
