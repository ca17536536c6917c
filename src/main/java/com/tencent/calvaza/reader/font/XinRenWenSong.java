/*
 * Describes one downloadable font: its .otf path in the fonts directory, a fixed size label and
 * the zip archive to fetch.
 */
package com.tencent.calvaza.reader.font;

import java.io.File;

public class XinRenWenSong extends Font{
    /**
     * Unlike the other font classes here, it declares no shared instance field.
     */
    @Override
    public File getFile() {
        return new File(FontTypeManager.getInstance().getFontsPath() + File.separator + "xin_ren_wen_song.otf");
    }

    @Override
    public String displaySize(){
        return "2.2M";
    }

    @Override
    public String url(){
        return "https://cdn.example/font/xin_ren_wen_song.zip";
    }
}
