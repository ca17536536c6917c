package com.tencent.calvaza.audio.player.exo.upstream;

/**
 * A source backed by a file on disk.
 */
public interface FileSource {
    String getFilePath();
}
