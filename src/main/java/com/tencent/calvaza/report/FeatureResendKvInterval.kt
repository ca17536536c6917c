/*
 * Declares a feature key with no members of its own, extending Feature.
 */
package com.tencent.calvaza.report

import moai.feature.Feature

interface FeatureResendKvInterval : Feature
