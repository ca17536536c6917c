package com.tencent.calvaza.ds

import moai.feature.Feature

/**
 * 倍速播放最大速度
 */
interface PLAY_SPEED_MAX : Feature
