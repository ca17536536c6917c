package com.tencent.calvaza.feature.hotfix

import moai.feature.Feature

/**
 * String switch under the key "patch_url", "" by default: key, default and values come from
 * its wrapper, moai.feature.FeaturePatchUrlWrapper; read it with Features.get(FeaturePatchUrl::class.java).
 */
interface FeaturePatchUrl : Feature
