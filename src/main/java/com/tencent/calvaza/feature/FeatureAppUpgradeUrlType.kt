package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "updateUrlType", 0 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureAppUpgradeUrlTypeWrapper; read it with Features.get(FeatureAppUpgradeUrlType::class.java).
 */
interface FeatureAppUpgradeUrlType : Feature
