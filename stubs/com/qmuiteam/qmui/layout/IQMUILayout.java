// Stand-in for QMUI's IQMUILayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.layout;

/** Corner radius, border, shadow and dividers of a QMUI layout. */
public interface IQMUILayout {
    int HIDE_RADIUS_SIDE_NONE = 0;
    int HIDE_RADIUS_SIDE_TOP = 1;
    int HIDE_RADIUS_SIDE_RIGHT = 2;
    int HIDE_RADIUS_SIDE_BOTTOM = 3;
    int HIDE_RADIUS_SIDE_LEFT = 4;

    void setRadius(int radius);
    void setRadius(int radius, int hideRadiusSide);
    int getRadius();
    void setHideRadiusSide(int hideRadiusSide);
    int getHideRadiusSide();
    void setRadiusAndShadow(int radius, int shadowElevation, float shadowAlpha);
    void setRadiusAndShadow(int radius, int hideRadiusSide, int shadowElevation, float shadowAlpha);
    void setShadowElevation(int elevation);
    int getShadowElevation();
    void setShadowAlpha(float shadowAlpha);
    float getShadowAlpha();
    void setUseThemeGeneralShadowElevation();
    void setShowBorderOnlyBeforeL(boolean showBorderOnlyBeforeL);
    void setOuterNormalColor(int color);
    void setBorderColor(int borderColor);
    int getBorderColor();
    void setBorderWidth(int borderWidth);
    int getBorderWidth();
    void updateTopDivider(int topInsetLeft, int topInsetRight, int topDividerHeight, int topDividerColor);
    void updateBottomDivider(int bottomInsetLeft, int bottomInsetRight, int bottomDividerHeight, int bottomDividerColor);
    void updateLeftDivider(int leftInsetTop, int leftInsetBottom, int leftDividerWidth, int leftDividerColor);
    void updateRightDivider(int rightInsetTop, int rightInsetBottom, int rightDividerWidth, int rightDividerColor);
    void onlyShowTopDivider(int topInsetLeft, int topInsetRight, int topDividerHeight, int topDividerColor);
    void onlyShowBottomDivider(int bottomInsetLeft, int bottomInsetRight, int bottomDividerHeight, int bottomDividerColor);
    void onlyShowLeftDivider(int leftInsetTop, int leftInsetBottom, int leftDividerWidth, int leftDividerColor);
    void onlyShowRightDivider(int rightInsetTop, int rightInsetBottom, int rightDividerWidth, int rightDividerColor);
    void setTopDividerAlpha(int dividerAlpha);
    void setBottomDividerAlpha(int dividerAlpha);
    void setLeftDividerAlpha(int dividerAlpha);
    void setRightDividerAlpha(int dividerAlpha);
}
