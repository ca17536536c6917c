package com.tencent.calvaza.feature.hotfix

import moai.feature.Feature

/**
 * String switch under the key "patch_brand_not_install", "" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureNotPatchBrandWrapper; read it with Features.get(FeatureNotPatchBrand::class.java).
 */
interface FeatureNotPatchBrand : Feature
