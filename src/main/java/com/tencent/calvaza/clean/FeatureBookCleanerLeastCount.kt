/*
 * Feature key whose Int value AutoCleanTask passes to getRecentBook.
 */
package com.tencent.calvaza.clean

import moai.feature.Feature

interface FeatureBookCleanerLeastCount : Feature
