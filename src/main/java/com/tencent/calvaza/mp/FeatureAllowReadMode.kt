package com.tencent.calvaza.mp

import moai.feature.Feature

/**
 * Boolean switch "allow_mp_use" (default off): whether official-account (MP) articles may be used.
 * Key, default and values come from its wrapper, moai.feature.FeatureAllowReadModeWrapper; read it with
 * Features.get(FeatureAllowReadMode::class.java).
 */
interface FeatureAllowReadMode : Feature
