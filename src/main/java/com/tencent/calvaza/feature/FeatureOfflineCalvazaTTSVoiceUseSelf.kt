package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "calvaza_tts_voice_use_self", true by default: key, default and values come from
 * its wrapper, moai.feature.FeatureOfflineCalvazaTTSVoiceUseSelfWrapper; read it with Features.get(FeatureOfflineCalvazaTTSVoiceUseSelf::class.java).
 */
interface FeatureOfflineCalvazaTTSVoiceUseSelf : Feature
