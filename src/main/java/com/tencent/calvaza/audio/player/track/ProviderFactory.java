package com.tencent.calvaza.audio.player.track;

import com.tencent.calvaza.audio.player.exo.upstream.DataSource;

import java.io.IOException;

/**
 * Makes the provider that turns one data source's bytes into PCM (PCM as is, silk, extracted and
 * decoded audio ...).
 */
public interface ProviderFactory {
    AudioProvider createProvider(DataSource dataSource) throws IOException;
}
