package com.tencent.calvaza.bookshelf.model

import moai.feature.Feature

/**
 * 书架（根）默认最大书籍数量
 */
interface FeatureShelfMaxCount : Feature
