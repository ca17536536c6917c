/*
 * Fetches paged comment and reply lists from CommentDomainService, saves each parsed comment and
 * its parent links in the local key-value store, and returns view-model lists built from what was
 * saved. Each request creates one CommentResultExecuteContext, which drops repeated ids across the
 * hot, top, normal and draft lists. Its insertion-ordered savedCommentMap sets the row order. Each
 * top-level row goes through saveCommentAndItsChildren, which stores either only the first reply
 * or every reply, depending on whether the server reports more replies. The local readers rebuild
 * the same shapes from stored factors when the first host load fails, and while saving, a level of
 * 2 or more stops any descent into children.
 */
package com.tencent.calvaza.singlereviewservice.comment

import android.util.Log
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.networkutil.NetworkException
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.domain.BaseCommentContent
import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder
import com.tencent.calvaza.util.WRLog
import retrofit2.HttpException
import rx.Observable

@Suppress("SpellCheckingInspection")
object CommentService {
    private const val TAG = "CommentService"

    /**
     * Page size sent to loadList and also the offset step, so page n of findComment starts at n *
     * 100 and a page loaded at 200 reports 300 as its next offset.
     */
    private const val LOAD_COUNT_ONE_TIME = 100
    /**
     * Passed as saveAllSubCommentsFlag when storing a parent's first reply, so that reply is saved
     * and shown alone without walking into its own replies or drafts.
     */
    private const val ONLY_SAVE_AND_GET_FIRST_CHILD = false

    /**
     * Loads the first page for a host, or the replies under commentId when one is given. It
     * replaces the stored hot, top and normal id lists of that factor with what the server sent
     * and returns the page with drafts inserted. On failure it rebuilds the page from stored data,
     * but only for the host list (commentId null).
     */
    fun initList(domainService: CommentDomainService,
                 hostId: String,
                 commentId: String? = null): Observable<CommentList> {
        return domainService.loadList(hostId, commentId, 0, LOAD_COUNT_ONE_TIME)
                .map {
                    // A null response counts as a network failure, which the fallback below can
                    // turn into a local read.
                    if (it == null) {
                        throw NetworkException()
                    } else {
                        WRLog.log(Log.DEBUG, TAG, "initList: $hostId $commentId ${it.debugString}")
                        // The factor for hostId and commentId carries the level that decides
                        // whether children are loaded at all.
                        val factor = domainService.hostFactor(hostId, commentId)
                        val level = factor.level
                        // The header is parsed and written even when the level check below returns
                        // early, so the caller still gets it.
                        val headerCommentViewModule = parseHeaderModule(domainService, it.parent, level)
                        // 二级评论默认无子评论
                        if (level >= 2) {
                            WRLog.log(Log.WARN, TAG, "initList: level more than 2 has no sub comments, just ignored")
                            return@map CommentList(hostId, commentId,
                                    emptyList(), 0,
                                    false, 0, headerCommentViewModule)
                        }
                        // The requested comment itself is excluded, so if the server echoes it
                        // inside its own reply list it is not saved as its own child.
                        val ignoreCommentSet: Set<String> = commentId?.run { setOf(commentId) } ?: emptySet()
                        val executeContext = CommentResultExecuteContext(domainService, ignoreCommentSet)
                        // The three id lists are built in the order hot, top, normal, and
                        // parseData rejects ids already in savedCommentMap. So a comment sent as
                        // both hot and normal is stored once, in the hot list: hot [a] and normal
                        // [a, b] give hotComments [a] and comments [b].
                        KVDomain.safeUse(factor) { batch ->
                            val domain = this
                            domain.hotComments = saveCommentsAndGetCommentIdList(it.hotComments, executeContext, true)
                                    .toMutableList()
                            domain.topComments = saveCommentsAndGetCommentIdList(it.topComments, executeContext, false)
                                    .toMutableList()
                            domain.comments = saveCommentsAndGetCommentIdList(it.comments, executeContext, false)
                                    .toMutableList()
                            domain.count = it.count
                            domain.hasMore = it.hasMore()
                            domain.updateBatch(batch)
                            // The replaced id lists are persisted before the per-row saves below,
                            // which write through batches of their own.
                            batch.write()
                        }

                        // hasMore and totalCount are read from the factor after the write above,
                        // not from the response.
                        val commentList = MutableCommentList(hostId, commentId, LOAD_COUNT_ONE_TIME,
                                factor.hasMore, factor.totalCount, headerCommentViewModule)

                        // Passing true inserts this node's drafts into the page; loadMoreList
                        // passes false, so drafts appear only on the first page.
                        saveCommentsAndItsChildren(commentId, factor, executeContext, commentList, true)
                        WRLog.log(Log.INFO, TAG, "initList: $hostId $commentId ${commentList.mutableComments.size} " +
                                "${commentList.offset} ${commentList.hasMore}")
                        return@map commentList.clone()
                    }
                }.onErrorResumeNext { throwable ->
                    if (commentId == null) {
                        // Wrapping the throwable in just(...).map lets the fallback throw in turn,
                        // so an unusable store still surfaces the original error downstream.
                        Observable.just(throwable)
                                .map {
                                    WRLog.log(Log.WARN, TAG, "initList: failed and try to load local data", it)
                                    val factor = domainService.hostFactor(hostId, commentId)
                                    // With a negative stored count nothing is rebuilt. The
                                    // original error is rethrown unless the host is local or the
                                    // HTTP error code is -2031 or -2037, in which case an empty
                                    // page with hasMore false is returned.
                                    if (factor.count < 0) {
                                        if (!domainService.isHostLocal(hostId) &&
                                                !(it is HttpException && (it.errorCode == -2031 || it.errorCode == -2037))) {
                                            throw it
                                        }
                                        return@map CommentList(hostId, commentId, emptyList(),
                                                LOAD_COUNT_ONE_TIME, false, 0, null)
                                    }
                                    val commentList = MutableCommentList(hostId, commentId, LOAD_COUNT_ONE_TIME,
                                            factor.hasMore, factor.totalCount, null)
                                    // Stored ids are read back in the order hot, top, draft,
                                    // normal. Index 0 is the hot list, so only those rows are
                                    // flagged hot. The commentId seen here is the outer null one,
                                    // so every row gets a null parent.
                                    listOf(factor.hotComments, factor.topComments,
                                            factor.draftComments, factor.comments)
                                            .forEachIndexed { index, commentIds ->
                                                commentIds.forEach { commentId2 ->
                                                    readLocalCommentModule(domainService, commentId, commentId2,
                                                            commentList.mutableComments, index == 0)
                                                }
                                            }
                                    // An empty rebuilt page never advertises more data, whatever
                                    // the stored hasMore says.
                                    return@map commentList.clone(hasMore = commentList.hasMore && commentList.comments.isNotEmpty())
                                }
                    } else {
                        Observable.error(throwable)
                    }
                }
    }


