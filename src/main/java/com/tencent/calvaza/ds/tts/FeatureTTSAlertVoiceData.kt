package com.tencent.calvaza.ds.tts

import moai.feature.Feature

/**
 * The list of TTS alert voices and where to fetch them (JSON).
 */
interface FeatureTTSAlertVoiceData : Feature
