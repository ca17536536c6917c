/*
 * Builds and maintains a flat, position-indexed list of comment view modules for one comment
 * parent. The list holds an optional top divider and an optional header, then either an empty
 * placeholder or hot comments, a middle divider, present comments and a trailing loading module.
 * Pages from addComments and addSubComments go into per-comment SubCommentListViewModule objects,
 * which commentIdModuleMap indexes. Every structural change ends in reposition, which clears
 * listContext and refills it in order. As a CommentChangeWatcher it inserts local drafts, marks
 * deletions, forbidden comments and like flips, and renames draft ids once they are sent. It
 * reports affected rows through onItemChange.
 */
package com.tencent.calvaza.review.detail.fragment

import com.tencent.calvaza.singlereviewservice.comment.CommentChangeWatcher
import com.tencent.calvaza.singlereviewservice.comment.CommentChangeWatcherWrapper
import com.tencent.calvaza.singlereviewservice.comment.CommentList
import com.tencent.calvaza.singlereviewservice.comment.CommentParent
import com.tencent.calvaza.singlereviewservice.comment.CommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.DividerCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.DoubleLevelComment
import com.tencent.calvaza.singlereviewservice.comment.DraftCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.EmptyCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.GapCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.HeaderCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.LoadingCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.MoreCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.NormalCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.SubCommentList
import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder
import com.tencent.calvaza.util.WRLog

