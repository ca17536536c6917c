package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "noticeWord", "" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureAppUpgradeNoticeWordWrapper; read it with Features.get(FeatureAppUpgradeNoticeWord::class.java).
 */
interface FeatureAppUpgradeNoticeWord : Feature
