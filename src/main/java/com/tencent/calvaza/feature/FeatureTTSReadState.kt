package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "tts_read_state", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureTTSReadStateWrapper; read it with Features.get(FeatureTTSReadState::class.java).
 */
interface FeatureTTSReadState : Feature
