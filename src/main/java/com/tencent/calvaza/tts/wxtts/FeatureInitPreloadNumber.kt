package com.tencent.calvaza.tts.wxtts

import moai.feature.Feature

/**
 * How many sentences TTS preloads when it starts.
 */
interface FeatureInitPreloadNumber : Feature
