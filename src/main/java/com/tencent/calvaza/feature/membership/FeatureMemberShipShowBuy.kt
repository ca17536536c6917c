package com.tencent.calvaza.feature.membership

import moai.feature.Feature

/**
 * Boolean switch under the key "membership_show_buy", true by default: key, default and values come from
 * its wrapper, moai.feature.FeatureMemberShipShowBuyWrapper; read it with Features.get(FeatureMemberShipShowBuy::class.java).
 */
interface FeatureMemberShipShowBuy : Feature
