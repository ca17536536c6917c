package com.tencent.calvaza.tts.wxtts

import moai.feature.Feature

/**
 * How many seconds TTS preloads ahead of the play position.
 */
interface FeatureLeadingPreloadDuration : Feature
