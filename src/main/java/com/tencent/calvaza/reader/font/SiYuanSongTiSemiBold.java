/*
 * Describes one downloadable font with a fixed size label. Its .otf path is in the fonts directory
 * where FontsLoader unpacks the archive from url.
 */
package com.tencent.calvaza.reader.font;

import java.io.File;

public class SiYuanSongTiSemiBold extends Font {

    /**
     * Shared instance, included in FontsLoader's startup download list.
     */
    public static SiYuanSongTiSemiBold instance = new SiYuanSongTiSemiBold();

    @Override
    public File getFile() {
        return new File(FontTypeManager.getInstance().getFontsPath() + File.separator + "SourceHanSerifCN-SemiBold.otf");
    }

    @Override
    public String displaySize(){
        return "9.8M";
    }

    @Override
    public String url(){
        return "https://cdn.example/font/SourceHanSerifCN-SemiBold.zip";
    }

}
