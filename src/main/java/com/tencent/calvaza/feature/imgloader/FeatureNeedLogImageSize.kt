package com.tencent.calvaza.feature.imgloader

import moai.feature.Feature

/**
 * 打印出加载图片的宽高，以及 原尺寸
 */
interface FeatureNeedLogImageSize : Feature
