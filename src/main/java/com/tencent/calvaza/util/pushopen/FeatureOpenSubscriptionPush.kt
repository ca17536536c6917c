package com.tencent.calvaza.util.pushopen

import moai.feature.Feature

/**
 * String feature read by SysPushOpenGuide.checkToOpenSubscriptionPush: the JSON of the guide's
 * title and text shown when a subscribed book comes out; the built-in text applies when it does not
 * parse.
 */
interface FeatureOpenSubscriptionPush : Feature
