package com.tencent.calvaza.mp

import moai.feature.Feature

/**
 * String feature under the key "qqmusic_appId", "YOUR_QQMUSIC_APP_ID" by default: key, default and values come from its
 * wrapper, moai.feature.FeatureQQMusicAppIdWrapper; read it with Features.get(FeatureQQMusicAppId::class.java).
 */
interface FeatureQQMusicAppId : Feature
