package com.tencent.calvaza.tts.wxtts

import moai.feature.Feature

/**
 * How many seconds TTS preloads.
 */
interface FeaturePreloadDuration : Feature
