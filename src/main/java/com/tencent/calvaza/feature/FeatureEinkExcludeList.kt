package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "einkExcludeList", "" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureEinkExcludeListWrapper; read it with Features.get(FeatureEinkExcludeList::class.java).
 */
interface FeatureEinkExcludeList : Feature
