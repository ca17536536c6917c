/*
 * Declares an empty marker interface extending Feature, adding no members.
 */
package com.tencent.calvaza.ds

import moai.feature.Feature

interface FeatureWHPlayerWhiteList : Feature
