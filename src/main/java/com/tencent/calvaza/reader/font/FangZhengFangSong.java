/*
 * Describes one downloadable font with a fixed size label. Its .ttf file is looked for in the
 * directory FontsLoader unzips archives into, and url gives the archive to fetch.
 */
package com.tencent.calvaza.reader.font;

import java.io.File;

public class FangZhengFangSong extends Font {
    /**
     * Shared instance; FontsLoader's startup list refers to this one.
     */
    public static FangZhengFangSong instance = new FangZhengFangSong();

    @Override
    public File getFile() {
        return new File(FontTypeManager.getInstance().getFontsPath() + File.separator + "fang_zheng_fang_song_jian_ti.ttf");
    }

    @Override
    public String displaySize() {
        return "1.9M";
    }

    @Override
    public String url() {
        return "https://cdn.example/font/fang_zheng_fang_song_jian_ti.zip";
    }
}
