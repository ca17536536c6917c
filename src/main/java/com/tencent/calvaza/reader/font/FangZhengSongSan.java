/*
 * Describes one downloadable font: its .ttf path in the font manager's fonts directory, a fixed
 * size label for display, and the zip archive to fetch.
 */
package com.tencent.calvaza.reader.font;

import java.io.File;

public class FangZhengSongSan extends Font {
    /**
     * Shared instance; this font is not in FontsLoader's automatic download list.
     */
    public static FangZhengSongSan instance = new FangZhengSongSan();

    @Override
    public File getFile() {
        return new File(FontTypeManager.getInstance().getFontsPath() + File.separator + "fang_zheng_song_san_jian_ti.ttf");
    }

    @Override
    public String displaySize() {
        return "1.5M";
    }

    @Override
    public String url() {
        return "https://cdn.example/font/fang_zheng_song_san_jian_ti.zip";
    }
}
