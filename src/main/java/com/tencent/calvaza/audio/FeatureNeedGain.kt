package com.tencent.calvaza.audio

import moai.feature.Feature

/**
 * Whether audio gain is applied.
 */
interface FeatureNeedGain : Feature
