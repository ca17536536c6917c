/*
 * Themed container for a read-only reader button: on each theme change it picks a background
 * drawable for that theme and recolours every text and icon inside it, however deeply nested, with
 * the theme's colour at index 1.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.themeview.ThemeLinearLayout;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.reader.theme.ThemeViewInf;
import com.tencent.calvaza.util.UIUtil;

public class ReaderReadOnlyActionButton
  extends ThemeLinearLayout
  implements ThemeViewInf
{
  public ReaderReadOnlyActionButton(Context context)
  {
    super(context);
  }
  
  public ReaderReadOnlyActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public ReaderReadOnlyActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
  
  /**
   * Walks children depth-first; ViewGroup is tested first so nested layouts are entered, TextViews
   * get the text colour and ImageViews have their drawable tinted. Other views are left unchanged.
   */
  private void setViewGroupThemeTextColor(ViewGroup viewGroup, int textColor, int tintColor)
  {
    int childCount = viewGroup.getChildCount();
    for (int index = 0; index < childCount; index++) {
      View child = viewGroup.getChildAt(index);
      if ((child instanceof ViewGroup)) {
        setViewGroupThemeTextColor((ViewGroup)child, textColor, tintColor);
      } else if ((child instanceof TextView)) {
        ((TextView)child).setTextColor(textColor);
      } else if ((child instanceof ImageView)) {
        UIUtil.DrawableTools.setDrawableTintColor(((ImageView)child).getDrawable(), tintColor);
      }
    }
  }
  
  /**
   * Green, yellow and black themes have their own backgrounds; any other theme id falls back to
   * the white one. The background is swapped while keeping the current padding.
   */
  public void updateTheme(int themeResId) {
    super.updateTheme(themeResId);
    
    int backgroundResId;
    switch (themeResId) {
    case R.xml.reader_green: 
      backgroundResId = R.drawable.reader_readonly_button_bg_on_green;
      break;
    case R.xml.reader_yellow: 
      backgroundResId = R.drawable.reader_readonly_button_bg_on_yellow;
      break;
    case R.xml.reader_black: 
      backgroundResId = R.drawable.reader_readonly_button_bg_on_black;
      break;
    default: 
      backgroundResId = R.drawable.reader_readonly_button_bg_on_white;
    }
    
    UIUtil.setBackgroundKeepingPadding(this, backgroundResId);
    setViewGroupThemeTextColor(this, ThemeManager.getInstance().getColorInTheme(themeResId, 1), ThemeManager.getInstance().getColorInTheme(themeResId, 1));
  }
  
  public int getThemeViewId()
  {
    return com.tencent.calvaza.qr.R.id.reader_empty_theme;
  }
}
