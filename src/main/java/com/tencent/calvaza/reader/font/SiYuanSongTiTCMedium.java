/*
 * Deprecated font entry giving its .otf path in the font manager's fonts directory, a fixed size
 * label and its zip archive.
 */
package com.tencent.calvaza.reader.font;

import java.io.File;

@Deprecated
public class SiYuanSongTiTCMedium extends Font {

    /**
     * Shared instance; FontsLoader's startup list does not include this font.
     */
    public static SiYuanSongTiTCMedium instance = new SiYuanSongTiTCMedium();

    @Override
    public File getFile() {
        return new File(FontTypeManager.getInstance().getFontsPath() + File.separator + "SourceHanSerifTC-Medium.otf");
    }

    @Override
    public String displaySize(){
        return "23.9M";
    }

    @Override
    public String url(){
        return "https://cdn.example/font/SourceHanSerifTC-Medium.otf.zip";
    }
}
