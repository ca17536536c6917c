package com.tencent.calvaza.reader.container.view

enum class ReaderTopBannerType {
    Progress_20,
    Progress_50,
    Progress_80,
    Rest,
    MemberShip,
    MemberShipBuyBanner,
    MemberShipReceiveBanner,
    ShorTimeRead,
    // The reader's rest banner carrying a served ReaderAdBanner (ReaderTopBannerRestAdView).
    RestAd
    ;

    /**
     * Returns the constant name, e.g. "Progress_20".
     */
    override fun toString(): String {
        return name
    }
}
