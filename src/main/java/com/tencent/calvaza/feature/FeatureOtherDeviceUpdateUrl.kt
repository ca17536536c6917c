package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "normal_update_url", "" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureOtherDeviceUpdateUrlWrapper; read it with Features.get(FeatureOtherDeviceUpdateUrl::class.java).
 */
interface FeatureOtherDeviceUpdateUrl : Feature
