// Plain stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), written for this project:
// no native decoder; the VideoPlayer stand-in hands it to its listener.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {
}
