/*
 * Collects the uids of chapters that are both unpaid and priced at exactly zero, keeping input
 * order.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.model.domain.Chapter

import java.util.concurrent.Callable

internal class PayServiceAutoBuyFreeChapters1 (private val chapters: List<Chapter>):
    Callable<List<Int>> {
    override fun call(): List<Int> {
        val list = ArrayList<Int>()

        chapters.forEach {
            // Both tests must pass, so a paid zero-price chapter or an unpaid 0.5f chapter is
            // skipped.
            if (!it.paid && (it.price == 0f)) {
                list.add(it.chapterUid)
            }
        }

        return list
    }
}
