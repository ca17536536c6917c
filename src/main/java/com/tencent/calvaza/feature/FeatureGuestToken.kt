package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "guest_token", "GUEST_TOKEN_PLACEHOLDER" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureGuestTokenWrapper; read it with Features.get(FeatureGuestToken::class.java).
 */
interface FeatureGuestToken : Feature
