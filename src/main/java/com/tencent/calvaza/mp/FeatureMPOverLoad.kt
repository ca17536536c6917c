/*
 * Marker feature interface that declares nothing beyond what moai Feature declares.
 */
package com.tencent.calvaza.mp

import moai.feature.Feature

interface FeatureMPOverLoad : Feature
