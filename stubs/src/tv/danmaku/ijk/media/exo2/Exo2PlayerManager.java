// Stand-in for GSYVideoPlayer's exo2 engine (tv.danmaku.ijk.media.exo2.Exo2PlayerManager): ExoPlayer is not on the
// class path, so this engine plays through android.media.MediaPlayer like the system one.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

public class Exo2PlayerManager extends SystemPlayerManager {
}
