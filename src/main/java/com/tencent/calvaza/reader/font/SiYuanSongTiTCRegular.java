/*
 * Deprecated font entry giving its .otf path in the font manager's fonts directory, a fixed size
 * label and its zip archive.
 */
package com.tencent.calvaza.reader.font;

import java.io.File;

@Deprecated
public class SiYuanSongTiTCRegular extends Font {

    /**
     * Shared instance; FontsLoader's startup list does not include this font.
     */
    public static SiYuanSongTiTCRegular instance = new SiYuanSongTiTCRegular();

    @Override
    public File getFile() {
        return new File(FontTypeManager.getInstance().getFontsPath() + File.separator + "SourceHanSerifTC-Regular.otf");
    }

    @Override
    public String displaySize(){
        return "19.1M";
    }

    @Override
    public String url(){
        return "https://cdn.example/font/SourceHanSerifTC-Regular.otf.zip";
    }
}
