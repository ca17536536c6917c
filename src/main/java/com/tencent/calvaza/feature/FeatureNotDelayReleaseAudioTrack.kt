package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "not_delay_release_audio", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureNotDelayReleaseAudioTrackWrapper; read it with Features.get(FeatureNotDelayReleaseAudioTrack::class.java).
 */
interface FeatureNotDelayReleaseAudioTrack : Feature
