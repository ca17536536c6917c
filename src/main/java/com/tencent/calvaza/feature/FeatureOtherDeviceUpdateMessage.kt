package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "normal_message", "" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureOtherDeviceUpdateMessageWrapper; read it with Features.get(FeatureOtherDeviceUpdateMessage::class.java).
 */
interface FeatureOtherDeviceUpdateMessage : Feature
