package com.tencent.calvaza.tts.wxtts

import moai.feature.Feature

/**
 * How many sentences TTS preloads.
 */
interface FeaturePreloadNumber : Feature
