package com.tencent.calvaza.feature.winwin

import moai.feature.Feature

/**
 * String switch under the key "feedback_tracl", "闪退|好卡|卡顿" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureFeedBackTrackWrapper; read it with Features.get(FeatureFeedBackTrack::class.java).
 */
interface FeatureFeedBackTrack : Feature
