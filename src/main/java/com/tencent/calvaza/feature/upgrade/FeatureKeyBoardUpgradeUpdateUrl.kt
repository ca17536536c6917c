/*
 * Declares an empty marker interface extending Feature; it declares no members.
 */
package com.tencent.calvaza.feature.upgrade

import moai.feature.Feature

interface FeatureKeyBoardUpgradeUpdateUrl : Feature
