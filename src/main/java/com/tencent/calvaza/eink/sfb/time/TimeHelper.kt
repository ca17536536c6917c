/*
 * Abstract base over BaseTimeHelper that adds no members.
 */
package com.tencent.calvaza.eink.sfb.time

import com.tencent.calvaza.eink.sfbd.time.BaseTimeHelper

abstract class TimeHelper : BaseTimeHelper
