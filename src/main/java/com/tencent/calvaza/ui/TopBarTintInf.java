/*
 * Lets a top bar take a tint color and a title color.
 */
package com.tencent.calvaza.ui;

public interface TopBarTintInf {

    void setTintColor(int color);

    void setTitleColor(int color);
}
