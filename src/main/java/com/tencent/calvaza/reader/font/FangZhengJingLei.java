/*
 * Describes one downloadable font with a fixed size label. Its .ttf file is looked for in the
 * fonts directory where the archive from url is unpacked.
 */
package com.tencent.calvaza.reader.font;

import java.io.File;

public class FangZhengJingLei extends Font {
    /**
     * Shared instance, one of those FontsLoader checks at startup.
     */
    public static FangZhengJingLei instance = new FangZhengJingLei();

    @Override
    public File getFile() {
        return new File(FontTypeManager.getInstance().getFontsPath() + File.separator + "fzjljt.ttf");
    }

    @Override
    public String displaySize() {
        return "3.4M";
    }

    @Override
    public String url() {
        return "https://cdn.example/font/fzjljt.zip";
    }
}
