/*
 * Fetches a host's comments, or the replies under one comment, through commentLoadMore, writes
 * them into the local read database, reads them back as CommentData pairs of comment row and
 * factor, and turns them into list view models. Each public loader follows the same order: network
 * request, transactional save, reload by the ids the save recorded, then parse. A mutable id set
 * is shared through each save or local load to drop duplicates. Nesting is capped: level() of 2 or
 * more stops saving, loading and conversion of children. Pages are 100 items, and offset 0 is the
 * first load, the only one that rewrites the host's factor.
 */
package com.tencent.calvaza.ds.read.comment.service

import com.tencent.calvaza.ds.db.CombineReadDatabase
import com.tencent.calvaza.ds.db.executeSuspend
import com.tencent.calvaza.ds.db.executeTxSuspend
import com.tencent.calvaza.ds.db.readDb
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.read.comment.CommentHostUtils
import com.tencent.calvaza.ds.read.comment.CommentType
import com.tencent.calvaza.ds.read.comment.getCommentFactorType
import com.tencent.calvaza.ds.read.comment.dm.CommentContent
import com.tencent.calvaza.ds.read.comment.dm.CommentLoadMoreResult
import com.tencent.calvaza.ds.read.comment.dm.toDbModel
import com.tencent.calvaza.ds.read.comment.vm.CommentList
import com.tencent.calvaza.ds.read.comment.vm.DoubleLevelComment
import com.tencent.calvaza.ds.read.comment.vm.FindListResult
import com.tencent.calvaza.ds.read.comment.vm.FindSubListResult
import com.tencent.calvaza.ds.read.comment.vm.HeaderCommentViewModule
import com.tencent.calvaza.ds.read.comment.vm.NormalCommentViewModule
import com.tencent.calvaza.ds.read.comment.vm.SubCommentList
import com.tencent.calvaza.ds.read.comment.vm.toDomainHolder
import com.tencent.calvaza.ds.read.domain.Comment
import com.tencent.calvaza.ds.read.domain.CommentRelatedFactor
import com.tencent.calvaza.ds.utils.asBoolean
import com.tencent.calvaza.ds.utils.toListOrEmpty
import io.ktor.client.plugins.ClientRequestException
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

/**
 * One instance serves one comment type and host. type picks the queries and factor type
 * everywhere, and hostId is passed to every network load and host-level factor lookup.
 */
