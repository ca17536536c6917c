/*
 * A base list adapter that keeps four list-item colors, text and icon in normal and selected
 * states, read from a theme through ThemeManager. The colors start from the default_white theme
 * and are reloaded by setThemeResId. Subclasses call updateTextViewTheme and updateImageViewTheme
 * while binding item views.
 */
package com.tencent.calvaza.book.fragment;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.util.UIUtil;

/**
 * ListAdapter 应使用此类代替 {@link BaseAdapter}，
 * 提供按主题更新列表项文字与图标颜色的通用方法。
 */
public abstract class AbsThemeListAdapter extends BaseAdapter {
    // set by {@link AbsThemeListAdapter#setThemeResId}
    protected int mThemeResId = R.xml.default_white;

    // all colors for ListItem
    protected int mListItemTextColorNormal;
    protected int mListItemTextColorSelected;
    protected int mListItemIconColorNormal;
    protected int mListItemIconColorSelected;

    /**
     * The colors are read from default_white, matching mThemeResId's initial value, until
     * setThemeResId is called. Index 3 gives the normal color and index 0 the selected one.
     */
    public AbsThemeListAdapter(Context context) {
        mListItemTextColorNormal = ThemeManager.getInstance()
                .getColorInTheme(R.xml.default_white, 3);
        mListItemTextColorSelected = ThemeManager.getInstance()
                .getColorInTheme(R.xml.default_white, 0);
        mListItemIconColorNormal = ThemeManager.getInstance()
                .getColorInTheme(R.xml.default_white, 3);
        mListItemIconColorSelected = ThemeManager.getInstance()
                .getColorInTheme(R.xml.default_white, 0);
    }

    /**
     * Set theme resource id and refresh the list item colors from it.
     * @param themeResId theme resource id
     */
    public void setThemeResId(int themeResId) {
        // Text and icon colors use the same indexes (3 and 0), so each text color equals the
        // matching icon color.
        mThemeResId = themeResId;
        mListItemTextColorNormal = ThemeManager.getInstance()
                .getColorInTheme(themeResId, 3);
        mListItemTextColorSelected = ThemeManager.getInstance()
                .getColorInTheme(themeResId, 0);
        mListItemIconColorNormal = ThemeManager.getInstance()
                .getColorInTheme(themeResId, 3);
        mListItemIconColorSelected = ThemeManager.getInstance()
                .getColorInTheme(themeResId, 0);
    }

    protected void updateTextViewTheme(TextView textView, boolean isSelected) {
        if (isSelected) {
            textView.setTextColor(mListItemTextColorSelected);
        } else {
            textView.setTextColor(mListItemTextColorNormal);
        }
    }

    /**
     * When shouldShow is false the icon is untinted to the normal color and set to GONE, so it
     * takes no space. Its selected state follows its visibility.
     */
    protected void updateImageViewTheme(ImageView imageView, boolean shouldShow) {
        if (shouldShow) {
            imageView.setSelected(true);
            UIUtil.DrawableTools.setDrawableTintColor(imageView.getDrawable(), mListItemIconColorSelected);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setSelected(false);
            UIUtil.DrawableTools.setDrawableTintColor(imageView.getDrawable(), mListItemIconColorNormal);
            imageView.setVisibility(View.GONE);
        }
    }
}
