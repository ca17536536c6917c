package com.tencent.calvaza.audio.player;

/**
 * A view (or service) that shows the state of one audio: the play context pushes loading, start,
 * pause and stop to it. {@link #getAudioId()} names the audio it shows now; {@link #getKey()} tells
 * apart several UIs bound to the same audio.
 */
public interface AudioPlayUi {
    String getAudioId();

    void setAudioId(String audioId);

    int getKey();

    void loading(int progress);

    void onPaused(int position);

    void start(int position);

    void stop();
}
