/*
 * Wires host-supplied callbacks into the pay service. init copies five of them onto PayService's
 * settable properties and keeps the book brief supplier on this object, so init must run before
 * any of them is needed.
 */
package com.tencent.calvaza.payservice

import com.tencent.calvaza.payservice.model.PayService

object PayServiceModule {
    internal var sqlBookBriefItems: () -> String = { "" }
    fun init(remindOrdinal: () -> Int, isMidasRelease: () -> Boolean, buildChapterIds: (simpleItems: List<Int>) -> String, preloadBookShelf: () -> Unit, loadMemberInfoAndSummary: () -> Unit, sqlBookBriefItems: () -> String) {
        PayService.remindOrdinal = remindOrdinal
        PayService.isMidasRelease = isMidasRelease
        PayService.buildChapterIds = buildChapterIds
        PayService.preloadBookShelf = preloadBookShelf
        PayService.loadMemberInfoAndSummary = loadMemberInfoAndSummary
        this.sqlBookBriefItems = sqlBookBriefItems
    }
}
