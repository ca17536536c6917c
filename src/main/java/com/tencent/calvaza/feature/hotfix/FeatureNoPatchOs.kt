package com.tencent.calvaza.feature.hotfix

import moai.feature.Feature

/**
 * String switch under the key "patch_os_not_install", "" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureNoPatchOsWrapper; read it with Features.get(FeatureNoPatchOs::class.java).
 */
interface FeatureNoPatchOs : Feature
