package com.tencent.calvaza.audio

import moai.feature.Feature

/**
 * Whether HLS audio segments are cached.
 */
interface FeatureHLSCache : Feature