    /**
     * Fetches the page at offset under the same host or reply node and saves it. Unlike initList,
     * it leaves the parent factor's stored id lists unchanged and adds no drafts.
     */
    fun loadMoreList(domainService: CommentDomainService, hostId: String,
                     commentId: String? = null, offset: Int): Observable<CommentList> {
        return domainService.loadList(hostId, commentId, offset, LOAD_COUNT_ONE_TIME)
                .map {
                    if (it == null) {
                        throw NetworkException()
                    } else {
                        WRLog.log(Log.DEBUG, TAG, "loadMoreList: $hostId $commentId " +
                                "$offset ${it.debugString}")
                        val nextOffset2 = offset + LOAD_COUNT_ONE_TIME
                        // Holds the response's hasMore() and is passed in the hasMore position of
                        // the CommentList built below.
                        val reachEnd = it.hasMore()
                        val factor = domainService.hostFactor(hostId, commentId)
                        val level = factor.level
                        // Only the page at offset 0 carries the header; later pages get null.
                        val headerCommentViewModule: HeaderCommentViewModule? =
                                if (offset == 0) parseHeaderModule(domainService, it.parent, level) else null
                        // 二级评论默认无子评论
                        if (level >= 2) {
                            WRLog.log(Log.WARN, TAG, "loadMoreList: level more than 2 has no sub " +
                                    "comments, just ignored")
                            return@map CommentList(hostId, commentId,
                                    emptyList(), nextOffset2,
                                    false, factor.totalCount, headerCommentViewModule)
                        }
                        val ignoreCommentSet: Set<String> = commentId?.run { setOf(commentId) } ?: emptySet()
                        val executeContext = CommentResultExecuteContext(domainService, ignoreCommentSet)
                        // Hot and top lists are taken only from the first page; on later pages
                        // only normal comments are saved. The returned ids are discarded because
                        // this method does not update the parent factor's lists.
                        if (offset == 0) {
                            saveCommentsAndGetCommentIdList(it.hotComments, executeContext, true)
                            saveCommentsAndGetCommentIdList(it.topComments, executeContext, false)
                        }
                        saveCommentsAndGetCommentIdList(it.comments, executeContext, false)

                        // Reached when every entry was a repeat, was the requested comment or
                        // failed to parse. The empty page still carries the next offset and the
                        // server's hasMore, so the caller can page on.
                        if (executeContext.savedCommentMap.isEmpty()) {
                            return@map CommentList(hostId, commentId, emptyList(),
                                    nextOffset2, reachEnd, it.count, headerCommentViewModule)
                        }
                        val commentList = MutableCommentList(hostId, commentId, nextOffset2,
                                reachEnd, it.count, headerCommentViewModule)
                        saveCommentsAndItsChildren(commentId, factor, executeContext,
                                commentList, false)
                        return@map commentList.clone()
                    }
                }
    }

