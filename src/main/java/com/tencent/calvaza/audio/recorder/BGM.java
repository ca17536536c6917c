package com.tencent.calvaza.audio.recorder;

import com.tencent.calvaza.audio.AudioUtils;
import com.tencent.calvaza.audio.player.AudioPlayer;
import com.tencent.calvaza.audio.player.PlayStateListener;
import com.tencent.calvaza.audio.player.exo.upstream.FileDataSource;
import com.tencent.calvaza.audio.player.track.TrackPlayer;

/**
 * A background music track for recordings and the FM player: a title, where to download it and
 * its size in bytes. The downloaded file lives in the BGM folder under the URL's file name; the
 * id is derived from the URL, so the same music keeps its id across lists (the "no music" entry,
 * with an empty URL, has id 0). A no-argument constructor and setters let the list come from a
 * JSON feature config.
 */
public class BGM {
    private String title = "";
    private String downloadUrl = "";
    private long size;

    public BGM() {
    }

    public BGM(String title, String downloadUrl, long size) {
        this.title = title != null ? title : "";
        this.downloadUrl = downloadUrl != null ? downloadUrl : "";
        this.size = size;
    }

    public int getId() {
        return downloadUrl.hashCode();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title != null ? title : "";
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl != null ? downloadUrl : "";
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** Where the downloaded file is kept: the BGM folder plus the URL's last path segment. */
    public String getLocalPath() {
        String url = downloadUrl;
        int query = url.indexOf('?');
        if (query >= 0) url = url.substring(0, query);
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.isEmpty()) name = "bgm_" + Integer.toHexString(getId());
        return AudioUtils.getBGMDir() + name;
    }

    /**
     * A player of the downloaded file, not yet started. With {@code loop} the music starts over
     * each time it reaches its end.
     */
    public AudioPlayer play(final boolean loop) {
        final TrackPlayer player = new TrackPlayer(new FileDataSource(getLocalPath()));
        if (loop) {
            player.addStateListener("BGM_loop", new PlayStateListener() {
                @Override
                public void stateChanged(int state, Object extra) {
                    // 5: reached the end
                    if (state == 5) {
                        player.seekTo(0);
                        player.start();
                    }
                }

                @Override
                public void onPCMRead(byte[] data, int length, long presentTime) {
                }
            });
        }
        return player;
    }

    @Override
    public String toString() {
        return "BGM{" + title + ", " + downloadUrl + ", " + size + "}";
    }
}
