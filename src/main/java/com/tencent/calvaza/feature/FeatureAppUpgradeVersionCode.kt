package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "updateVersionCode", 0 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureAppUpgradeVersionCodeWrapper; read it with Features.get(FeatureAppUpgradeVersionCode::class.java).
 */
interface FeatureAppUpgradeVersionCode : Feature
