/*
 * Holds one search suggestion, with every text field defaulting to an empty string, and sorts
 * suggestions by keyword, then type, then author vid. The full constructor maps each null argument
 * to "", so the text fields are never null. The companion builders either copy an existing
 * suggestion or adapt a recorded search or a server suggestion. When adapting, they store the
 * caller's keyword as originalUserInput and the trimmed source word as keyword.
 */
package com.tencent.calvaza.storeSearch.view

import com.tencent.calvaza.store.domain.RecordInfo
import com.tencent.calvaza.storesearchservice.domain.ServerSuggest
import com.tencent.calvaza.storesearchservice.domain.SuggestItemType

open class SuggestDetail : Comparable<SuggestDetail> {
    var keyword = ""
    var type: SuggestItemType = SuggestItemType.search_normal
    var categoryId = ""
    var bookId = ""
    var authorVid = ""
    var author = ""
    var searchType = 0
    var showTitle = ""
    var fromBookId = ""
    var avatar = ""
    var vdesc = ""
    var name = ""
    var isNeedShowLastSuggestDetailOnResultList = false
    var word = ""
    var scope = 0
    var originalUserInput = ""
    var isSubCategory = false //标识二级分类
    var press = ""

    constructor() {}

    constructor(
            type: SuggestItemType = SuggestItemType.search_normal, searchType: Int = 0, originalUserInput: String? = "",
            keyword: String? = "", categoryId: String? = "", bookId: String? = "",
            author: String? = "", authorVid: String? = "", showTitle: String? = "", fromBookId: String? = "",
            avatar: String? = "", vdesc: String? = "", name: String? = "", word: String? = "", scope: Int = 0, press: String? = "",
            isSubCategory: Boolean = false
    ) {
        this.keyword = keyword ?: ""
        this.categoryId = categoryId ?: ""
        this.type = type
        this.originalUserInput = originalUserInput ?: ""
        this.bookId = bookId ?: ""
        this.author = author ?: ""
        this.authorVid = authorVid ?: ""
        this.searchType = searchType
        this.showTitle = showTitle ?: ""
        this.fromBookId = fromBookId ?: ""
        this.avatar = avatar ?: ""
        this.vdesc = vdesc ?: ""
        this.name = name ?: ""
        this.word = word ?: ""
        this.scope = scope
        this.isSubCategory = isSubCategory
        this.press = press ?: ""
    }

    /**
     * True only when both author vid and avatar are non-empty.
     */
    val isVerifiedAuthor: Boolean
        get() = authorVid.isNotEmpty() && avatar.isNotEmpty()

    /**
     * Other fields are ignored, so two suggestions with equal keyword, type and author vid compare
     * as 0; e.g. keyword "a" sorts before "b" whatever their types.
     */
    override fun compareTo(other: SuggestDetail): Int {
        var result = keyword.compareTo(other.keyword)
        if (result != 0) {
            return result
        }
        // Enum values compare by their declaration order in SuggestItemType.
        result = type.compareTo(other.type)
        return if (result == 0) {
            authorVid.compareTo(other.authorVid)
        } else result
    }

    companion object {
        /**
         * Copies through the full constructor, so the result is a plain SuggestDetail and
         * isNeedShowLastSuggestDetailOnResultList goes back to false.
         */
        fun convertFrom(suggestDetail: SuggestDetail): SuggestDetail {
            return SuggestDetail(
                suggestDetail.type, suggestDetail.searchType,
                suggestDetail.originalUserInput, suggestDetail.keyword,
                suggestDetail.categoryId, suggestDetail.bookId,
                suggestDetail.author, suggestDetail.authorVid,
                suggestDetail.showTitle, suggestDetail.fromBookId,
                suggestDetail.avatar, suggestDetail.vdesc,
                suggestDetail.name, suggestDetail.word,
                suggestDetail.scope, suggestDetail.press, suggestDetail.isSubCategory
            )
        }

        fun convertFrom(recordInfo: RecordInfo, type: SuggestItemType, keyword: String): SuggestDetail {
            val word = recordInfo.word.trim()
            val bookId = recordInfo.bookId
            val authorName = recordInfo.name
            val vid = recordInfo.userVid
            val avatar = recordInfo.avatar
            val title = recordInfo.title
            val searchType = recordInfo.searchType
            // The record's name fills both author and name; categoryId, fromBookId, vdesc, word
            // and press end up empty, and scope is 0.
            return SuggestDetail(type, searchType, keyword, word, null,
                bookId, authorName ?: "", vid ?: "", title, null, avatar, null,
                authorName, null, 0, null,false
            )
        }

        fun convertFrom(serverSuggest: ServerSuggest, type: SuggestItemType, keyword: String): SuggestDetail {
            val searchType = serverSuggest.searchType
            // The trimmed word becomes keyword while the word field keeps it untrimmed, e.g. " tom
            // " gives keyword "tom" and word " tom "; suggestVid becomes authorVid and fromBookId
            // is empty.
            return SuggestDetail(type, searchType, keyword, serverSuggest.word?.trim() ?: "",
                serverSuggest.categoryId ?: "", serverSuggest.bookId ?: "", serverSuggest.author ?: "", serverSuggest.suggestVid ?: "", serverSuggest.showTitle ?: "",
                "", serverSuggest.avatar, serverSuggest.vdesc ?: "",
                serverSuggest.name ?: "",
                serverSuggest.word ?: "", 0, null, serverSuggest.isSubCategory
            )
        }
    }
}
