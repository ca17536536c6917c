package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "noticeTitle", "下载新版本" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureAppUpgradeNoticeTitleWrapper; read it with Features.get(FeatureAppUpgradeNoticeTitle::class.java).
 */
interface FeatureAppUpgradeNoticeTitle : Feature