    /**
     * Loads the whole reply list of commentId in one request and saves every reply recursively,
     * with the node's drafts first. The result reports offset 0 and no more data.
     */
    fun loadAllSubComments(domainService: CommentDomainService,
                           hostId: String,
                           commentId: String): Observable<SubCommentList> {
        // Uses the loadList overload that takes null offset and count plus a trailing argument.
        return domainService.loadList(hostId, commentId, null, null, 1)
                .map {
                    if (it == null) {
                        throw NetworkException()
                    } else {
                        val userSubCommentList = SubCommentList(commentId,
                                saveComments(domainService, commentId, it, true, true),
                                it.count, 0, false)
                        userSubCommentList.clone()
                    }
                }
    }

    /**
     * Pages through the replies of commentId. Each page saves only the direct replies without
     * walking into their children, and drafts are put first only on the page at offset 0.
     */
    fun loadMoreSubComments(domainService: CommentDomainService,
                            hostId: String,
                            commentId: String,
                            offset: Int): Observable<SubCommentList> {
        return domainService.loadList(hostId, commentId, offset, LOAD_COUNT_ONE_TIME)
                .map {
                    if (it == null) {
                        throw NetworkException()
                    } else {
                        val subCommentList = SubCommentList(commentId,
                                saveComments(domainService, commentId, it, false, offset == 0),
                                it.count, offset + LOAD_COUNT_ONE_TIME,
                                it.hasMore())
                        subCommentList.clone()
                    }
                }
    }

    /**
     * Returns the first entry that parseData accepts: it has an id, has not been seen yet in this
     * request and parses into a domain. Entries after it are never passed to
     * parseDomainAndUpdateDb.
     */
    private fun findFirstUniqueCommentAndParseDomain(comments: List<BaseCommentContent>?,
                                                     executeContext: CommentResultExecuteContext): CommentData? {
        comments ?: return null
        comments.forEach {
            val commentDomain = parseData(it, executeContext, false) ?: return@forEach
            return commentDomain
        }
        return null
    }

    /**
     * Keeps at most one visible reply under a parent whose replies have more pages, and the first
     * draft wins over the first server reply, as in readLocalFirstChildCommentModule. The server
     * reply is still stored and recorded as eldestSonComment even when the draft hides it.
     */
    private fun saveFirstSubComment(saveParentInfo: CommentParentInfo,
                                    subComments: List<BaseCommentContent>?,
                                    executeContext: CommentResultExecuteContext) {

        val firstUniqueComment = findFirstUniqueCommentAndParseDomain(subComments, executeContext)
        // The draft sequence is lazy, so firstOrNull stops at the first draft that loads and
        // passes checkUnique. The draft is added before the reply so that the trim below drops the
        // reply.
        getDraftComments(saveParentInfo.commentId, saveParentInfo.factor, executeContext).firstOrNull()?.let {
            saveParentInfo.subCommentModules.add(it)
        }
        if (firstUniqueComment == null) {
            // An empty string marks that there is no eldest reply;
            // readLocalFirstChildCommentModule tests it with isNotEmpty.
            saveParentInfo.factor.eldestSonComment = ""
        } else {
            saveSubCommentData(saveParentInfo, executeContext, firstUniqueComment, ONLY_SAVE_AND_GET_FIRST_CHILD)
            saveParentInfo.factor.eldestSonComment = firstUniqueComment.commentId
        }
        // With both a draft and a reply the list is [draft, reply], and removing the last entry
        // leaves only the draft.
        if (saveParentInfo.subCommentModules.size > 1) {
            saveParentInfo.subCommentModules.removeAt((saveParentInfo.subCommentModules.size-1))
        }
    }

