package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "normal_updateType", 0 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureOtherDeviceUpgradeUrlTypeWrapper; read it with Features.get(FeatureOtherDeviceUpgradeUrlType::class.java).
 */
interface FeatureOtherDeviceUpgradeUrlType : Feature
