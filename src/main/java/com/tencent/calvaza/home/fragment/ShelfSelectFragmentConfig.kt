/*
 * Holds the options for a shelf selection screen. The defaults are single choice, rich off, no
 * filter, the shelf-select title, no excluded books, the book-inventory search source and lectures
 * hidden. Builder wraps one config instance, and each setter changes that instance and returns the
 * builder for chaining. build returns that same instance, so setters called after build still
 * change the config already handed out.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.storesearchservice.domain.SearchFrom

class ShelfSelectFragmentConfig {

    var isMuti: Boolean = false

    var isRich: Boolean = false

    var filter: ShelfSelectFragment.Filter? = null

    /**
     * Resource id of the title string; the default is the shelf-select title.
     */
    var titleId: Int = R.string.timeline_shelf_select_title

    var excludeBooks: List<Book> = emptyList()

    var searchFrom: SearchFrom = SearchFrom.SEARCH_FROM_BOOK_INVENTORY

    var hideLecture: Boolean = true

    class Builder {

        private val config = ShelfSelectFragmentConfig()

        fun build(): ShelfSelectFragmentConfig {
            return config
        }

        fun isMuti(isMuti: Boolean): Builder {
            this.config.isMuti = isMuti
            return this
        }

        fun isRich(isRich: Boolean): Builder {
            this.config.isRich = isRich
            return this
        }

        fun filter(filter: ShelfSelectFragment.Filter?): Builder {
            this.config.filter = filter
            return this
        }

        fun titleId(titleId: Int): Builder {
            this.config.titleId = titleId
            return this
        }

        fun exculdeBooks(excludeBooks: List<Book>): Builder {
            this.config.excludeBooks = excludeBooks
            return this
        }

        fun searchFrom(searchFrom: SearchFrom): Builder {
            this.config.searchFrom = searchFrom
            return this
        }

        fun hideLecture(hideLecture: Boolean): Builder {
            this.config.hideLecture = hideLecture
            return this
        }
    }
}
