/*
 * Immutable pair of a package name and a marketPageName value.
 */
package com.tencent.calvaza.parseutil

class MarketPackageInfo(val packageName: String, val marketPageName: String)
