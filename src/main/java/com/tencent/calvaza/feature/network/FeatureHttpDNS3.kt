/*
 * Declares a member-less feature type that works as a lookup key.
 */
package com.tencent.calvaza.feature.network

import moai.feature.Feature

interface FeatureHttpDNS3 : Feature
