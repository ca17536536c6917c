/*
 * Abstract base implementing QMUILog's delegate interface, leaving its methods to subclasses.
 */
package com.tencent.calvaza

import com.qmuiteam.qmui.QMUILog

abstract class QMUIDebugLog : QMUILog.QMUILogDelegate
