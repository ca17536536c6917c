/*
 * Describes one downloadable font whose .otf path lies in the font manager's fonts directory. It
 * gives a fixed size label and the zip archive to fetch.
 */
package com.tencent.calvaza.reader.font;

import com.tencent.calvaza.util.WRUIUtil;

import java.io.File;

public class SiYuanSongTiBold extends Font {

    /**
     * Shared instance, first in FontsLoader's startup list.
     */
    public static SiYuanSongTiBold instance = new SiYuanSongTiBold();

    @Override
    public File getFile() {
        return new File(FontTypeManager.getInstance().getFontsPath() + File.separator + "SourceHanSerifCN-Bold.otf");
    }

    /**
     * Overrides the asset check, so checkLoadFont skips downloading this font whenever the
     * matching typeface is bundled in app assets.
     */
    @Override
    public boolean localAssetsExists(){
        return WRUIUtil.WRTypeface.SourceHanSerifCN_Bold.isAssetsFileExists();
    }

    @Override
    public String displaySize(){
        return "9.6M";
    }

    @Override
    public String url(){
        return "https://cdn.example/font/SourceHanSerifCN-Bold.zip";
    }
}
