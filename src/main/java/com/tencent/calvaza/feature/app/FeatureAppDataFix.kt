/*
 * Declares a member-less feature type; it adds nothing beyond the Feature contract.
 */
package com.tencent.calvaza.feature.app

import moai.feature.Feature

interface FeatureAppDataFix : Feature
