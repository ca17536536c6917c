package com.tencent.calvaza.ds

import moai.feature.Feature

/**
 * 倍速播放速度间隔
 */
interface PLAY_SPEED_GAP : Feature