    /**
     * Stores one reply. It registers the reply as seen, links it to a parent and appends its row
     * to the shared output list. When saveAllSubCommentsFlag is set and the level allows children,
     * it recurses into the reply's drafts and replies, so the output is flattened depth-first. The
     * reply's factor is written through the parent's batch.
     */
    private fun saveSubCommentData(saveParentInfo: CommentParentInfo,
                                   executeContext: CommentResultExecuteContext,
                                   eachSubCommentData: CommentData,
                                   saveAllSubCommentsFlag: Boolean) {
        // Registering before any recursion lets checkUnique reject this id if it shows up again
        // deeper in the tree or in a later list of the same request.
        executeContext.savedSubCommentMap[eachSubCommentData.commentId] = eachSubCommentData
        val factor = executeContext.domainService.factor(eachSubCommentData.commentId)
        val toCommentId = eachSubCommentData.content.toCommentId
        // A reply aimed at another comment is linked to that target only if the target is deeper
        // than the current parent but still below level 2. For a parent at level 0, a target at
        // level 1 takes the reply, while a target at level 0 or 2 falls back to the current
        // parent.
        val setParentByParentInfo = if (toCommentId != null &&
                toCommentId != saveParentInfo.commentId) {
            var handled = false
            val parentFactor = executeContext.domainService.factor(toCommentId)
            val parentLevel = parentFactor.level
            if (parentLevel > saveParentInfo.factor.level && parentLevel < 2) {
                handled = true
                updateParentIdByParentFactor(factor, toCommentId, parentFactor)
            }
            !handled
        } else {
            true
        }
        if (setParentByParentInfo) {
            updateParentIdByParentFactor(factor, saveParentInfo.commentId, saveParentInfo.factor)
        }
        // Read only after updateParentIdByParentFactor has run for this reply.
        val level = factor.level

        WRLog.log(Log.DEBUG, TAG, "saveSubCommentData: ${eachSubCommentData.commentId} ${saveParentInfo.commentId} " +
                "${eachSubCommentData.content.toCommentId} " +
                "$level $setParentByParentInfo")
        // The row names the list's own parent, even when the factor was linked to another target
        // above.
        saveParentInfo.subCommentModules.add(NormalCommentViewModule(eachSubCommentData.domain, level,
                eachSubCommentData.isHot, saveParentInfo.commentId))
        if (saveAllSubCommentsFlag) {
            if (level < 2) {
                saveParentInfo.subCommentModules
                        .addAll(getDraftComments(eachSubCommentData.commentId, factor, executeContext))
                // The recursion shares the same output list and batch and passes isHot false. Only
                // the ids it actually saved become this reply's stored child list.
                factor.comments = saveAllSubComments(CommentParentInfo(eachSubCommentData.content.commentId, factor, saveParentInfo.batch,
                        saveParentInfo.subCommentModules),
                        eachSubCommentData.content.subComments, executeContext, true, false)
                        .toMutableList()
            } else {
                // A reply at level 2 or deeper is stored with an empty child list.
                factor.comments = mutableListOf()
            }
        }
        // The shared batch gets this reply's factor and write() runs once per saved reply, before
        // the caller moves on to the next one.
        factor.updateBatch(saveParentInfo.batch)
        saveParentInfo.batch.write()
    }

    /**
     * Saves one top-level row of a page and builds its DoubleLevelComment with the replies to
     * show. It works on a batch of its own, released in finally even if saving throws. When the
     * server reports more replies it stores only the first one; otherwise it stores every reply
     * recursively.
     */
    private fun saveCommentAndItsChildren(parentId: String?,
                                          factor: CommentRelatedFactor,
                                          executeContext: CommentResultExecuteContext,
                                          eachCommentData: CommentData): DoubleLevelComment {
        val commentFactor = executeContext.domainService.factor(eachCommentData.commentId)
        val batch = KVDomain.obtainBatch(commentFactor)
        try {
            updateParentIdByParentFactor(commentFactor, parentId, factor)
            val level = commentFactor.level

            WRLog.log(Log.DEBUG, TAG, "saveCommentAndItsFirstChild: $parentId " +
                    "$level ${eachCommentData.commentId} " +
                    "${eachCommentData.content.subCommentsCount} ${eachCommentData.content.subComments?.size} " +
                    "${eachCommentData.content.subCommentsHasMore} ${eachCommentData.content.toCommentId}")
            val doubleLevelComment: DoubleLevelComment
            // At level 2 or deeper all child bookkeeping is reset, so the local readers find no
            // children for this row.
            if (level >= 2) {
                commentFactor.hasMore = false
                commentFactor.count = 0
                commentFactor.eldestSonComment = ""
                commentFactor.comments = mutableListOf()
                commentFactor.hotComments = mutableListOf()
                commentFactor.topComments = mutableListOf()

                doubleLevelComment = DoubleLevelComment(
                        eachCommentData.commentId,
                        NormalCommentViewModule(eachCommentData.domain,
                                level, eachCommentData.isHot, parentId),
                        emptyList(), 0, 0, false)
            } else {
                commentFactor.count = eachCommentData.content.subCommentsCount
                val saveAllSubCommentsFlag = eachCommentData.content.subCommentsHasMore

                val totalCount = commentFactor.totalCount
                // hasMore is set only when the server reports more replies and the count is above
                // 1. A count of 5 gives true; a count of 1 gives false, since that single reply is
                // already shown. The returned value instead uses totalCount, read after count is
                // assigned.
                val hasMore = if (saveAllSubCommentsFlag) {
                    commentFactor.hasMore = commentFactor.count > 1
                    totalCount > 1
                } else {
                    commentFactor.hasMore = false
                    false
                }
                val mutableDoubleLevelComment = MutableDoubleLevelComment(eachCommentData.commentId,
                        NormalCommentViewModule(eachCommentData.domain, level, eachCommentData.isHot,
                                parentId), totalCount, 0, hasMore)
                doubleLevelComment = mutableDoubleLevelComment

                val saveParentInfo = CommentParentInfo(eachCommentData.content.commentId, commentFactor, batch,
                        mutableDoubleLevelComment.mutableSubComments)
                if (saveAllSubCommentsFlag) {
                    // 子评论还有更多时只保存第一条
                    saveFirstSubComment(saveParentInfo, eachCommentData.content.subComments, executeContext)
                    // With hasMore stored true, readLocalCommentModule takes the first-child path,
                    // which reads eldestSonComment rather than this list.
                    commentFactor.comments = mutableListOf()
                } else {
                    // Drafts go first, then every reply recursively. In this branch the level is
                    // below 2, so replies are followed into their own replies.
                    saveParentInfo.subCommentModules.addAll(getDraftComments(saveParentInfo.commentId, saveParentInfo.factor, executeContext))
                    commentFactor.comments = saveAllSubComments(saveParentInfo,
                            eachCommentData.content.subComments, executeContext, commentFactor.level < 2, false)
                            .toMutableList()
                }
            }
            // The parent's factor is written after any reply writes through the same batch, so its
            // stored count, hasMore, eldestSonComment and child ids match what was just saved.
            commentFactor.updateBatch(batch)
            batch.write()
            return doubleLevelComment
        } finally {
            KVDomain.releaseBatch(batch)
        }
    }

