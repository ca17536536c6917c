package com.tencent.calvaza.feature.membership

import moai.feature.Feature

/**
 * Boolean feature under the key "membership_get_from_novel_share", true by default: key, default and values come from its
 * wrapper, moai.feature.FeatureMemberShipCanGetFromNovelShareWrapper; read it with Features.get(FeatureMemberShipCanGetFromNovelShare::class.java).
 */
interface FeatureMemberShipCanGetFromNovelShare : Feature
