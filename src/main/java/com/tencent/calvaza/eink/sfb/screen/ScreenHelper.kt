package com.tencent.calvaza.eink.sfb.screen

import com.tencent.calvaza.eink.sfbd.screen.BaseScreenHelper

/**
 * Declares no members, so subclasses must implement all of BaseScreenHelper.
 */
abstract class ScreenHelper : BaseScreenHelper
