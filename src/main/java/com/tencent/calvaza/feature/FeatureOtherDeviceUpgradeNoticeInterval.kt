package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "normal_interval", 6 * 60 * 60 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureOtherDeviceUpgradeNoticeIntervalWrapper; read it with Features.get(FeatureOtherDeviceUpgradeNoticeInterval::class.java).
 */
interface FeatureOtherDeviceUpgradeNoticeInterval : Feature
