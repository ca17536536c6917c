package com.tencent.calvaza.audio;

/**
 * The encoding of an audio file: Silk for recorded voice, Draft for a local recording not yet
 * uploaded.
 */
public enum AudioFileType {
    Silk,
    Draft
}
