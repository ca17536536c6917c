/*
 * Declares an empty marker interface that extends Feature and adds no members.
 */
package com.tencent.calvaza.ds

import moai.feature.Feature

interface AUTO_READ_SPEED_MAX: Feature
