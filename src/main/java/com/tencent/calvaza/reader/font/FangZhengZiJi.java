/*
 * Describes one downloadable font with a fixed size label. Its .ttf file is looked for in the
 * directory where FontsLoader unpacks the archive from url.
 */
package com.tencent.calvaza.reader.font;

import java.io.File;

public class FangZhengZiJi extends Font{
    /**
     * Shared instance, listed among the fonts FontsLoader fetches at startup.
     */
    public static FangZhengZiJi instance = new FangZhengZiJi();
    @Override
    public File getFile() {
        return new File(FontTypeManager.getInstance().getFontsPath() + File.separator + "fang_zheng_zi_ji.ttf");
    }

    @Override
    public String displaySize(){
        return "2.8M";
    }

    @Override
    public String url(){
        return "https://cdn.example/font/fang_zheng_zi_ji.ttf.zip";
    }
}
