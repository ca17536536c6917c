/*
 * Interface whose defaults do nothing and make comeFromTTSFragment return false.
 */
package com.tencent.calvaza.reader.container.delegate

interface TTSAction {
    fun gotoTTSFragment(){}
    fun finishActivity(){}
    fun comeFromTTSFragment() = false
}
