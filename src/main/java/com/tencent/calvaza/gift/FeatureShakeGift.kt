package com.tencent.calvaza.gift

import moai.feature.Feature

/**
 * Int setting "shake_gift_show" (default 7): the shake-the-phone gift switch.
 * Key, default and values come from its wrapper, moai.feature.FeatureShakeGiftWrapper; read it with
 * Features.get(FeatureShakeGift::class.java).
 */
interface FeatureShakeGift : Feature
