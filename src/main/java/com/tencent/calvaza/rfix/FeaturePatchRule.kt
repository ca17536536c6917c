/*
 * Feature whose value RFixManager reads as an Int to choose when to kill the process after a
 * patch.
 */
package com.tencent.calvaza.rfix

import moai.feature.Feature

interface FeaturePatchRule: Feature