class CommentService(
    val type: CommentType,
    val hostId: String,
) {

    /**
     * Computed once, on first use. It is read only in initList's fallback, to return an empty list
     * instead of rethrowing when nothing is stored locally.
     */
    private val isHostLocal by lazy { CommentHostUtils.isHostLocal(type, hostId) }

    /**
     * Appends one top-level DoubleLevelComment for commentId. Ids missing from commentDataMap are
     * logged and skipped, so the output can be shorter than the id lists fed in. The reply count
     * and hasMore shown come from the comment's own factor, not from how many replies were
     * converted.
     */
    private fun convertViewModel(
        parentCommentId: String?,
        commentId: String,
        isHot: Boolean,
        commentDataMap: Map<String, CommentData>,
        commentViewModels: MutableList<DoubleLevelComment>,
    ) {
        val commentData = commentDataMap[commentId]
        if (commentData == null) {
            logger.warn(TAG, "convertViewModel: get data null " + commentId)
            return
        }

        // The capacity is only a sizing hint. convertSubCommentList may add just one preview
        // reply.
        val subCommentList = ArrayList<NormalCommentViewModule>(commentData.factor.totalCount())
        convertSubCommentList(subCommentList, commentData, commentDataMap)
        val viewModel = DoubleLevelComment(
            commentId,
            NormalCommentViewModule(
                commentData.model.toDomainHolder(type),
                isHot,
                parentCommentId,
            ),
            subCommentList.toList(),
            commentData.factor.count,
            0,
            commentData.factor.hasMore,
        )
        commentViewModels.add(viewModel)
    }

    /**
     * Appends the replies of parentCommentData. Parents at level 2 or deeper get none. If the
     * parent's factor still hasMore and expandAll is false, only one preview reply is added.
     * Otherwise all drafts and then all sub comments are added, each followed by its own
     * descendants.
     */
    private fun convertSubCommentList(
        commentViewModels: MutableList<NormalCommentViewModule>,
        parentCommentData: CommentData,
        commentDataMap: Map<String, CommentData>,
        expandAll: Boolean = false,
    ) {
        if (parentCommentData.model.level() >= 2) {
            return
        }

        // Example: draftComments=[d1], subComments=[s1,s2]. With hasMore=true only d1 is added,
        // and with no draft it would be s1. With hasMore=false the order is d1, s1, s2, each
        // followed by its replies.
        if (!expandAll && parentCommentData.factor.hasMore) {
            val firstCommentId = parentCommentData.factor.draftComments.firstOrNull()
                ?: parentCommentData.factor.subComments.firstOrNull()
            val commentData = firstCommentId?.let { commentDataMap[it] }
            // If the preview id was not loaded, no reply is shown; the code does not try the next
            // id.
            if (commentData == null) {
                logger.warn(
                    TAG,
                    "convertSubCommentList: failed to get first child id " + firstCommentId +
                        " from " + parentCommentData.model.commentId,
                )
                return
            }
            // The parent id of a reply is the last entry of its parentComment chain, which is its
            // nearest ancestor.
            val firstViewModel = NormalCommentViewModule(
                commentData.model.toDomainHolder(type),
                false,
                commentData.model.parentComment.lastOrNull(),
            )
            commentViewModels.add(firstViewModel)
            return
        }
        for (childList in listOf(parentCommentData.factor.draftComments, parentCommentData.factor.subComments)) {
            for (subCommentId in childList) {
                convertSubViewModelWithChildren(commentViewModels, commentDataMap, subCommentId)
            }
        }
    }

    /**
     * Adds subCommentId and then, with expandAll forced on, its whole subtree, giving a flat
     * depth-first list. A missing id drops its subtree too, because the recursion starts from its
     * factor.
     */
    private fun convertSubViewModelWithChildren(
        commentViewModels: MutableList<NormalCommentViewModule>,
        commentDataMap: Map<String, CommentData>,
        subCommentId: String,
    ) {
        val commentData = commentDataMap[subCommentId]
        if (commentData == null) {
            logger.warn(TAG, "convertSubViewModelWithChildren: failed to get child id $subCommentId")
            return
        }
        val viewModel = NormalCommentViewModule(
            commentData.model.toDomainHolder(type),
            false,
            commentData.model.parentComment.lastOrNull(),
        )
        commentViewModels.add(viewModel)

        convertSubCommentList(commentViewModels, commentData, commentDataMap, expandAll = true)
    }

    /**
     * Loads one top-level page and reports whether findCommentId is on it. Offset 0 goes through
     * loadMoreList to initList, so the first page also rewrites the factor.
     */
    private suspend fun findCommentOnce(commentId: String?, findCommentId: String, offset: Int): FindListResult {
        val commentList = loadMoreList(commentId, offset)
        return FindListResult(commentList, commentList.comments.any { it.commentId == findCommentId })
    }

    /**
     * Same as findCommentOnce for replies. Offset 0 takes loadMoreSubComments' first-page branch.
     */
    private suspend fun findSubCommentOnce(commentId: String, findCommentId: String, offset: Int): FindSubListResult {
        val subCommentList = loadMoreSubComments(commentId, offset)
        return FindSubListResult(subCommentList, subCommentList.comments.any { it.commentId == findCommentId })
    }

    /**
     * Drafts are kept locally and added to server counts on later pages. A missing factor is
     * logged and counts as zero drafts instead of failing the page.
     */
    private suspend fun getHostDraftCommentCount(commentId: String?, commentDataMap: Map<String, CommentData>): Int {
        return try {
            getHostFactorFromCacheOrDb(commentId, commentDataMap).draftCount
        } catch (e: IllegalStateException) {
            logger.warn(
                TAG,
                "getHostDraftCommentCount: failed to get factor: " +
                    "$type $hostId $commentId",
                e,
            )
            0
        }
    }

    /**
     * Uses the just-loaded map first, and only when commentId is non-null. Otherwise it asks the
     * database, where a null commentId means the host itself. If neither has a factor it throws
     * IllegalStateException, and the public loaders' catch blocks handle that.
     */
    private suspend fun getHostFactorFromCacheOrDb(commentId: String?, commentDataMap: Map<String, CommentData>): CommentRelatedFactor {
        return commentId?.let {
            commentDataMap[it]?.factor
        } ?: selectFactor(type, hostId, commentId)
            ?: throw IllegalStateException("failed to select host factor")
    }

    /**
     * 从数据库加载指定 id 的评论及其关联数据。
     */
    private suspend fun loadCommentDataMap(commentIdSet: Set<String>): Map<String, CommentData> {
        // An empty id set returns at once without opening a read.
        if (commentIdSet.isEmpty()) {
            return emptyMap()
        }
        // Ids with no stored comment row are simply absent from the result. A comment without a
        // stored factor gets emptyFactor, so every CommentData has a factor. Each comment costs
        // one extra factor query.
        return coroutineContext.readDb.executeSuspend {
            commentQueries.select(type, commentIdSet)
                .executeAsList()
                .associate { comment ->
                    val factor = commentRelatedFactorQueries.selectOne(
                        getCommentFactorType(type),
                        comment.commentId,
                    ).executeAsOneOrNull() ?: emptyFactor(
                        getCommentFactorType(type),
                        comment.commentId,
                    )
                    comment.commentId to CommentData(comment, factor)
                }
        }
    }

    /**
     * Rebuilds the data for a cached first page from the database alone. The ids of the host's
     * hot, top, draft and normal lists are loaded, then their replies are added recursively.
     * allIds is the shared seen-set for that recursion, and its size of 4 times totalCount, at
     * least 16, is only a capacity hint.
     */
    private suspend fun loadLocalComments(hostFactor: CommentRelatedFactor): Map<String, CommentData> {
        val allIds = HashSet<String>(maxOf(hostFactor.totalCount() * 4, 16))
        allIds.addAll(hostFactor.hotComments)
        allIds.addAll(hostFactor.topComments)
        allIds.addAll(hostFactor.draftComments)
        allIds.addAll(hostFactor.comments)
        return combineWithSubCommentData(allIds, loadCommentDataMap(allIds))
    }

    /**
     * Returns a copy of commentDataMap with the replies of every entry merged in. commentIdSet is
     * shared down the recursion, so an id already seen is never loaded again, and two factors
     * listing each other cannot recurse without end.
     */
    private suspend fun combineWithSubCommentData(commentIdSet: MutableSet<String>, commentDataMap: Map<String, CommentData>): Map<String, CommentData> {
        val newCommentDataMap = HashMap(commentDataMap)
        commentDataMap.entries.forEach { (_, commentData) ->
            newCommentDataMap.putAll(loadLocalSubComments(commentData, commentIdSet))
        }
        return newCommentDataMap
    }

    /**
     * Only replies not yet in commentIdSet are loaded. Their own replies are fetched by the nested
     * combineWithSubCommentData until level 2 is reached.
     */
    private suspend fun loadLocalSubComments(commentData: CommentData, commentIdSet: MutableSet<String>): Map<String, CommentData> {
        if (commentData.model.level() >= 2) {
            return HashMap()
        }
        val subCommentIdSet = HashSet<String>()
        for (childList in listOf(commentData.factor.draftComments, commentData.factor.subComments)) {
            for (subCommentId in childList) {
                if (commentIdSet.add(subCommentId)) {
                    subCommentIdSet.add(subCommentId)
                }
            }
        }
        return combineWithSubCommentData(commentIdSet, loadCommentDataMap(subCommentIdSet))
    }

    /**
     * Builds a first-page CommentList. The header is shown only if headerCommentId was loaded.
     * Top-level entries come in the order hot, top, draft, normal, and only those from the hot
     * list are flagged hot. Ids are not deduplicated across lists, so an id in two lists yields
     * two entries.
     */
    private fun parseList(
        factor: CommentRelatedFactor,
        parentCommentId: String?,
        headerCommentId: String?,
        commentDataMap: Map<String, CommentData>,
    ): CommentList {
        val headerCommentData = headerCommentId?.let { commentDataMap[it] }
        val headerViewModel = headerCommentData?.let {
            HeaderCommentViewModule(it.model.toDomainHolder(type))
        }

        val comments = ArrayList<DoubleLevelComment>()
        val commentIdSets = listOf(
            factor.hotComments,
            factor.topComments,
            factor.draftComments,
            factor.comments,
        )
        commentIdSets.forEachIndexed { setIndex, commentIds ->
            commentIds.forEach { commentId ->
                convertViewModel(parentCommentId, commentId, setIndex == HOT_INDEX, commentDataMap, comments)
            }
        }

        // 100 is the page size and takes the position where parseMoreList passes offset + 100, so
        // the next load starts at 100 however many entries were built.
        return CommentList(
            hostId,
            parentCommentId,
            comments.toList(),
            100,
            factor.hasMore,
            factor.totalCount(),
            headerViewModel,
        )
    }

    /**
     * Builds a later top-level page in the server's order, with no hot flags and no header.
     * Example: offset 100, commentsCount 250 and draftCount 2 give a next offset of 200 and a
     * total of 252.
     */
    private fun parseMoreList(
        parentCommentId: String?,
        offset: Int,
        draftCount: Int,
        result: CommentLoadMoreResult,
        commentDataMap: Map<String, CommentData>,
    ): CommentList {
        val commentViewModelList = ArrayList<DoubleLevelComment>()
        result.comments.forEach {
            convertViewModel(parentCommentId, it.commentId, false, commentDataMap, commentViewModelList)
        }

        return CommentList(
            hostId,
            parentCommentId,
            commentViewModelList.toList(),
            offset + 100,
            result.commentsHasMore.asBoolean(),
            result.commentsCount + draftCount,
            null,
        )
    }

    /**
     * Builds a later page of replies, each followed by its own flattened descendants. The total
     * adds local drafts to the server count, as in parseMoreList.
     */
    private fun parseMoreSubList(
        result: CommentLoadMoreResult,
        offset: Int,
        draftCount: Int,
        commentDataMap: Map<String, CommentData>,
    ): SubCommentList {
        val commentViewModelList = ArrayList<NormalCommentViewModule>(result.comments.size)
        result.comments.forEach {
            convertSubViewModelWithChildren(commentViewModelList, commentDataMap, it.commentId)
        }

        return SubCommentList(
            hostId,
            commentViewModelList,
            result.commentsCount + draftCount,
            offset + 100,
            result.commentsHasMore.asBoolean(),
        )
    }

    /**
     * Builds a first page of replies. Unlike parseList, drafts come first and then hot, top and
     * normal, all fully expanded with no hot flag. hostId is taken from the factor, not from the
     * service.
     */
    private fun parseSubList(
        factor: CommentRelatedFactor,
        commentDataMap: Map<String, CommentData>,
    ): SubCommentList {
        val commentViewModels = ArrayList<NormalCommentViewModule>(factor.totalCount())
        val commentIdSets = listOf(
            factor.draftComments,
            factor.hotComments,
            factor.topComments,
            factor.comments,
        )
        commentIdSets.forEach { commentIds ->
            commentIds.forEach { commentId ->
                convertSubViewModelWithChildren(commentViewModels, commentDataMap, commentId)
            }
        }

        return SubCommentList(
            factor.hostId,
            commentViewModels,
            factor.totalCount(),
            100,
            factor.hasMore,
        )
    }

    /**
     * Saves a first page. In one transaction it writes every comment and its nested replies, then
     * replaces the factor of commentId, or of the host when commentId is null, with the written
     * top-level ids, the server count and hasMore. Ids skipped as duplicates or failed conversions
     * are left out of that factor.
     */
    private suspend fun saveAllComments(commentId: String?, result: CommentLoadMoreResult): Map<String, CommentData> {
        return saveCommentsWithHostModel(commentId) { _, parentCommentIdList, commentIdSet ->
            coroutineContext.readDb.executeTxSuspend {
                val commentIds = saveAllSubComments(parentCommentIdList, result.comments, commentIdSet)
                // 更新宿主的评论列表
                commentRelatedFactorQueries.replaceSubComments(
                    factorForUpdateSubComment(
                        getCommentFactorType(type),
                        commentId ?: hostId,
                        commentIds,
                        result.commentsCount,
                        result.commentsHasMore.asBoolean(),
                    ),
                )
                // Commit the transaction.
                true
            }
        }
    }

    /**
     * Saves a later page. Comments are written, but the host's factor is left unchanged, so it
     * keeps describing the first page. When level() of the parent is 2 or more, nothing is written
     * and an empty map comes back.
     */
    private suspend fun saveAllCommentsWithoutHost(commentId: String?, result: CommentLoadMoreResult): Map<String, CommentData> {
        return saveCommentsWithHostModel(commentId) { parent, parentCommentIdList, commentIdSet ->
            if (parent.level() < 2) {
                coroutineContext.readDb.executeTxSuspend {
                    saveAllSubComments(parentCommentIdList, result.comments, commentIdSet)
                    // Commit the transaction.
                    true
                }
            }
        }
    }

    /**
     * Declared as an extension of the database, so it runs inside the caller's transaction. Each
     * comment is written with its ancestor chain, and a conversion that yields null is skipped.
     * Each comment then gets a factor: an empty one when it has no replies or already has two
     * ancestors, otherwise one listing the reply ids saved by the recursive call. It returns the
     * ids written at this level, in input order.
     */
    fun CombineReadDatabase.saveAllSubComments(
        parentCommentIdList: List<String>,
        commentList: List<CommentContent>,
        commentIdSet: MutableSet<String>,
    ): List<String> {
        if (commentList.isEmpty()) {
            return emptyList()
        }

        val commentIds = ArrayList<String>(commentList.size)
        for (dto in commentList) {
            val dbModel = dto.toDbModel(type, parentCommentIdList) ?: continue
            val commentId = dbModel.commentId
            // commentIdSet spans the whole save, including nested levels, so a comment repeated
            // anywhere in the response is written only once, at its first position.
            if (!commentIdSet.add(commentId)) {
                logger.warn(TAG, "saveAllSubComments: duplicated $commentId ignored")
                continue
            }
            commentIds.add(commentId)
            commentQueries.replace(dbModel)
            val commentFactorType = getCommentFactorType(type)
            // Example, saving for the host with an empty chain: c1 saves its replies with chain
            // [c1], and reply r1 saves its own with [c1, r1]. Their replies stop there with an
            // empty factor, because the chain size is 2.
            val factor = if (dto.subComments.isNullOrEmpty() || parentCommentIdList.size >= 2) {
                emptyFactor(
                    commentFactorType,
                    commentId,
                )
            } else {
                val subCommentIds = saveAllSubComments(
                    parentCommentIdList = parentCommentIdList + commentId,
                    commentList = dto.subComments,
                    commentIdSet = commentIdSet,
                )
                factorForUpdateSubComment(
                    commentFactorType,
                    commentId,
                    subCommentIds,
                    dto.subCommentsCount,
                    dto.subCommentsHasMore.asBoolean(),
                )
            }
            commentRelatedFactorQueries.replaceSubComments(factor)
        }
        logger.info(TAG, "saveAllSubComments: $commentIds")
        return commentIds
    }

    /**
     * Builds the ancestor chain for the rows about to be saved: the stored parentComment of
     * commentId, followed by commentId itself. Example: r1 stored with parentComment [c1] gives
     * [c1, r1]. The block records every id it writes in a new set, and exactly those ids are
     * reloaded and returned.
     */
    private suspend fun saveCommentsWithHostModel(
        commentId: String?,
        block: suspend (parent: Comment?, parentCommentIdList: List<String>, commentIdSet: HashSet<String>) -> Unit,
    ): Map<String, CommentData> {
        val oldHost = commentId?.let { select(type, it) }
        val level = oldHost.level()
        val parentCommentIdList = oldHost
            ?.parentComment
            ?.let { it + commentId.toListOrEmpty() }
            ?: commentId.toListOrEmpty()
        val commentIdSet = HashSet<String>()
        block(oldHost, parentCommentIdList, commentIdSet)
        logger.info(TAG, "saveCommentsWithOldHost: " + level + " " + commentIdSet)
        return loadCommentDataMap(commentIdSet)
    }

    /**
     * Pages through the top-level list in steps of 100, starting at 0, and merges each page with
     * += until isEnd. Every page is fetched and saved, so a search also refreshes the cache. The
     * loop has no page cap, so it ends only when a page reports isEnd.
     */
    suspend fun findComment(commentId: String?, findCommentId: String): FindListResult {
        logger.info(TAG, "findComment: $type $hostId $commentId $findCommentId")
        var offset = 0
        var result = findCommentOnce(commentId, findCommentId, offset)
        while (!result.isEnd) {
            offset += 100
            result += findCommentOnce(commentId, findCommentId, offset)
        }
        return result.clone()
    }

    /**
     * Finds findCommentId in the list of commentId first, then pages through findCommentId's
     * replies for finSubCommentId. Success also requires the parent entry to be in the accumulated
     * list, so that its replies can be attached there.
     */
    suspend fun findDoubleLevelSubComment(
        commentId: String,
        findCommentId: String,
        finSubCommentId: String,
    ): FindListResult {
        logger.info(
            TAG,
            "findDoubleLevelSubComment: $type $hostId $commentId $findCommentId $finSubCommentId",
        )
        val listResult = findComment(commentId, findCommentId)
        if (!listResult.found) {
            logger.info(TAG, "findDoubleLevelSubComment: not found in list")
            return listResult
        }
        var offset = 0
        var subListResult = findSubCommentOnce(findCommentId, finSubCommentId, offset)
        while (!subListResult.isEnd) {
            offset += 100
            subListResult += findSubCommentOnce(findCommentId, finSubCommentId, offset)
        }
        return if (!subListResult.found) {
            logger.info(TAG, "findDoubleLevelSubComment: not found in sublist")
            FindListResult(listResult.commentList, false)
        } else {
            // The return inside this inline forEachIndexed leaves the whole function at the first
            // matching entry.
            listResult.commentList.comments.forEachIndexed { index, normalCommentViewModule ->
                if (normalCommentViewModule.commentId == findCommentId) {
                    val newComment = normalCommentViewModule.addSubComments(subListResult.subCommentList)
                    val newCommentList = listResult.commentList.replaceComment(newComment, index)
                    return FindListResult(
                        newCommentList,
                        true,
                    )
                }
            }
            logger.warn(
                TAG,
                "findDoubleLevelSubComment: found comment but not in result list ${subListResult.subCommentList.comments.joinToString { it.commentId }}",
            )
            FindListResult(listResult.commentList, false)
        }
    }

    /**
     * Runs on the io dispatcher. On success it shows the first page with the server's parent as
     * header. Any failure (network, database, or missing factor) falls back to stored data. With
     * no factor or zero total, it returns an empty list for local hosts and rethrows otherwise. At
     * level 2 or deeper it returns an empty list; otherwise it rebuilds from the database with
     * commentId as header.
     */
    suspend fun initList(commentId: String? = null): CommentList = withContext(dispatcher.io) {
        logger.info(TAG, "initList: $type $hostId $commentId")
        try {
            val result = commentLoadMore(type, hostId, commentId, 0, 100)
            val commentData = saveAllComments(commentId, result)
            val factor = getHostFactorFromCacheOrDb(commentId, commentData)
            parseList(factor, commentId, result.parent?.commentId, commentData)
        } catch (e: Throwable) {
            // The status code is used only in the log, and is -1 when the failure is not an HTTP
            // client error.
            val statusCode = (e as? ClientRequestException)?.response?.status?.value ?: -1
            logger.warn(TAG, "initList: failed and try to load data $statusCode", e)
            val factor = selectFactor(type, hostId, commentId)
            if (factor == null || factor.totalCount() < 1) {
                if (isHostLocal) {
                    CommentList(
                        hostId,
                        commentId,
                        emptyList(),
                        100,
                        false,
                        0,
                        null,
                    )
                } else {
                    throw e
                }
            } else {
                val hostComment = commentId?.let { select(type, it) }
                val level = hostComment.level()
                if (level >= 2) {
                    CommentList(
                        hostId,
                        commentId,
                        emptyList(),
                        100,
                        false,
                        0,
                        null,
                    )
                } else {
                    parseList(
                        factor,
                        commentId,
                        commentId,
                        loadLocalComments(factor),
                    )
                }
            }
        }
    }

    /**
     * Loads replies in a single request with the extra true flag and rewrites the comment's
     * factor. A factor that still hasMore is only logged. Failures are rethrown with no local
     * fallback.
     */
    suspend fun loadAllSubComments(commentId: String): SubCommentList = withContext(dispatcher.io) {
        logger.info(TAG, "loadAllSubComments: $type $hostId $commentId")
        try {
            val result = commentLoadMore(type, hostId, commentId, 0, 100, true)
            val commentDataMap = saveAllComments(commentId, result)
            val factor = getHostFactorFromCacheOrDb(commentId, commentDataMap)
            if (factor.hasMore) {
                logger.warn(
                    TAG,
                    "loadAllSubComments: has more yet, may be wrong. $type $hostId $commentId ${result.commentsHasMore}",
                )
            }
            parseSubList(factor, commentDataMap)
        } catch (e: Throwable) {
            val statusCode = (e as? ClientRequestException)?.response?.status?.value ?: -1
            logger.warn(TAG, "loadAllSubComments: failed and try to load data $statusCode", e)
            throw e
        }
    }

    /**
     * Any offset below 1, negatives included, goes to initList, so only the first page rewrites
     * the factor and has the local fallback. Later pages leave the factor alone and rethrow on
     * failure.
     */
    suspend fun loadMoreList(commentId: String? = null, offset: Int): CommentList {
        if (offset < 1) {
            return initList(commentId)
        }
        return withContext(dispatcher.io) {
            logger.info(TAG, "loadMoreList: $type $hostId $commentId $offset")
            try {
                val result = commentLoadMore(type, hostId, commentId, offset, 100)
                val commentDataMap = saveAllCommentsWithoutHost(commentId, result)
                val draftCommentCount = getHostDraftCommentCount(commentId, commentDataMap)
                parseMoreList(commentId, offset, draftCommentCount, result, commentDataMap)
            } catch (e: Throwable) {
                val statusCode = (e as? ClientRequestException)?.response?.status?.value ?: -1
                logger.warn(TAG, "loadMoreList: failed and try to load data $statusCode", e)
                throw e
            }
        }
    }

    /**
     * Offsets above 0 are later pages: they keep the factor and add local drafts to the total.
     * Offset 0 or less is treated as a first page that rewrites the factor, and a negative offset
     * is sent as 0.
     */
    suspend fun loadMoreSubComments(commentId: String, offset: Int): SubCommentList = withContext(dispatcher.io) {
        logger.info(TAG, "loadMoreSubComments: $type $hostId $commentId $offset")
        try {
            val result = commentLoadMore(
                type, hostId, commentId,
                maxOf(0, maxOf(0, offset)), 100,
            )
            if (offset > 0) {
                val commentDataMap = saveAllCommentsWithoutHost(commentId, result)
                val draftCommentCount = getHostDraftCommentCount(commentId, commentDataMap)
                parseMoreSubList(result, offset, draftCommentCount, commentDataMap)
            } else {
                val commentDataMap = saveAllComments(commentId, result)
                val factor = getHostFactorFromCacheOrDb(commentId, commentDataMap)
                parseSubList(factor, commentDataMap)
            }
        } catch (e: Throwable) {
            val statusCode = (e as? ClientRequestException)?.response?.status?.value ?: -1
            logger.warn(TAG, "loadMoreSubComments: failed and try to load data $statusCode", e)
            throw e
        }
    }

    override fun toString(): String {
        return "CommentService(type=$type, hostId='$hostId')"
    }

    /**
     * A stored comment row paired with its factor. The factor may be the empty placeholder from
     * loadCommentDataMap.
     */
    class CommentData(
        val model: Comment,
        val factor: CommentRelatedFactor,
    )

    companion object {
        /**
         * Position of hotComments in parseList's id lists. parseSubList orders its lists
         * differently and does not use this value.
         */
        private const val HOT_INDEX = 0

        private const val TAG = "CommentDomainService"
    }
}
