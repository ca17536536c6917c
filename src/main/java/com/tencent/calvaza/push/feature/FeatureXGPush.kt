package com.tencent.calvaza.push.feature

import moai.feature.Feature

/**
 * Boolean switch "xg_push" (default on): whether the XG push channel is started.
 * Key, default and values come from its wrapper, moai.feature.FeatureXGPushWrapper; read it with
 * Features.get(FeatureXGPush::class.java).
 */
interface FeatureXGPush : Feature
