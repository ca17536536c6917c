package com.tencent.calvaza.tts.wxtts

import moai.feature.Feature

/**
 * Whether TTS uses the new sentence-split protocol.
 */
interface FeatureNewSegInfoCgi : Feature
