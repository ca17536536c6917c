/*
 * Declares an empty Feature subtype that adds no members.
 */
package com.tencent.calvaza.feature

import moai.feature.Feature

interface FeaturePullLog : Feature
