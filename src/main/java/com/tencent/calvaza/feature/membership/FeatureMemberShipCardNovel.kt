package com.tencent.calvaza.feature.membership

import moai.feature.Feature

/**
 * String switch under the key "membership_card_novel", "八折购买" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureMemberShipCardNovelWrapper; read it with Features.get(FeatureMemberShipCardNovel::class.java).
 */
interface FeatureMemberShipCardNovel : Feature
