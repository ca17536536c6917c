/*
 * Feature key giving AutoCleanTask's interval in minutes; zero disables cleaning.
 */
package com.tencent.calvaza.clean

import moai.feature.Feature

interface FeatureBookCleanerTime : Feature
