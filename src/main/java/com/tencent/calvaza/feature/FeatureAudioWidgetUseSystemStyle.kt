package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "audio_widget_use_system_style", true by default: key, default and values come from
 * its wrapper, moai.feature.FeatureAudioWidgetUseSystemStyleWrapper; read it with Features.get(FeatureAudioWidgetUseSystemStyle::class.java).
 */
interface FeatureAudioWidgetUseSystemStyle : Feature