    /**
     * Parses and saves each reply in order, skips ids rejected by parseData and returns the ids
     * actually saved; a null list gives an empty result.
     */
    private fun saveAllSubComments(saveParentInfo: CommentParentInfo,
                                   subComments: List<BaseCommentContent>?,
                                   executeContext: CommentResultExecuteContext,
                                   saveAllSubCommentsFlag: Boolean,
                                   isHotComment: Boolean): List<String> {
        WRLog.log(Log.DEBUG, TAG, "saveAllSubComments: ${saveParentInfo.commentId} ${subComments?.size}")
        return subComments?.mapNotNull {
            parseData(it, executeContext, isHotComment)?.let { data ->
                saveSubCommentData(saveParentInfo, executeContext, data, saveAllSubCommentsFlag)
                return@mapNotNull data.commentId
            }
        } ?: emptyList()
    }


    /**
     * Turns the page's savedCommentMap into rows in insertion order: hot, then top, then normal.
     * With saveDraftComments, the node's drafts are inserted once, right before the first entry
     * that is neither hot nor marked top, so [hot1, top1, c1] becomes [hot1, top1, drafts, c1]. If
     * no such entry exists, the drafts are appended after the last row.
     */
    private fun saveCommentsAndItsChildren(parentId: String?,
                                           factor: CommentRelatedFactor,
                                           executeContext: CommentResultExecuteContext,
                                           result: MutableCommentList,
                                           saveDraftComments: Boolean) {
        var isAppendDraft = saveDraftComments
        executeContext.savedCommentMap.forEach {
            if (isAppendDraft && !it.value.isHot && !it.value.domain.isTop) {
                // Drafts whose id is already among the page's comments fail checkUnique and are
                // skipped; each kept draft becomes a row without replies.
                result.mutableComments.addAll(getDraftComments(parentId, factor, executeContext).map {
                    DoubleLevelComment(it.domain.commentId,
                            it, emptyList(), 0, 0, false)
                })
                isAppendDraft = false
            }
            // Each row is saved with its replies as it is added. Replies registered for earlier
            // rows are therefore rejected if they show up again under later ones.
            result.mutableComments
                    .add(saveCommentAndItsChildren(parentId, factor, executeContext, it.value))
        }
        // Reached when every entry was hot or top, or when the page had no entries.
        if (isAppendDraft) {
            result.mutableComments.addAll(getDraftComments(parentId, factor, executeContext).map { NormalCommentViewModule ->
                DoubleLevelComment(NormalCommentViewModule.domain.commentId,
                        NormalCommentViewModule, emptyList(), 0, 0, false)
            })
        }
    }

    /**
     * Parses one server list and records each accepted comment in savedCommentMap, which later
     * fixes the row order and feeds checkUnique. Returns the accepted ids in server order.
     */
    private fun saveCommentsAndGetCommentIdList(comments: List<BaseCommentContent>?,
                                                executeContext: CommentResultExecuteContext,
                                                isHot: Boolean): List<String> {
        comments ?: return emptyList()
        return comments.mapNotNull {
            parseData(it, executeContext, isHot)?.apply {
                executeContext.savedCommentMap[this.commentId] = this
            }?.commentId
        }
    }

