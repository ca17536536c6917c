/*
 * Holds the resolved colours and drawable resource ids used to paint the catalog's search list for
 * one reader theme. updateTheme recomputes every field from a theme resource id. The constructor
 * runs it once with the default white theme, so the fields are filled before any theme change
 * arrives. SearchAdapter reads the package-private fields directly each time it binds a row.
 */
package com.tencent.calvaza.reader.container.catalog;

import android.content.Context;

import androidx.core.content.a;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.theme.ThemeManager;

public class ColorHolder {
    /**
     * Colour fields hold resolved colour ints returned by the lookups in updateTheme, not resource
     * ids.
     */
    int mIndicatorColor;
    int mTitleTextColor;
    int mAbstractTextColor;

    /**
     * These two are drawable resource ids, applied later as view backgrounds rather than used as
     * colours.
     */
    int mDividerBgRes;
    int mItemBgRes;

    int mSearchHighLightColor;

    ColorHolder(Context context) {
        updateTheme(context, com.tencent.calvaza.eink.R.xml.default_white);
    }

    void updateTheme(Context context, int theme) {
        ThemeManager themeManager = ThemeManager.getInstance();
        // The title colour is looked up from ThemeManager for every theme, using lookup index 3;
        // only the remaining fields depend on the switch.
        mTitleTextColor = themeManager.getColorInTheme(theme, 3);

        switch (theme) {
            // Any id that no case matches, including default_white, takes the white resources, so
            // an unknown theme still yields a complete set of values.
            default:
                mIndicatorColor = a.a(context, com.tencent.calvaza.ui.R.color.config_color_reader_white_00);
                mAbstractTextColor = a.a(context, com.tencent.calvaza.ui.R.color.config_color_reader_white_14);

                mDividerBgRes = com.tencent.calvaza.eink.R.drawable.reader_panel_list_divider_on_white;
                mItemBgRes = com.tencent.calvaza.eink.R.drawable.reader_panel_list_item_bg_on_white;
                break;
            case com.tencent.calvaza.eink.R.xml.reader_yellow:
                mIndicatorColor = a.a(context, com.tencent.calvaza.ui.R.color.config_color_reader_yellow_00);
                mAbstractTextColor = a.a(context, com.tencent.calvaza.ui.R.color.config_color_reader_yellow_14);

                mDividerBgRes = com.tencent.calvaza.eink.R.drawable.reader_panel_list_divider_on_yellow;
                mItemBgRes = com.tencent.calvaza.eink.R.drawable.reader_panel_list_item_bg_on_yellow;
                break;
            case com.tencent.calvaza.eink.R.xml.reader_green:
                mIndicatorColor = a.a(context, com.tencent.calvaza.ui.R.color.config_color_reader_green_00);
                mAbstractTextColor = a.a(context, com.tencent.calvaza.ui.R.color.config_color_reader_green_14);

                mDividerBgRes = com.tencent.calvaza.eink.R.drawable.reader_panel_list_divider_on_green;
                mItemBgRes = com.tencent.calvaza.eink.R.drawable.reader_panel_list_item_bg_on_green;
                break;
            case com.tencent.calvaza.eink.R.xml.reader_black:
                mIndicatorColor = a.a(context, com.tencent.calvaza.ui.R.color.config_color_reader_black_00);
                mAbstractTextColor = a.a(context, com.tencent.calvaza.ui.R.color.config_color_reader_black_14);

                mDividerBgRes = com.tencent.calvaza.eink.R.drawable.reader_panel_list_divider_on_black;
                mItemBgRes = com.tencent.calvaza.eink.R.drawable.reader_panel_list_item_bg_on_black;
                break;
        }

        // The search highlight always mirrors the indicator colour, so it has to be assigned after
        // the switch has set that colour.
        mSearchHighLightColor = mIndicatorColor;
    }
}
