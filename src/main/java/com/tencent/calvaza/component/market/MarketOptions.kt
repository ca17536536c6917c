/*
 * Maps short market keys to the Android package names of their stores, and one key may list
 * several packages, as MARKET_OPPO lists two. Market merges every listed package into its
 * candidate set in LinkedHashMap insertion order. It also looks up MARKET_SAMSUNG to pick a
 * product-detail link. The map is public and mutable, so runtime edits change which stores Market
 * tries.
 */
package com.tencent.calvaza.component.market

object MarketOptions {

    /**
     * The keys are const vals inlined at compile time, so referencing them above their
     * declarations still yields their values.
     */
    val map: MutableMap<String, Array<String>> = LinkedHashMap<String, Array<String>>().apply {
        put(MARKET_MI, arrayOf("com.xiaomi.market"))
        put(MARKET_MEIZU, arrayOf("com.meizu.mstore"))
        put(MARKET_HUAWEI, arrayOf("com.huawei.appmarket"))
        put(MARKET_OPPO, arrayOf("com.oppo.market", "com.heytap.market"))
        put(MARKET_VIVO, arrayOf("com.bbk.appstore"))
        put(MARKET_YYB, arrayOf("com.tencent.android.qqdownloader"))
        put(MARKET_BAIDU, arrayOf("com.baidu.appsearch"))
        put(MARKET_360, arrayOf("com.qihoo.appstore"))
        put(MARKET_WDJ, arrayOf("com.wandoujia.phoenix2"))
        put(MARKET_UC, arrayOf("com.UCMobile"))
        put(MARKET_ANZHI, arrayOf("com.anzhi.market"))
        put(MARKET_SAMSUNG, arrayOf("com.sec.android.app.samsungapps"))
        put(MARKET_LENOVO, arrayOf("com.lenovo.leos.appstore"))
    }

    const val MARKET_MI = "mi"

    const val MARKET_MEIZU = "meizu"

    const val MARKET_HUAWEI = "huawei"

    const val MARKET_OPPO = "oppo"

    const val MARKET_VIVO = "vivo"

    const val MARKET_YYB = "yyb"//应用宝

    const val MARKET_BAIDU = "baidu"

    const val MARKET_360 = "360"

    const val MARKET_WDJ = "wdj"//豌豆荚

    const val MARKET_UC = "uc"

    const val MARKET_ANZHI = "anzhi"

    const val MARKET_SAMSUNG = "samsung"

    const val MARKET_LENOVO = "lenovo"
}
