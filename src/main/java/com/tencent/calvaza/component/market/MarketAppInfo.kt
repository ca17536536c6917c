/*
 * Holds an installed store's label, icon, package and version name.
 */
package com.tencent.calvaza.component.market

import android.graphics.drawable.Drawable

class MarketAppInfo(val name: String, val icon: Drawable, val packageName: String, val versionName: String)
