/*
 * Holds the reader's current display and speech preferences and decides whether a stored chapter
 * layout is stale. The getters and setters keep plain field values, and convertFrom copies one
 * instance's preferences into another. isChapterNeedTypeSetting compares the chapter's saved
 * ChapterSetting with the current font, page size, engine version, system font scale and paragraph
 * direction. It also checks the chapter's unzip version and download state, and returns true if
 * any of these differs.
 */
package com.tencent.calvaza.reader.storage.setting;

import android.content.res.Resources;

import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.layout.ParagraphConfig;
import com.tencent.calvaza.reader.storage.ChapterIndex;
import com.tencent.calvaza.storage.setting.ChapterSetting;

import java.util.Random;

public class ReaderSetting {
    /**
     * Compared with the version stored in a chapter's setting; a chapter laid out under another
     * value is typeset again.
     */
    static final int ENGINE_VERSION = 27;
    public static final int UNZIP_VERSION = 6;
    private int baiduReadingSpeed = 50;
    private int baiduReadingVolume = 100;
    /**
     * -1 means no speaker has been chosen yet; getBaiduSpeaker replaces it on the first read.
     */
    private int baiduSpeaker = -1;
    private short brightPercentage = 100;
    private String fontName = FontTypeManager.APP_DEFAULT_FONT_NAME;
    private int fontSize = FontTypeManager.APP_DEFAULT_FONT_SIZE_LEVEL;
    private float fontWeight = FontTypeManager.APP_DEFAULT_FONT_WEIGHT;
    private boolean isIndentFirstLine;
    private boolean isNightMode;
    private float lineSpacing;
    private int pageHeight;
    private int pageWidth;
    private int screenOrientation;
    private String themeName;

    /**
     * True only for a downloaded chapter whose pages are null or whose word count is 0. A chapter
     * that is not downloaded never counts as untypeset here.
     */
    private boolean isNotTypeSet(ChapterIndex chapterIndex) {
        return chapterIndex.isChapterDownload() && (chapterIndex.getPages() == null || chapterIndex.getWordCount() == 0);
    }

    /**
     * A null setting counts as unchanged. Otherwise, any mismatch between its layout height or
     * width and the current page size returns true.
     */
    private boolean isScreenChanged(ChapterSetting chapterSetting) {
        if (chapterSetting == null) {
            return false;
        }
        return (chapterSetting.getLayoutHeight() != getPageHeight() || chapterSetting.getLayoutWidth() != getPageWidth()) ? true : false;
    }

    /**
     * Both scales are multiplied by 100 and truncated to int before comparing. So 1.0 and 1.004
     * (100 and 100) match, while 1.0 and 1.5 (100 and 150) differ.
     */
    private boolean isSystemFontScaleChange(float fontScale) {
        return ((int) (Resources.getSystem().getConfiguration().fontScale * 100.0f)) != ((int) (fontScale * 100.0f));
    }

    /**
     * Copies layout, theme, speech and indent fields; fontWeight keeps this object's own value.
     */
    public void convertFrom(ReaderSetting from) {
        this.pageWidth = from.pageWidth;
        this.pageHeight = from.pageHeight;
        this.fontName = from.fontName;
        this.fontSize = from.fontSize;
        this.brightPercentage = from.brightPercentage;
        this.themeName = from.themeName;
        this.isNightMode = from.isNightMode;
        this.lineSpacing = from.lineSpacing;
        this.screenOrientation = from.screenOrientation;
        this.baiduReadingSpeed = from.baiduReadingSpeed;
        this.baiduReadingVolume = from.baiduReadingVolume;
        this.baiduSpeaker = from.baiduSpeaker;
        this.isIndentFirstLine = from.isIndentFirstLine;
    }

    public int getBaiduReadingSpeed() {
        return this.baiduReadingSpeed;
    }

    public int getBaiduReadingVolume() {
        return this.baiduReadingVolume;
    }

    public int getBaiduSpeaker() {
        if (this.baiduSpeaker == -1) {
            // Seeded with the current time, nextInt(2) picks 9 on 1 and 8 on 0. The choice is
            // stored, so later calls return it until setBaiduSpeaker changes it; setting -1 makes
            // the next read pick again.
            if (new Random(System.currentTimeMillis()).nextInt(2) != 0) {
                this.baiduSpeaker = 9;
            } else {
                this.baiduSpeaker = 8;
            }
        }
        return this.baiduSpeaker;
    }

    public short getBrightnessPercentage() {
        return this.brightPercentage;
    }

    public String getFontName() {
        return this.fontName;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public float getFontWeight() {
        return this.fontWeight;
    }

    public float getLineSpacing() {
        return this.lineSpacing;
    }

    public int getPageHeight() {
        return this.pageHeight;
    }

    public int getPageWidth() {
        return this.pageWidth;
    }

    public int getScreenOrientation() {
        return this.screenOrientation;
    }

    public String getThemeName() {
        return this.themeName;
    }

    public boolean isChapterNeedTypeSetting(ChapterIndex chapterIndex, ParagraphConfig paragraphConfig) {
        ChapterSetting config = chapterIndex.getConfig();
        boolean verticalChanged = false;
        // With a saved setting, the font counts as changed when its name, size or weight differs.
        // Without one, it counts as changed unless the current font is the app default name at
        // size 2 with the default weight.
        boolean fontChanged = config != null ? ((getFontName().equals(config.getFontName()) && getFontSize() == config.getFontSize()) ? getFontWeight() != config.getFontWeight() : true) : (getFontName().equals(FontTypeManager.APP_DEFAULT_FONT_NAME) && getFontSize() == 2 && getFontWeight() == FontTypeManager.APP_DEFAULT_FONT_WEIGHT) ? false : true;
        // With no saved setting, neither a version change nor a font-scale change is reported.
        // Only a stored version other than ENGINE_VERSION counts as a change.
        boolean versionChanged = (config == null || config.getVersion() == ENGINE_VERSION) ? false : true;
        // This check does not depend on the saved setting, so a chapter whose unzip version is not
        // 6 always needs typesetting.
        boolean unzipVersionChanged = chapterIndex.getUnzipVersion() != 6;
        boolean fontScaleChanged = (config == null || !isSystemFontScaleChange(config.getFontScale())) ? false : true;
        // Paragraph direction is compared only when a saved setting exists.
        if (config != null && config.isVerticalParagraph() != paragraphConfig.getVertical()) {
            verticalChanged = true;
        }
        return verticalChanged || fontScaleChanged || fontChanged || isNotTypeSet(chapterIndex) || versionChanged || unzipVersionChanged || isScreenChanged(config);
    }

    public boolean isIndentFirstLine() {
        return this.isIndentFirstLine;
    }

    public boolean isNightMode() {
        return this.isNightMode;
    }

    public void setBaiduReadingSpeed(int baiduReadingSpeed) {
        this.baiduReadingSpeed = baiduReadingSpeed;
    }

    public void setBaiduReadingVolume(int baiduReadingVolume) {
        this.baiduReadingVolume = baiduReadingVolume;
    }

    public void setBaiduSpeaker(int baiduSpeaker) {
        this.baiduSpeaker = baiduSpeaker;
    }

    /**
     * The int is narrowed to short, so values above 32767 wrap around.
     */
    public void setBrightnessPercentage(int percentage) {
        this.brightPercentage = (short) percentage;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontWeight(float fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void setIndentFirstLine(boolean isIndentFirstLine) {
        this.isIndentFirstLine = isIndentFirstLine;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setNightMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }
}
