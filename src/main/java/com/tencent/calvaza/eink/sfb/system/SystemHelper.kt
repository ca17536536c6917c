package com.tencent.calvaza.eink.sfb.system

import com.tencent.calvaza.eink.sfbd.system.BaseSystemHelper

/**
 * Declares no members, so subclasses must implement all of BaseSystemHelper.
 */
abstract class SystemHelper : BaseSystemHelper
