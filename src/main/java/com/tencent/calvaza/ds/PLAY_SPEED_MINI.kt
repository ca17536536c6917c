package com.tencent.calvaza.ds

import moai.feature.Feature

/**
 * 倍速播放最小速度
 */
interface PLAY_SPEED_MINI : Feature
