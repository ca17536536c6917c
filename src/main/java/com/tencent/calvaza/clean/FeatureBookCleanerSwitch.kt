/*
 * Feature key read as a Boolean; when false, AutoCleanTask does nothing.
 */
package com.tencent.calvaza.clean

import moai.feature.Feature

interface FeatureBookCleanerSwitch : Feature
