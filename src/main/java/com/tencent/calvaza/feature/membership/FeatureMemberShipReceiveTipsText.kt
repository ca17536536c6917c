package com.tencent.calvaza.feature.membership

import moai.feature.Feature

/**
 * String switch under the key "membership_receive_tips", "全场书籍免费读" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureMemberShipReceiveTipsTextWrapper; read it with Features.get(FeatureMemberShipReceiveTipsText::class.java).
 */
interface FeatureMemberShipReceiveTipsText : Feature
