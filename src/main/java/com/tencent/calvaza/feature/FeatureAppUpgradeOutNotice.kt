package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "appVersionOutNotice", 0 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureAppUpgradeOutNoticeWrapper; read it with Features.get(FeatureAppUpgradeOutNotice::class.java).
 */
interface FeatureAppUpgradeOutNotice : Feature
