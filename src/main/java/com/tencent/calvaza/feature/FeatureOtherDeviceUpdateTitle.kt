package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "normal_title", "" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureOtherDeviceUpdateTitleWrapper; read it with Features.get(FeatureOtherDeviceUpdateTitle::class.java).
 */
interface FeatureOtherDeviceUpdateTitle : Feature