    /**
     * Rejects entries with no id, or already ignored or seen in this request, before they reach
     * parseDomainAndUpdateDb. A failed parse yields null, which callers drop. It adds the id to no
     * map; the callers do that.
     */
    private fun parseData(content: BaseCommentContent,
                          executeContext: CommentResultExecuteContext,
                          isHot: Boolean): CommentData? {
        val commentId = content.commentId ?: return null
        if (!executeContext.checkUnique(commentId)) {
            return null
        }
        val domain = executeContext.domainService.parseDomainAndUpdateDb(content)
        return if (domain != null) {
            CommentData(commentId, content, domain, isHot)
        } else {
            null
        }
    }

    /**
     * Builds a draft row only for an id not yet seen in this request that loads from storage; it
     * adds the id to no map.
     */
    private fun parseDraftModule(commentId: String?,
                                 draftCommentId: String,
                                 executeContext: CommentResultExecuteContext): NormalCommentViewModule? {
        return if (executeContext.checkUnique(draftCommentId)) {
            val domain = executeContext.domainService.load(draftCommentId) ?: return null
            val childFactor = executeContext.domainService.factor(draftCommentId)
            DraftCommentViewModule(domain, childFactor.level, commentId)
        } else {
            null
        }
    }

    /**
     * Same as parseDraftModule without the uniqueness check; the local readers use it because they
     * have no execute context.
     */
    private fun parseDraftCommentViewModule(
            domainService: CommentDomainService,
            commentId: String?,
            draftCommentId: String): NormalCommentViewModule? {
        val draftDomain = domainService.load(draftCommentId) ?: return null
        val factor = domainService.factor(draftCommentId)
        return DraftCommentViewModule(draftDomain, factor.level, commentId)
    }

    /**
     * Returns a lazy sequence, so drafts are loaded and checked only when a caller consumes it.
     * checkUnique therefore sees the state at that moment.
     */
    private fun getDraftComments(commentId: String?,
                                 factor: CommentRelatedFactor,
                                 executeContext: CommentResultExecuteContext): Sequence<NormalCommentViewModule> {
        return factor.draftComments.asSequence()
                .map {
                    parseDraftModule(commentId, it, executeContext)
                }.filterNotNull()
    }

    /**
     * Parses the response's parent entry, saving it like any comment, into a header at the given
     * level. It skips checkUnique and yields null when there is no parent or parsing fails.
     */
    private fun parseHeaderModule(domainService: CommentDomainService,
                                  comment: BaseCommentContent?,
                                  level: Int): HeaderCommentViewModule? {
        return comment?.let { header ->
            domainService.parseDomainAndUpdateDb(header)?.let {
                HeaderCommentViewModule(it, level)
            }
        }
    }

    /**
     * Rebuilds one row from storage and skips it silently when its domain is missing. Replies are
     * read in full only when the stored data shows a complete list of at least two (hasMore false
     * and totalCount 2 or more). Otherwise only the first draft or the eldest reply is shown,
     * matching how saveCommentAndItsChildren stored it.
     */
    private fun readLocalCommentModule(domainService: CommentDomainService,
                                       parentId: String?,
                                       commentId: String,
                                       commentModules: MutableList<DoubleLevelComment>,
                                       isHotComment: Boolean) {
        val domain = domainService.load(commentId) ?: return
        val factor = domainService.factor(commentId)
        val commentModule = MutableDoubleLevelComment(commentId,
                NormalCommentViewModule(domain, factor.level, isHotComment, parentId),
                factor.totalCount, 0, factor.hasMore)
        commentModules.add(commentModule)
        if (!factor.hasMore && factor.totalCount >= 2) {
            readLocalAllChildCommentModules(domainService, commentId, factor, commentModule.mutableSubComments)
        } else {
            readLocalFirstChildCommentModule(domainService, commentId, factor, commentModule.mutableSubComments)
        }
    }

    /**
     * Appends one stored reply, never flagged hot. When asked and its level is below 2, its stored
     * drafts and replies follow it, flattening the tree depth-first into viewModules.
     */
    private fun readLocalNormalCommentViewModule(domainService: CommentDomainService,
                                                 parentId: String?,
                                                 commentId: String,
                                                 saveAllSubCommentsFlag: Boolean,
                                                 viewModules: MutableList<NormalCommentViewModule>) {
        val domain = domainService.load(commentId) ?: return
        val factor = domainService.factor(commentId)
        viewModules.add(NormalCommentViewModule(domain, factor.level, false, parentId))
        if (saveAllSubCommentsFlag && factor.level < 2) {
            readLocalAllChildCommentModules(domainService, commentId, factor, viewModules)
        }
    }

