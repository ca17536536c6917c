package com.tencent.calvaza.audio.player.exo.upstream;

/**
 * A source of raw PCM whose sample rate it knows (null while it does not know yet).
 */
public interface SampleRateDataSource extends DataSource {
    Integer getCurSampleRate();
}