class MultiCommentListViewModule(
        val parent: CommentParent,
        val autoExpandAll: Boolean,
        val onItemChange: (Int) -> Unit,
        val scrollCallback: (commentId: String) -> Unit
        ): CommentChangeWatcher {

    /**
     * The setter rebuilds the list only when the value really changes, because reposition clears
     * and refills every position.
     */
    var hasTopDivider = false
    set(value) {
        if (value == field){
            return
        }
        field = value
        reposition()
    }


    private var headerModule: HeaderCommentViewModule? = null

    private var isEmpty = false
    /**
     * Starts true so the first page is accepted; once a page reports no more, every later
     * addComments call is rejected.
     */
    private var hasMore = true

    val loadingModule = LoadingCommentViewModule(parent)

    private val hotModules = CommentListViewModule(true)
    private val presentModules = CommentListViewModule(false)

    /**
     * Keyed by top-level comment id; addComment uses it to drop duplicates, and sub comment pages,
     * new replies and unfold use it to find their sub list.
     */
    private val commentIdModuleMap = hashMapOf<String, SubCommentListViewModule>()
    /**
     * Maps a draft's local id to the sub list holding it, so onCommentSend can move the draft to
     * its new id.
     */
    private val draftCommentIdModuleMap by lazy { hashMapOf<String, SubCommentListViewModule>() }

    private val emptyModule by lazy { EmptyCommentViewModule() }

    // divider types: 0 = top, 1 = between hot and present comments
    private val topDividerModule by lazy { DividerCommentViewModule(0) }
    private val middleDividerModule by lazy { DividerCommentViewModule(1) }
    private val headerGapModule by lazy { GapCommentViewModule(0) }

    private val listContext = ListModuleContext()

    /**
     * Wraps this instance; release delegates to it.
     */
    private val watcher = CommentChangeWatcherWrapper(this)

    init {
        // Builds the layout at once, so getSize and getItem are valid before any page arrives.
        reposition()
    }

    /**
     * Each module's position is the list size at the moment it is added, so the order of these
     * steps is the display order. When isEmpty is set, the comment groups and the loading module
     * are skipped.
     */
    private fun reposition() {
        listContext.clear()
        if (hasTopDivider) {
            topDividerModule.position = 0
            listContext.add(topDividerModule)
        }

        headerModule?.apply {
            position = listContext.size()
            isListTail = true
            listContext.add(this)
        }

        if (isEmpty) {
            emptyModule.position = listContext.size()
            listContext.add(emptyModule)
            return
        }

        // Size before the hot comments, used to tell whether they added any rows.
        val oldSize = listContext.size()

        hotModules.reposition(listContext)

        // The middle divider appears only if hot comments added rows and present comments exist.
        // With no hot comments, present comments follow the header directly.
        if (listContext.size() > oldSize && !presentModules.isEmpty()) {
            middleDividerModule.position = listContext.size()
            listContext.add(middleDividerModule)
        }

        presentModules.reposition(listContext)

        // While more pages are pending, the loading module closes the list. Otherwise the last
        // module is flagged as tail, but only if it is a more row or a normal comment.
        if (hasMore){
            loadingModule.position = listContext.size()
            listContext.add(loadingModule)
        } else {
            when (val last = listContext.lastModuleOrNull()) {
                is MoreCommentViewModule -> last.isListTail = true
                is NormalCommentViewModule -> last.isListTail = true
            }
        }
    }

    /**
     * Returns false and changes nothing for an id already held. Hot comments go to hotModules and
     * all others to presentModules; isFirst is passed through, and drafts use true.
     */
    private fun addComment(comment: DoubleLevelComment, isFirst: Boolean): Boolean {
        val commentId = comment.commentId

        if (commentIdModuleMap[commentId] != null) {
            WRLog.log(3, "MultiCommentListViewModule", "addComment: de-duplication $commentId")
            return false
        }

        val holderModules = if (comment.comment.isHot) hotModules else presentModules

        val subModule = SubCommentListViewModule(parent, comment.comment, comment.count)

        if (comment.count>0){
            var addCnt = 0
            comment.subComments.forEach {
                if (subModule.addSubCommentModule(it)) ++addCnt
            }
            subModule.hasMore = comment.hasMore

            // A more row is made only when sub comments remain and autoExpandAll is off. For
            // example, with count 10 and minJumpCount 5 it is a jump row showing 10. With count 4
            // and 2 added, it is a plain row showing 2.
            subModule.moreModule = if (subModule.hasMore && !autoExpandAll) {
                if (comment.count > parent.minJumpCount) {
                    MoreCommentViewModule(comment.commentId, comment.comment.domain.authorName, comment.count , true)
                } else MoreCommentViewModule(comment.commentId, comment.comment.domain.authorName, comment.count - addCnt , false)
            } else null

        }

        commentIdModuleMap[commentId] = subModule
        WRLog.log(3, "MultiCommentListViewModule", "addComment: unique $commentId ${commentIdModuleMap.size}")

        holderModules.addSubCommentListModule(subModule, isFirst)
        return true
    }

    fun addComments(commentList: CommentList) {
        if (!hasMore) {
            WRLog.log(5, "MultiCommentListViewModule", "addComments: already no more comments", Throwable())
            return
        }

        // Duplicates are skipped inside addComment, so overlapping pages are tolerated.
        commentList.comments.forEach {
            addComment(it, false)
        }

        // Only the first page that carries a header sets it; later headers are ignored.
        if (commentList.header != null && headerModule == null) {
            headerModule = commentList.header
        }

        hasMore = commentList.hasMore
        // The offset is stored on the loading module for the next page request.
        loadingModule.offset = commentList.offset

        // Emptiness is decided only on the last page, so the placeholder never shows while more
        // pages may come.
        if (!hasMore) {
            isEmpty = hotModules.isEmpty() && presentModules.isEmpty()
        }

        reposition()
    }

    /**
     * Pages for ids with no sub list are dropped. The more row is rebuilt from unfoldCount, and it
     * is never a jump row here.
     */
    fun addSubComments(subComments: SubCommentList) {
        val subModule = commentIdModuleMap[subComments.commentId] ?: return
        subComments.comments.forEach {
            subModule.addSubCommentModule(it)
        }

        subModule.hasMore = subComments.hasMore
        subModule.loadingModule.offset = subComments.offset

        subModule.moreModule = if (subModule.hasMore && !autoExpandAll) {
            MoreCommentViewModule(subModule.parentCommentId, subModule.parentAuthorName, subModule.unfoldCount, false )
        } else null

        reposition()
    }

    fun getItem(position: Int): CommentViewModule {
        return listContext[position]
    }

    /**
     * Returns -1 when no module has that id.
     */
    fun getPosition(commentId: String): Int {
        return listContext.getCommentModule(commentId)?.position ?: -1
    }

    fun getSize(): Int {
        return listContext.size()
    }

    /**
     * Ignores events for another comment type or host. The target is toCommentId, or else the last
     * id in parentCommentIdList. When the target equals the parent's own id, the draft becomes a
     * new top-level comment with count 0, inserted first. Otherwise it is a reply.
     */
    override fun onCommentAdd(domain: BaseCommentDomainHolder, parentCommentIdList: List<String>) {
        if (parent.commentType != domain.type) {
            return
        }

        if (domain.hostId != parent.hostId) {
            return
        }

        val commentId = domain.commentId

        val parentCommentId = parent.parentCommentId()
        val targetCommentId = domain.toCommentId ?: parentCommentIdList.lastOrNull()

        WRLog.log(3, "MultiCommentListViewModule", "onCommentAdd: $commentId $parentCommentId $parentCommentIdList ${domain.toCommentId}")

        val addToList = targetCommentId == parentCommentId
        var success: Boolean
        var subCommentListModule: SubCommentListViewModule? = null

        var moreItemNeedUpdate : Int? = null

        if (addToList) {
            success = addComment(DoubleLevelComment(commentId, DraftCommentViewModule(domain, parentCommentIdList.size, parentCommentId), emptyList(), 0, 0, false), true)
            subCommentListModule = commentIdModuleMap[commentId]
        } else {
            // The reply goes to the first id in the chain that has a sub list; if none has one,
            // the event is dropped.
            subCommentListModule = parentCommentIdList.map {
                commentIdModuleMap[it]
            }.find { it != null }

            if (subCommentListModule == null) {
                return
            }

            // The count is raised before the insert and stays raised even if the insert fails.
            subCommentListModule.incCommentCount()
            success = subCommentListModule.addSubCommentModule(DraftCommentViewModule(domain, parentCommentIdList.size, targetCommentId), targetCommentId)

            val moreItem = subCommentListModule.moreModule
            // When the draft could not be placed, or the more row jumps elsewhere, a more row with
            // a higher unfold count replaces it and is added to listContext. Its position is kept
            // for a refresh.
            if (moreItem != null && (!success || moreItem.isJump)) {
                subCommentListModule.moreModule = moreItem.incUnfoldCount().apply {
                    listContext.add(this)
                }.also {
                    moreItemNeedUpdate = it.position
                }
            }
        }

        // On failure only that more row, if any, is refreshed, with no reposition.
        if (!success) {
            moreItemNeedUpdate?.apply { onItemChange(this) }
            return
        }

        if (subCommentListModule != null) {
            draftCommentIdModuleMap[commentId] = subCommentListModule
        }

        isEmpty = false
        reposition()

        // After a structural change, -1 is passed instead of a single position.
        onItemChange(-1)

        if (addToList && domain.shouldScrollToComment) {
            scrollCallback(commentId)
        }
    }

    /**
     * Only logs for a matching type; the list is left unchanged.
     */
    override fun onCommentCountChange(type: Int, hostId: String, newCommentCount: Int) {
        if (type != parent.commentType) {
            return
        }

        //no change
        WRLog.log(3, "MultiCommentListViewModule", "onCommentCountChange: $hostId $newCommentCount")
    }

    override fun onCommentDel(type: Int, commentId: String) {
        if (type != parent.commentType) {
            return
        }

        // The lookup is by id, so it covers top-level and sub comments held in listContext.
        val module = listContext.getCommentModule(commentId)
        if (module != null) {
            WRLog.log(3, "MultiCommentListViewModule", "onCommentDel: $commentId")

            // 1 = deleted
            if (module.actualDel != 1) {
                module.changeDelLocal = 1
                onItemChange(module.position)
            }
        }
    }

    /**
     * Only comments with actualDel 0 are marked; deleted ones stay as they are.
     */
    override fun onCommentForbidden(type: Int, commentId: String) {
        if (type != parent.commentType) {
            return
        }

        val module = listContext.getCommentModule(commentId)
        if (module != null) {
            WRLog.log(3, "MultiCommentListViewModule", "onCommentForbidden: $commentId")

            // 0 = not deleted, 2 = forbidden
            if (module.actualDel == 0) {
                module.changeDelLocal = 2
                onItemChange(module.position)
            }
        }
    }

    override fun onCommentLikeChange(type: Int, commentId: String, isLike: Boolean) {
        if (type != parent.commentType) {
            return
        }

        val module = listContext.getCommentModule(commentId)
        if (module != null) {
            WRLog.log(3, "MultiCommentListViewModule", "onCommentLikeChange: $commentId $isLike")
            // changeLikeLocal records whether the new state differs from the domain's. For
            // example, domain liked and isLike false gives true. The row refreshes only when that
            // flag flips.
            val changeLike = isLike != module.domain.isLike
            if (changeLike != module.changeLikeLocal) {
                module.changeLikeLocal = changeLike
                onItemChange(module.position)
            }
        }
    }

    override fun onCommentSend(type: Int, newCommentId: String, oldCommentId: String) {
        if (type != parent.commentType) {
            return
        }

        WRLog.log(3, "MultiCommentListViewModule", "onCommentSend: $newCommentId $oldCommentId")

        // A draft whose sub list has the old id as its parent was top-level, so the map is
        // re-keyed. Otherwise the sub list renames the reply. listContext is renamed in both
        // cases.
        draftCommentIdModuleMap.remove(oldCommentId)?.apply {
            if (parentCommentId == oldCommentId) {
                WRLog.log(3, "MultiCommentListViewModule", "onCommentSend: remove comment cache")
                commentIdModuleMap.remove(oldCommentId)
                commentIdModuleMap[newCommentId] = this
            } else {
                WRLog.log(3, "MultiCommentListViewModule", "onCommentSend: remove sub comment cache")
                updateCommentId(oldCommentId, newCommentId)
            }
        }

        listContext.updateCommentId(oldCommentId, newCommentId)
    }

    fun release() {
        watcher.release()
    }

    /**
     * Null clears a present header and returns true. A header set where none existed repositions
     * and returns true. Replacing an existing header returns false without reposition, so the new
     * header's position is assigned only by a later reposition.
     */
    fun setHeader(header: HeaderCommentViewModule?): Boolean {
        if (header == null) {
            if (headerModule == null) {
                return false
            }
            headerModule = null
            reposition()
            return true
        }

        val oldHeader = headerModule
        headerModule = header
        if (oldHeader == null) {
            reposition()
            return true
        }

        return false
    }

    /**
     * Acts only when the given module is still its comment's current more row. The loading module
     * then takes its position and tail flag, without a reposition. Returns false otherwise.
     */
    fun unfold(moreModule: MoreCommentViewModule): Boolean {
        commentIdModuleMap[moreModule.commentId]?.apply {
            if (this.moreModule === moreModule) {
                this.moreModule = null
                loadingModule.position = moreModule.position
                loadingModule.isListTail = moreModule.isListTail
                listContext.add(this.loadingModule)
                return true
            }
        }
        return false
    }

    /**
     * Comments are refreshed in place first, then positions are rebuilt.
     */
    fun updateAllComments() {
        listContext.updateAllComments()
        reposition()
    }
}