    /**
     * A first draft that loads is shown alone and the method returns. Only otherwise is the stored
     * eldest reply shown, without its own replies.
     */
    private fun readLocalFirstChildCommentModule(domainService: CommentDomainService,
                                                 parentCommentId: String,
                                                 parentFactor: CommentRelatedFactor,
                                                 commentModules: MutableList<NormalCommentViewModule>) {
        parentFactor.draftComments.firstOrNull()?.let {
            parseDraftCommentViewModule(domainService, parentCommentId, it)
                    ?.run(commentModules::add)?.apply {
                        return
                    }
        }
        if (parentFactor.eldestSonComment.isNotEmpty()) {
            readLocalNormalCommentViewModule(domainService,
                    parentCommentId, parentFactor.eldestSonComment,
                    false, commentModules)
        }
    }

    /**
     * All stored drafts come first, then each stored child id with its own subtree.
     */
    private fun readLocalAllChildCommentModules(domainService: CommentDomainService,
                                                parentCommentId: String,
                                                parentFactor: CommentRelatedFactor,
                                                commentModules: MutableList<NormalCommentViewModule>) {
        parentFactor.draftComments.forEach {
            parseDraftCommentViewModule(domainService, parentCommentId, it)
                    ?.run(commentModules::add)
        }

        parentFactor.comments.forEach {
            readLocalNormalCommentViewModule(domainService, parentCommentId,
                    it, true, commentModules)
        }
    }

    /**
     * Saves a reply page under commentId through one batch taken from the parent's factor and
     * returns the flattened rows. The parent id itself is ignored, and a parent at level 2 or
     * deeper yields an empty list without saving anything.
     */
    private fun saveComments(domainService: CommentDomainService, commentId: String,
                             result: CommentResultHolder, saveAllSubCommentsFlag: Boolean,
                             isAppendDraft: Boolean): List<NormalCommentViewModule> {
        val factor = domainService.factor(commentId)
        // 二级评论默认无子评论
        if (factor.level >= 2) {
            WRLog.log(Log.WARN, TAG, "loadMoreSubComments: level more than 2 has no sub " +
                    "comments, just ignored")
            return emptyList()
        }
        val mutableList = mutableListOf<NormalCommentViewModule>()
        val executeContext = CommentResultExecuteContext(domainService, setOf(commentId))
        // Released in finally, so a failing parse or write does not keep the batch.
        val batch = KVDomain.obtainBatch(factor)
        try {
            saveAllSubComments(CommentParentInfo(commentId, factor, batch, mutableList),
                    result, executeContext, saveAllSubCommentsFlag, isAppendDraft)
        } finally {
            KVDomain.releaseBatch(batch)
        }
        return mutableList
    }

    /**
     * Adds drafts first when asked, then saves hot, top and normal replies in that order into the
     * same row list; only the hot list marks rows as hot. The saved ids are not stored on the
     * parent factor here.
     */
    private fun saveAllSubComments(saveParentInfo: CommentParentInfo,
                                   result: CommentResultHolder,
                                   executeContext: CommentResultExecuteContext,
                                   saveAllSubCommentsFlag: Boolean,
                                   isAppendDraft: Boolean) {
        if (isAppendDraft) {
            saveParentInfo.subCommentModules.addAll(getDraftComments(saveParentInfo.commentId, saveParentInfo.factor, executeContext))
        }
        WRLog.log(Log.DEBUG, TAG, "saveAllSubComments: ${saveParentInfo.commentId} ${result.debugString}")
        saveAllSubComments(saveParentInfo,
                result.hotComments, executeContext, saveAllSubCommentsFlag, true)
        saveAllSubComments(saveParentInfo,
                result.topComments, executeContext, saveAllSubCommentsFlag, false)
        saveAllSubComments(saveParentInfo,
                result.comments, executeContext, saveAllSubCommentsFlag, false)
    }

    /**
     * Loads pages 0, 1, 2 and on (offsets 0, 100, 200) of the list under commentId one after
     * another. Each page is marked found when it contains findCommentId, and pages are merged with
     * plus until one reports isEnd().
     */
    fun findComment(domainService: CommentDomainService,
                    hostId: String,
                    commentId: String?,
                    findCommentId: String): Observable<FindListResult> {
        return NetworkUtil.checkNetWork(Observable.range(0, Int.MAX_VALUE))
                .subscribeOn(WRSchedulers.background())
                .concatMap {
                    loadMoreList(domainService, hostId, commentId, it * LOAD_COUNT_ONE_TIME)
                }.map {
                    FindListResult(it, it.comments.firstOrNull { it.commentId == findCommentId } != null)
                }.takeUntil {
                    it.isEnd()
                }.reduce { result, lastResult ->
                    result.plus(lastResult)
                }.map {
                    it.clone()
                }
    }

