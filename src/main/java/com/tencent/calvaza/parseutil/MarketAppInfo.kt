/*
 * Holds a store app's display label, icon, package name and version name.
 */
package com.tencent.calvaza.parseutil

import android.graphics.drawable.Drawable

class MarketAppInfo(val name: String, val icon: Drawable, val packageName: String, val versionName: String)
