package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "normal_notice", 0 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureOtherDeviceOutNoticeWrapper; read it with Features.get(FeatureOtherDeviceOutNotice::class.java).
 */
interface FeatureOtherDeviceOutNotice : Feature
