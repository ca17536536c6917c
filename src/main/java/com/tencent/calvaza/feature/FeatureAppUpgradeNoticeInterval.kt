package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "noticeInterval", 21600 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureAppUpgradeNoticeIntervalWrapper; read it with Features.get(FeatureAppUpgradeNoticeInterval::class.java).
 */
interface FeatureAppUpgradeNoticeInterval : Feature
