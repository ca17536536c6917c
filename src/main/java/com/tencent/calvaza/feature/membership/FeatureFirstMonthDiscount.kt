/*
 * Declares an empty feature type that is identified by its class alone.
 */
package com.tencent.calvaza.feature.membership

import moai.feature.Feature

interface FeatureFirstMonthDiscount: Feature