    /**
     * Same paging as findComment, over the replies of commentId through loadMoreSubComments,
     * matching findCommentId against each reply's domain id.
     */
    private fun findSubComment(domainService: CommentDomainService,
                               hostId: String,
                               commentId: String,
                               findCommentId: String): Observable<FindSubListResult> {
        return NetworkUtil.checkNetWork(Observable.range(0, Int.MAX_VALUE))
                .subscribeOn(WRSchedulers.background())
                .concatMap {
                    loadMoreSubComments(domainService, hostId, commentId, it * LOAD_COUNT_ONE_TIME)
                }.map {
                    FindSubListResult(it, it.comments.firstOrNull { it.domain.commentId == findCommentId } != null)
                }.takeUntil {
                    it.isEnd()
                }.reduce { result, lastResult ->
                    result.plus(lastResult)
                }.map {
                    it.clone()
                }
    }

    /**
     * Finds findCommentId in the list under commentId, then finSubCommentId among its replies. If
     * the outer comment is missing, or the reply is already among the loaded rows, the result is
     * returned as is. Otherwise the replies of findCommentId are paged in and, when the reply is
     * found, attached to that row.
     */
    fun findDoubleLevelSubComment(domainService: CommentDomainService,
                                  hostId: String,
                                  commentId: String,
                                  findCommentId: String,
                                  finSubCommentId: String): Observable<FindListResult> {
        return findComment(domainService, hostId, commentId, findCommentId)
                .flatMap {
                    if (it == null) {
                        throw NetworkException()
                    } else if (!it.found) {
                        Observable.just(it)
                    } else {
                        var hasFound = false
                        // Every outer row is scanned, not only the row of findCommentId, so a
                        // match under any row counts.
                        it.commentList.comments.forEach { outerComment ->
                            val subComment = outerComment.subComments
                                    .firstOrNull { innerComment ->
                                        innerComment.domain.commentId == finSubCommentId
                                    }
                            if (subComment != null) {
                                hasFound = true
                            }
                        }
                        if (!hasFound) {
                            findSubComment(domainService, hostId, findCommentId, finSubCommentId)
                                    .map { subCommentResult ->
                                        if (subCommentResult.found) {
                                            // return@map leaves at the first row whose id is
                                            // findCommentId and replaces it with a copy carrying
                                            // the loaded replies.
                                            it.commentList.comments.forEachIndexed { index, outerComment ->
                                                if (outerComment.commentId == findCommentId) {
                                                    val targetOuterComment = outerComment.addSubComments(subCommentResult.subCommentList)
                                                    return@map FindListResult(
                                                            it.commentList.replaceComment(targetOuterComment, index),
                                                            true)
                                                }
                                            }
                                        }
                                        // Reached when the reply was not found or the outer row is
                                        // not in the list; found is then false even though the
                                        // outer comment was located.
                                        FindListResult(it.commentList, false)
                                    }
                        } else {
                            Observable.just(it)
                        }
                    }
                }
    }

    /**
     * Carries one accepted comment through a request: its id, its raw server content, its parsed
     * domain and whether it came from a hot list.
     */
    private class CommentData(val commentId: String,
                              val content: BaseCommentContent,
                              val domain: BaseCommentDomainHolder,
                              val isHot: Boolean)

    /**
     * Bundles what replies are saved against: the parent's id and factor, the batch their factors
     * are written through, and the output list that receives their rows in order.
     */
    private class CommentParentInfo(
            val commentId: String?,
            val factor: CommentRelatedFactor,
            val batch: SimpleWriteBatch,
            val subCommentModules: MutableList<NormalCommentViewModule>) {
    }

    /**
     * Per-request state shared by all save steps; initList, loadMoreList and saveComments each
     * create a fresh instance.
     */
    private class CommentResultExecuteContext(
            val domainService: CommentDomainService,
            val ignoreCommentSet: Set<String>) {
        /**
         * Top-level entries in insertion order; saveCommentsAndItsChildren iterates it to fix the
         * row order.
         */
        val savedCommentMap: LinkedHashMap<String, CommentData> = linkedMapOf()
        /**
         * Every reply saved by saveSubCommentData, kept only so repeats can be rejected.
         */
        val savedSubCommentMap: HashMap<String, CommentData> = hashMapOf()

        // 已忽略或已保存过的评论不再重复处理
        fun checkUnique(commentId: String): Boolean {
            // An id in any of the three sets is rejected: in a reply list for c1, c1 itself is
            // refused even if the server returns it.
            when {
                ignoreCommentSet.contains(commentId) -> return false
                savedCommentMap[commentId] != null -> return false
            }
            return savedSubCommentMap[commentId] == null
        }

    }
}
