// Stand-in for ijkplayer's IjkLibLoader (ijkplayer is not served): how the first commit's
// LibLoaderMgr loads the player's native libraries.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
