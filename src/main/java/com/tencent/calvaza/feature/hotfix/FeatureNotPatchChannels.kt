package com.tencent.calvaza.feature.hotfix

import moai.feature.Feature

/**
 * String switch under the key "patch_channels_not_install", "" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureNotPatchChannelsWrapper; read it with Features.get(FeatureNotPatchChannels::class.java).
 */
interface FeatureNotPatchChannels : Feature
