/*
 * Declares an empty marker interface extending Feature, with no members.
 */
package com.tencent.calvaza.feature.osslog

import moai.feature.Feature

interface FeatureNewReport : Feature
