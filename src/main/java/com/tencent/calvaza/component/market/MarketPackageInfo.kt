/*
 * Pairs a package name with a market page name, nothing else.
 */
package com.tencent.calvaza.component.market

class MarketPackageInfo(val packageName: String, val marketPageName: String)
