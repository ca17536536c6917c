/*
 * A lazily created singleton that holds the reader's current theme, parsed from an XML resource
 * through ThemeParse, and pushes it onto view trees. ReaderType decides how the theme choice is
 * written to and read from the stored reader setting: Normal offers four themes, Comic white and
 * black, and StoryRead one fixed theme. The current theme is resolved at construction and whenever
 * the reader type changes, by turning the stored resource name into an id with getIdentifier and
 * falling back to white. applyTheme walks views recursively, handing the theme's resource id to
 * each ThemeViewInf, which may substitute its own.
 */
package com.tencent.calvaza.reader.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.storage.ReaderSQLiteStorage;
import com.tencent.calvaza.storage.setting.ReaderSettingInterface;
import com.tencent.calvaza.util.WeTeX;

import javax.annotation.Nonnull;

public class ThemeManager {
    private static ThemeManager sInstance;

    /**
     * XML resource ids of the themes; resetCurrentTheme and getCurrentThemeResId compare them with
     * ids of parsed themes.
     */
    public final static int THEME_RES_WHITE =R.xml.default_white;
    public final static int THEME_RES_YELLOW =R.xml.reader_yellow;
    public final static int THEME_RES_GREEN =R.xml.reader_green;
    public final static int THEME_RES_BLACK =R.xml.reader_black;
    public final static int THEME_RES_STORY =R.xml.story_reader_white;

    private Context mContext;
    private Theme mCurrentTheme;

    public enum ReaderType {

        Normal {
            @Override
            public String getThemeResFileName(ReaderSettingInterface setting) {
                // Night mode overrides the stored name with black. Otherwise the stored name is
                // returned, and resetCurrentTheme maps a null or empty one to white.
                return setting.isNightMode()?
                        getResFileName(THEME_RES_BLACK):setting.getThemeName();
            }

            @Override
            public int[] getThemesRes() {
                return new int[]{THEME_RES_WHITE, THEME_RES_YELLOW, THEME_RES_GREEN, THEME_RES_BLACK};
            }

            @Override
            public void setThemeResFileName(ReaderSettingInterface setting, int resId) {
                // Choosing black turns night mode on and any other theme turns it off; the name is
                // stored in both cases.
                setting.setNightMode(resId==THEME_RES_BLACK);
                setting.setThemeName(getResFileName(resId));
            }
        },

        Comic {
            @Override
            public String getThemeResFileName(ReaderSettingInterface setting) {
                // Comic ignores the stored theme name and uses only the night-mode flag.
                return getResFileName(setting.isNightMode() ? THEME_RES_BLACK:THEME_RES_WHITE);
            }

            @Override
            public int[] getThemesRes() {
                return new int[]{THEME_RES_WHITE, THEME_RES_BLACK};
            }

            @Override
            public void setThemeResFileName(ReaderSettingInterface setting, int resId) {
                // Only night mode changes, so Normal keeps its stored choice. For example, a
                // stored yellow stays yellow when comic picks white. A stored black name becomes
                // white, so Normal does not show black with night mode off.
                boolean isBlack = resId == THEME_RES_BLACK;
                setting.setNightMode(isBlack);
                if (!isBlack && getResFileName(THEME_RES_BLACK).equals(setting.getThemeName())) {
                    setting.setThemeName(getResFileName(THEME_RES_WHITE));
                }
            }
        },

        StoryRead {
            @Override
            public String getThemeResFileName(ReaderSettingInterface setting) {
                return getResFileName(THEME_RES_STORY);
            }

            @Override
            public int[] getThemesRes() {
                return new int[]{THEME_RES_STORY};
            }

            @Override
            public void setThemeResFileName(ReaderSettingInterface setting, int resId) {
            }
        };

        public abstract String getThemeResFileName(ReaderSettingInterface setting);
        public abstract int[] getThemesRes();
        public abstract void setThemeResFileName(ReaderSettingInterface setting, int resFileName);
    }

    @Nonnull
    private ReaderType mReaderType = ReaderType.Normal;

    /**
     * The field initializer has already set the reader type to Normal, so the first theme resolved
     * is Normal's.
     */
    private ThemeManager(Context context) {
        mContext = context;
        resetCurrentTheme();
    }

    public static ThemeManager getInstance() {
        if (sInstance == null) {
            // Created on first use with the context from WeTeX.getContext().
            sInstance = new ThemeManager(WeTeX.getContext());
        }
        return sInstance;
    }

    /**
     * Reads the stored setting, lets the reader type rewrite its theme fields, then writes it
     * back. The in-memory current theme is not changed here.
     */
    public static void saveTheme(ReaderType readerType, int resId) {
        ReaderSQLiteStorage readerSQLiteStorage = ReaderSQLiteStorage.Companion.sharedInstance();
        ReaderSettingInterface readerSettingInterface = readerSQLiteStorage.getSetting();
        readerType.setThemeResFileName(readerSettingInterface, resId);
        readerSQLiteStorage.saveSetting(readerSettingInterface);
    }

