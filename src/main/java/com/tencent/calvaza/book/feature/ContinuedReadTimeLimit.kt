package com.tencent.calvaza.book.feature

import moai.feature.Feature

/**
 * Int setting "readingRemindSpace" (default 3600): after how many seconds of continuous reading
 * the reader reminds the user. Its values are the classes ReadTimeLimit30 and ReadTimeLimit3600
 * (moai.feature.ContinuedReadTimeLimitWrapper); read it with Features.get(ContinuedReadTimeLimit::class.java).
 */
interface ContinuedReadTimeLimit : Feature
