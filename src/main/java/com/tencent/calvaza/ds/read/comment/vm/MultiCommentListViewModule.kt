/*
 * Builds and keeps a flat, positioned list of comment view modules for one comment parent. In
 * order it holds an optional top divider, an optional header, then either an empty placeholder or
 * hot comments, a middle divider, the other comments and a trailing loading item. Loaded pages
 * pass through addComments and addComment into the hot or present group, and each top-level
 * comment gets a SubCommentListViewModule keyed by its id for sub-comment pages, unfolding and
 * local edits. Every structural change ends in reposition(), and the lookups read listContext as
 * that call left it. Local events are filtered by comment type and reported through onItemChange
 * (a position, or -1 after a rebuild).
 */
package com.tencent.calvaza.ds.read.comment.vm

import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.read.comment.CommentParent
import com.tencent.calvaza.ds.read.comment.CommentType
import java.util.HashMap

/**
 * comment list view model
 */
class MultiCommentListViewModule(
    val parent: CommentParent,
    val onItemChange: (index: Int) -> Unit,
    val scrollCallback: (commentId: String) -> Unit
) {

    companion object {
        private const val TAG = "MultiCommentListViewModule"
    }

    /**
     * Setting the same value does nothing; a change rebuilds the list, because the divider takes
     * position 0 and shifts every later item by one.
     */
    var hasTopDivider = false
        set(value) {
            if (value == field) return
            field = value
            reposition()
        }

    /**
     * Set by the first page that carries a header, or by setHeader; whether it is present also
     * decides the present group's title.
     */
    private var headerModule: HeaderCommentViewModule? = null
    /**
     * Becomes true only once the last page has arrived with both groups empty; reposition then
     * shows emptyModule in place of all comment items.
     */
    private var isEmpty = false
    /**
     * Starts true, so the loading item is present before the first page; once it is false,
     * addComments drops any further page.
     */
    private var hasMore = true

    val loadingModule = LoadingCommentViewModule(parent)
    private val hotModules = CommentListViewModule(true)
    private val presentModules = CommentListViewModule(false)
    /**
     * Top-level comment id to its sub-comment list; used for de-duplication and to route
     * sub-comment pages, replies and unfold requests.
     */
    private val commentIdModuleMap = HashMap<String, SubCommentListViewModule>()
    /**
     * Id of each locally added comment, top-level or reply, mapped to the sub list holding it, so
     * onCommentSend can re-key it.
     */
    private val draftCommentIdModuleMap: HashMap<String, SubCommentListViewModule> by lazy {
        HashMap<String, SubCommentListViewModule>()
    }
    private val emptyModule: EmptyCommentViewModule by lazy {
        EmptyCommentViewModule()
    }
    private val topDividerModule: DividerCommentViewModule by lazy {
        DividerCommentViewModule(0)
    }
    private val middleDividerModule: DividerCommentViewModule by lazy {
        DividerCommentViewModule(1)
    }

    private val listContext = ListModuleContext()

    /**
     * With hasMore true and nothing loaded yet, the first build already ends in the loading item.
     */
    init {
        reposition()
    }

    /**
     * Returns false and changes nothing for an id already mapped, so overlapping pages never show
     * a comment twice. It does not reposition; callers do that afterwards.
     */
    private fun addComment(comment: DoubleLevelComment, isFirst: Boolean): Boolean {
        val commentId = comment.commentId
        if (commentIdModuleMap[commentId] != null) {
            logger.info(TAG, "addComment: de-duplication $commentId")
            return false
        }
        val module =
            if (comment.comment.isHot) {
                hotModules.apply {
                    hasTitle = true
                }
            } else {
                resetPresentModuleListHeaderState()
                presentModules
            }
        val subCommentListModule = SubCommentListViewModule(
            parent, comment.comment, comment.count
        )
        // Only sub-comments that the sub list accepts are counted. Example with minJumpCount 5:
        // count 12 gives a jump-style more item showing 12; count 4 with 3 accepted gives a plain
        // one showing 4 - 3 = 1.
        if (comment.count > 0) {
            var commentsCount = 0
            comment.subComments.forEach {
                if (subCommentListModule.addSubCommentModule(it)) {
                    commentsCount++
                }
            }
            subCommentListModule.hasMore = comment.hasMore
            if (subCommentListModule.hasMore) {
                subCommentListModule.moreModule =
                    if (comment.count > parent.minJumpCount) {
                        MoreCommentViewModule(
                            comment.commentId,
                            comment.comment.domain.authorName,
                            comment.count,
                            true
                        )
                    } else {
                        MoreCommentViewModule(
                            comment.commentId,
                            comment.comment.domain.authorName,
                            comment.count - commentsCount,
                            false
                        )
                    }
            }
        }
        // Registered only after its sub-comments and more item are attached.
        commentIdModuleMap[commentId] = subCommentListModule
        logger.info(TAG, "addComment: unique $commentId ${commentIdModuleMap.size}")
        module.addSubCommentListModule(subCommentListModule, isFirst)
        return true
    }

    /**
     * Each position is taken from listContext.size just before the add, so a module's position
     * equals its index. The empty case returns early, leaving out both groups and the loading
     * item.
     */
    private fun reposition() {
        listContext.clear()
        if (hasTopDivider) {
            topDividerModule.position = 0
            listContext.add(topDividerModule)
        }
        headerModule?.also {
            it.position = listContext.size
            listContext.add(it)
        }
        if (isEmpty) {
            emptyModule.position = listContext.size
            listContext.add(emptyModule)
            return
        }
        hotModules.reposition(listContext)
        // The present group has a title only when a hot comment or a header precedes it, so the
        // divider appears only then.
        if (presentModules.hasTitle) {
            middleDividerModule.position = listContext.size
            listContext.add(middleDividerModule)
        }
        presentModules.reposition(listContext)
        if (hasMore) {
            loadingModule.position = listContext.size
            listContext.add(loadingModule)
        } else {
            (listContext.lastModuleOrNull() as? MoreCommentViewModule)?.isListTail = true
        }
    }

    /**
     * Must run whenever the hot group's title or the header changes, or the middle divider goes
     * stale.
     */
    private fun resetPresentModuleListHeaderState() {
        presentModules.hasTitle = hotModules.hasTitle || headerModule != null
    }

    /**
     * isEmpty is judged only on the final page, so an empty page in between still shows the
     * loading item.
     */
    fun addComments(commentList: CommentList) {
        if (!hasMore) {
            logger.warn(TAG, "addComments: already no more comments", Throwable())
            return
        }
        // A page's header is adopted only while no header is set; later headers are ignored here.
        if (commentList.header != null && headerModule == null) {
            headerModule = commentList.header
            resetPresentModuleListHeaderState()
        }
        commentList.comments.forEach {
            addComment(it, false)
        }
        hasMore = commentList.hasMore
        loadingModule.offset = commentList.offset
        if (!hasMore) {
            isEmpty = hotModules.isEmpty && presentModules.isEmpty
        }
        reposition()
    }

    /**
     * Pages for an unknown parent id are ignored. While more remain, a fresh non-jump more item
     * built from the sub list's unfold count replaces the old one.
     */
    fun addSubComments(subComments: SubCommentList) {
        val subCommentListModule = commentIdModuleMap[subComments.commentId] ?: return
        subComments.comments.forEach {
            subCommentListModule.addSubCommentModule(it)
        }
        subCommentListModule.hasMore = subComments.hasMore
        subCommentListModule.loadingModule.offset = subComments.offset
        if (subCommentListModule.hasMore) {
            subCommentListModule.moreModule = MoreCommentViewModule(
                subCommentListModule.parentCommentId,
                subCommentListModule.parentAuthorName,
                subCommentListModule.unfoldCount,
                false
            )
        }
        reposition()
    }

    fun getItem(position: Int): CommentViewModule? {
        return listContext[position]
    }

    /**
     * Returns -1 when no module in the current list has that id.
     */
    fun getPosition(commentId: String): Int {
        return listContext.getCommentModule(commentId)?.position ?: -1
    }

    fun getSize(): Int {
        return listContext.size
    }

    /**
     * Ignored unless type and host match. The reply target is toCommentId, or else the last id in
     * parentCommentIdList. A target equal to the parent's own id means a top-level comment: it is
     * wrapped as a draft, inserted first and scrolled to. Otherwise the first listed id that has a
     * sub list receives the draft, and its count goes up.
     */
    fun onCommentAdd(domain: CommentDomainHolder, parentCommentIdList: List<String>) {
        if (parent.commentType != domain.type) return
        if (domain.hostId != parent.hostId) return
        val commentId = domain.commentId
        val parentCommentId = parent.parentCommentId()
        logger.info(
            TAG,
            "onCommentAdd: $commentId $parentCommentId $parentCommentIdList ${domain.toCommentId}"
        )
        val replyCommentId = domain.toCommentId ?: parentCommentIdList.lastOrNull()
        val isTopAdd = (replyCommentId == parentCommentId)
        var curAdd = false
        var curSubComment: SubCommentListViewModule? = null
        var moreOrNull: MoreCommentViewModule? = null
        var moreOrNullPosition: Int? = null
        if (isTopAdd) {
            curAdd = addComment(
                DoubleLevelComment(
                    commentId,
                    DraftCommentViewModule(domain, parentCommentId),
                    emptyList(),
                    0,
                    0,
                    false
                ), true
            )
            curSubComment = commentIdModuleMap[commentId]
        } else {
            for (id in parentCommentIdList) {
                val subCommentListModule = commentIdModuleMap[id]
                if (subCommentListModule != null) {
                    curSubComment = subCommentListModule
                    break
                }
            }
            curSubComment ?: return
            curSubComment.incCommentCount()
            curAdd = curSubComment.addSubCommentModule(
                DraftCommentViewModule(domain, replyCommentId),
                replyCommentId
            )
            val curMoreOrNull = curSubComment.moreModule
            // If the draft was not accepted, or the more item is jump-style, the more item is
            // replaced by one with a higher unfold count and added at its position so that it can
            // be refreshed on its own.
            if (curMoreOrNull != null && (!curAdd || curMoreOrNull.isJump)) {
                moreOrNull = curMoreOrNull.incUnfoldCount()
                curSubComment.moreModule = moreOrNull
                listContext.add(moreOrNull)
                moreOrNullPosition = moreOrNull.position
            }
        }
        // Without an add, only the replaced more item is reported, and nothing is rebuilt.
        if (!curAdd) {
            moreOrNullPosition?.also {
                onItemChange.invoke(moreOrNullPosition)
            }
            return
        }
        curSubComment?.also {
            draftCommentIdModuleMap[commentId] = it
        }
        // A local add always makes the list non-empty; after the full rebuild, -1 tells the caller
        // the whole list changed.
        isEmpty = false
        reposition()
        onItemChange.invoke(-1)
        if (isTopAdd) {
            scrollCallback.invoke(commentId)
        }
    }

    fun onCommentCountChange(type: CommentType, hostId: String, newCommentCount: Int) {
        if (type != parent.commentType) return
        logger.info(TAG, "onCommentCountChange: $hostId $newCommentCount")
    }

    fun onCommentDel(type: CommentType, commentId: String) {
        if (type != parent.commentType) return
        val module = listContext.getCommentModule(commentId) ?: return
        logger.info(TAG, "onCommentDel: $commentId")
        // A comment already marked 1 in actualDel is left alone; otherwise only its own position
        // is refreshed.
        if (module.actualDel == 1) return
        module.changeDelLocal = 1
        onItemChange.invoke(module.position)
    }

    fun onCommentForbidden(type: CommentType, commentId: String) {
        if (type != parent.commentType) return
        val module = listContext.getCommentModule(commentId) ?: return
        logger.info(TAG, "onCommentForbidden: $commentId")
        // Only an item with actualDel 0 can be marked forbidden (2).
        if (module.actualDel != 0) return
        module.changeDelLocal = 2
        onItemChange.invoke(module.position)
    }

    fun onCommentLikeChange(type: CommentType, commentId: String, isLike: Boolean) {
        if (type != parent.commentType) return
        val module = listContext.getCommentModule(commentId) ?: return
        logger.info(TAG, "onCommentLikeChange: $commentId $isLike")
        // changeLikeLocal records whether the local state differs from the domain; with domain
        // isLike false, an event true sets it true, and a repeated true event changes nothing.
        val change = (isLike != module.domain.isLike)
        if (change == module.changeLikeLocal) return
        module.changeLikeLocal = change
        onItemChange.invoke(module.position)
    }

    fun onCommentSend(type: CommentType, newCommentId: String, oldCommentId: String) {
        if (type != parent.commentType) return
        logger.info(TAG, "onCommentSend: $newCommentId $oldCommentId")
        // A top-level draft (its sub list's parentCommentId equals the old id) has its map key
        // moved; a reply is renamed inside its sub list. listContext is updated in every case.
        draftCommentIdModuleMap.remove(oldCommentId)?.apply {
            if (parentCommentId == oldCommentId) {
                logger.info(TAG, "onCommentSend: remove comment cache")
                commentIdModuleMap.remove(oldCommentId)
                commentIdModuleMap[newCommentId] = this
            } else {
                logger.info(TAG, "onCommentSend: remove sub comment cache")
                updateCommentId(oldCommentId, newCommentId)
            }
        }
        listContext.updateCommentId(oldCommentId, newCommentId)
    }

    /**
     * Returns true only when header presence flips and the list is rebuilt; swapping one header
     * for another stores it but returns false with no rebuild.
     */
    fun setHeader(header: HeaderCommentViewModule?): Boolean {
        if (header == null) {
            if (headerModule == null) return false
            headerModule = null
            resetPresentModuleListHeaderState()
            reposition()
            return true
        } else {
            val oldHeader = headerModule
            headerModule = header
            if (oldHeader == null) {
                resetPresentModuleListHeaderState()
                reposition()
                return true
            }
            return false
        }
    }

    fun unfold(moreModule: MoreCommentViewModule): Boolean {
        val subCommentListModule = commentIdModuleMap[moreModule.commentId] ?: return false
        // The identity check makes stale or repeated requests return false; the loading item takes
        // over the more item's position.
        if (subCommentListModule.moreModule === moreModule) {
            subCommentListModule.moreModule = null
            subCommentListModule.loadingModule.position = moreModule.position
            listContext.add(subCommentListModule.loadingModule)
            return true
        }
        return false
    }

    fun release() {
    }

}
