/*
 * Reacts to the per-minute time tick broadcast in three steps: it detects a day rollover, asks
 * time displays to refresh when the minute has moved, and drops books whose short-time reading has
 * expired from a shared set, notifying chapter watchers for each one. Books enter and leave that
 * set through the companion's register and unregister calls. Every access to the set locks on the
 * receiver class.
 */
package com.tencent.calvaza.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.commonwatcher.BookChapterGetWatcher
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.pay.fragment.canShortTimeRead
import com.tencent.calvaza.topstatusbar.watch.TimeRefreshWatcher
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRLog
import java.util.Calendar
import moai.core.watcher.Watchers

@StabilityInferred(parameters = 0)
class TimeChangeReceiver : BroadcastReceiver() {
    /**
     * Seeded from DateUtil.today, so the first tick refreshes the time only if its minute differs
     * from that stored minute.
     */
    private var lastRefreshMinute = DateUtil.today.get(Calendar.MINUTE)

    override fun onReceive(context: Context?, intent: Intent?) {
        if (ACTION_TIME_TICK == intent?.action) {
            val calendar = Calendar.getInstance()
            // Only the day of month is compared with DateUtil.today, so a different day means the
            // date has rolled over since that value was set.
            if (calendar[Calendar.DAY_OF_MONTH] != DateUtil.today[Calendar.DAY_OF_MONTH]) {
                WRLog.log(Log.INFO, "TimeChangeReceiver", "date changed")
                DateUtil.dateChanged()
            }

            if (calendar.get(Calendar.MINUTE) != lastRefreshMinute) {
                Watchers.of(TimeRefreshWatcher::class.java).refreshTime()
            }

            lastRefreshMinute = calendar.get(Calendar.MINUTE)

            synchronized(TimeChangeReceiver::class.java) {
                // Keeps books that can still be read for a short time. Each expired book is
                // reported by bookId and then removed, so it is reported only once.
                shortTimeReadSet.removeAll {
                    val res = it.shortTimeRead.canShortTimeRead()
                    if (!res) {
                        Watchers.of(BookChapterGetWatcher::class.java)
                                .onShortTimeReadMayExpired(it.bookId)
                    }
                    !res
                }
            }
        }
    }

    companion object {
        const val ACTION_TIME_TICK = "android.intent.action.TIME_TICK"

        private val shortTimeReadSet = HashSet<Book>()

        fun registerShortTimeExpired(book: Book) = synchronized(TimeChangeReceiver::class.java) {
            // Duplicates are detected by bookId rather than by Book equality, so registering the
            // same book twice leaves one entry.
            if (shortTimeReadSet.count { it.bookId == book.bookId } == 0) {
                shortTimeReadSet.add(book)
            }
        }

        fun unregisterShortTimeExpired(book: Book) {
            synchronized(TimeChangeReceiver::class.java) {
                shortTimeReadSet.removeAll { it.bookId == book.bookId }
            }
        }
    }
}