    @Nullable
    public static String getThemeName(ReaderType readerType) {
        return readerType.getThemeResFileName(ReaderSQLiteStorage.Companion.sharedInstance().getSetting());
    }

    /**
     * Returns the full "package:xml/name" form, which resetCurrentTheme passes to getIdentifier;
     * an unknown id maps to default white.
     */
    public static String getResFileName(int xmlResId) {
        switch (xmlResId) {
            case R.xml.reader_black:
                return "com.tencent.calvaza:xml/reader_black";
            case R.xml.reader_yellow:
                return "com.tencent.calvaza:xml/reader_yellow";
            case R.xml.reader_green:
                return "com.tencent.calvaza:xml/reader_green";
            case R.xml.story_reader_white:
                return "com.tencent.calvaza:xml/story_reader_white";
            case R.xml.default_white:
            default:
                return "com.tencent.calvaza:xml/default_white";
        }
    }

    /**
     * A ThemeViewInf root is updated, together with its subtree, only when the current theme has
     * an item for its view id; otherwise it and its children are skipped. A plain ViewGroup has
     * each child checked the same way.
     */
    public void applyTheme(View v) {
        if (mCurrentTheme == null) {
            return;
        }
        if (v instanceof ThemeViewInf) {
            if (mCurrentTheme.getItem(((ThemeViewInf)v).getThemeViewId()) != null) {
                applyTheme(v, mCurrentTheme.getXmlResId());
            }
        } else if (v instanceof ViewGroup) {
            applyTheme((ViewGroup)v);
        }
    }

    private void applyTheme(ViewGroup group) {
        int size = group.getChildCount();
        for (int i = 0; i < size; i++) {
            applyTheme(group.getChildAt(i));
        }
    }

    /**
     * The id returned by interceptTheme is passed down to descendants, so a view can put its whole
     * subtree on a different theme. Below the root, no item check is made.
     */
    private void applyTheme(View child, int xmlResId) {
        if (child instanceof ThemeViewInf) {
            ThemeViewInf themeViewInf = ((ThemeViewInf) child);
            xmlResId = themeViewInf.interceptTheme(xmlResId);
            themeViewInf.updateTheme(xmlResId);
        }
        if (child instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) child;
            int size = vg.getChildCount();
            for (int i = 0; i < size; i++) {
                applyTheme(vg.getChildAt(i), xmlResId);
            }
        }
    }

    public void changeTheme(int resId) {
        // Does nothing when no theme is loaded or the theme is already current. Views are not
        // refreshed and the setting is not saved here.
        if (mCurrentTheme != null && mCurrentTheme.getXmlResId() != resId) {
            mCurrentTheme = ThemeParse.getThemeOrParse(resId, mContext);
        }
    }

    /**
     * util function for getColor in theme.
     * if current theme is the given one theme, just return color in current theme,
     * or else return color in given theme.
     */
    public int getColorInTheme(int themeResId, int colorId) {
        // Uses the current theme when it matches. Otherwise it uses what getThemeOrNull returns,
        // and when that is null it falls back to getThemeOrParse.
        Theme theme = mCurrentTheme == null || mCurrentTheme.getXmlResId() != themeResId ? ThemeParse.getThemeOrNull(themeResId) : mCurrentTheme;
        if (theme == null) {
            theme = ThemeParse.getThemeOrParse(themeResId, mContext);
        }
        return theme.getColors().get(colorId);
    }

    public int getColorInCurrentTheme(int colorId) {
        return getColorInTheme(getCurrentThemeResId(), colorId);
    }

    public int getCurrentThemeResId() {
        // Reports white while no theme is loaded.
        return mCurrentTheme != null ? mCurrentTheme.getXmlResId() : THEME_RES_WHITE;
    }

    @Nonnull
    public ReaderType getReaderType() {
        return mReaderType;
    }

    public boolean isDarkTheme() {
        // With no theme loaded, compares black's full resource name with the name stored for the
        // current reader type.
        return mCurrentTheme != null ? mCurrentTheme.getXmlResId() == THEME_RES_BLACK : mContext.getResources().getResourceName(THEME_RES_BLACK).equals(getThemeName(mReaderType));
    }

    public void setReaderType(@Nonnull ReaderType readerType) {
        // Reloads only on an actual change, because resetCurrentTheme reads storage and may parse
        // XML.
        if (mReaderType != readerType) {
            mReaderType = readerType;
            resetCurrentTheme();
        }
    }

    /**
     * For example, a stored name "com.tencent.calvaza:xml/reader_green" resolves to the green id,
     * while a null, empty or unknown name gives 0 and falls back to white.
     */
    private void resetCurrentTheme() {
        String themeResFileName = getThemeName(mReaderType);
        int themeRes = 0;
        if (!Strings.isNullOrEmpty(themeResFileName)) {
            themeRes = mContext.getResources().getIdentifier(themeResFileName, "xml", null);
        }
        if (themeRes == 0) {
            themeRes = THEME_RES_WHITE;
        }
        mCurrentTheme = ThemeParse.getThemeOrParse(themeRes, mContext);
    }
}
