/*
 * Second memberless marker extending Feature, with no behaviour of its own.
 */
package com.tencent.calvaza.reader.util

import moai.feature.Feature

interface FeatureShortReadSecond : Feature
