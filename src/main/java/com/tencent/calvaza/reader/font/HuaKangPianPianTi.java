/*
 * Describes one downloadable font with a fixed size label. Its .ttf path is in the fonts directory
 * where the archive from url is unpacked.
 */
package com.tencent.calvaza.reader.font;

import java.io.File;

public class HuaKangPianPianTi extends Font {
    /**
     * Shared instance, one of the fonts FontsLoader fetches at startup.
     */
    public static HuaKangPianPianTi instance = new HuaKangPianPianTi();

    @Override
    public File getFile() {
        return new File(FontTypeManager.getInstance().getFontsPath() + File.separator + "hua_kang_pian_pian_ti.ttf");
    }

    @Override
    public String displaySize() {
        return "18.2M";
    }

    @Override
    public String url() {
        return "https://cdn.example/font/hua_kang_pian_pian_ti.zip";
    }
}
