package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "updateUrl", "" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureAppUpgradeUpdateUrlWrapper; read it with Features.get(FeatureAppUpgradeUpdateUrl::class.java).
 */
interface FeatureAppUpgradeUpdateUrl : Feature
