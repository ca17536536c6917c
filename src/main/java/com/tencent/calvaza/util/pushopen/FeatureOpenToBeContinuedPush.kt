package com.tencent.calvaza.util.pushopen

import moai.feature.Feature

/**
 * String feature read by SysPushOpenGuide.checkToOpenToBeContinuedPush: the JSON of the guide's
 * title and text shown for a book to be continued; the built-in text applies when it does not parse.
 */
interface FeatureOpenToBeContinuedPush : Feature
