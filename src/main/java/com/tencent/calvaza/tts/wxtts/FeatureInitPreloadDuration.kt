package com.tencent.calvaza.tts.wxtts

import moai.feature.Feature

/**
 * How many seconds TTS preloads when it starts.
 */
interface FeatureInitPreloadDuration : Feature
