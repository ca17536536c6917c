/*
 * Contract for automatic reading: starting, pausing and resuming it with a pause attribute,
 * stopping scrolling, and turning pages or chapters when auto-read reaches them. smoothDistance,
 * showAutoReadSettingTable and delayDataSetChange default to doing nothing.
 */
package com.tencent.calvaza.reader.container.delegate

interface AutoReadAction {
    /**
     * Both positions default to Int.MIN_VALUE when callers leave them out.
     */
    fun checkAutoReadNeedRelayoutFragment(chapterUid: Int = Int.MIN_VALUE,
                                          charPos: Int = Int.MIN_VALUE,
                                          immediatelyPauseAttr: Int? = null): Boolean

    fun isStartAutoReading():Boolean

    fun smoothDistance(distance: Int,duration:Int){

    }

    fun startAutoRead(immediatelyPauseAttr: Int? = null)
    fun startAutoRead(chapterUid: Int, charPos: Int, immediatelyPauseAttr: Int? = null)
    fun checkResumeAutoRead(pauseAttr: Int)
    fun checkPauseAutoRead(pauseAttr: Int)
    fun onScrollFinish(userAction:Boolean)
    fun stopScroll()
    fun stopAutoRead()
    fun autoReadFinishTurnToPage(chapterUid:Int):Unit
    fun autoReadTurnToChapter(chapterUid:Int):Unit

    fun showAutoReadSettingTable(){

    }

    fun delayDataSetChange(){

    }
}
