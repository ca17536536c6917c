/*
 * Deprecated font entry with its .otf path in the fonts directory, a fixed size label and the zip
 * archive to fetch.
 */
package com.tencent.calvaza.reader.font;

import java.io.File;

@Deprecated
public class SiYuanSongTiTCBold extends Font {

    /**
     * Shared instance; this font is absent from FontsLoader's automatic download list.
     */
    public static SiYuanSongTiTCBold instance = new SiYuanSongTiTCBold();

    @Override
    public File getFile() {
        return new File(FontTypeManager.getInstance().getFontsPath() + File.separator + "SourceHanSerifTC-Bold.otf");
    }

    @Override
    public String displaySize(){
        return "20.3M";
    }

    @Override
    public String url(){
        return "https://cdn.example/font/SourceHanSerifTC-Bold.otf.zip";
    }
}
