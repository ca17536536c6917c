package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "mobileExcludeList", "" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureMobileExcludeListWrapper; read it with Features.get(FeatureMobileExcludeList::class.java).
 */
interface FeatureMobileExcludeList : Feature
