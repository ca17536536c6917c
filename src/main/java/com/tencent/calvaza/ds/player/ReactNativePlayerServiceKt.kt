/*
 * Helpers for the player bridge: a shortcut for registering command executors, and a mapping from
 * an RnPlayerCommand or an RnGetPlayStatusResult to a concrete PlayItem chosen by play list type.
 * It also turns a kotlinx JsonObject into an object through fastjson, runs a block only when a
 * global AudioPlayService context exists, and checks chapter titles. The two parsePlayItem
 * functions, and likewise the two isNotChinese properties, apply the same rule to different
 * receiver types.
 */
@file:JvmName("ReactNativePlayerServiceKt")

package com.tencent.calvaza.ds.player

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.book.ChapterInfo
import com.tencent.calvaza.model.domain.Chapter
import kotlinx.serialization.json.JsonObject

/**
 * Stores the executor under its command type and returns the executor registered before, or null,
 * so registering one type twice replaces the first.
 */
fun MutableMap<RnPlayerCommandType, suspend (RnPlayerCommand) -> Unit>.command(
    command: RnPlayerCommandType,
    executor: suspend (RnPlayerCommand) -> Unit
): (suspend (RnPlayerCommand) -> Unit)? {
    return put(command, executor)
}

/**
 * Uses playListType with playListId only when both are present, and otherwise falls back to
 * albumId as an album. For example, type mp with no playListId but albumId "a1" gives (album,
 * "a1"), and with no albumId the result is null.
 */
val RnPlayerCommand.playListTypeAndId: Pair<PlayListType, String>?
    get() = playListType?.let { type -> playListId?.let { type to it } }
        ?: albumId?.let {
            PlayListType.album to it
        }

val Chapter?.isNotChinese: Boolean
    get() {
        val chapterTitle = this?.title ?: return false
        if (chapterTitle.isBlank()) return false
        // True only when no character is in the given range and none is a digit, so "Chapter 1"
        // gives false because of its digit while "Prologue" gives true.
        return chapterTitle.any { it in '\u4e00'..'\u9fa5' || it.isDigit() }.not()
    }

fun RnPlayerCommand.parsePlayItem(): PlayItem? {
    // If any field the chosen item needs is null, the whole result is null rather than a partial
    // item; mp leaves mpListType null while mpList requires it.
    val playListType = playListType ?: return null
    return when (playListType) {
        PlayListType.album -> {
            TrackPlayItem(
                albumId = playListId ?: return null,
                trackId = trackId ?: return null
            )
        }

        PlayListType.mp -> {
            ReviewPlayItem(
                bookId = bookId ?: return null,
                reviewId = reviewId ?: return null,
                mpListType = null
            )
        }

        PlayListType.mpList -> {
            ReviewPlayItem(
                bookId = bookId ?: return null,
                reviewId = reviewId ?: return null,
                mpListType = mpListType ?: return null
            )
        }

        PlayListType.tts -> {
            ChapterPlayItem(
                bookId = bookId ?: return null,
                chapterUid = chapterUid ?: return null
            )
        }
    }
}

fun <T> JsonObject.toObject(clazz: Class<T>): T? {
    // Re-serializes to text to cross from kotlinx to fastjson; any parse exception is swallowed
    // and returned as null.
    val json = this.toString()
    return try {
        JSON.parseObject(json, clazz)
    } catch (e: Exception) {
        null
    }
}

fun withPlayer(block: (AudioPlayService.GlobalPlayContext) -> Unit) {
    val player = AudioPlayService.getGlobalContext()
    // The block is skipped after a warning, and the caller gets no signal that nothing ran.
    if (player == null) {
        logger.warn("RnPlayerCommand", "withPlayer: no context")
        return
    }
    block(player)
}

fun RnGetPlayStatusResult.parsePlayItem(): PlayItem? {
    val playListType = playListType ?: return null
    return when (playListType) {
        PlayListType.album -> {
            TrackPlayItem(
                albumId = playListId ?: return null,
                trackId = trackId ?: return null
            )
        }

        PlayListType.mp -> {
            ReviewPlayItem(
                bookId = bookId ?: return null,
                reviewId = reviewId ?: return null,
                mpListType = null
            )
        }

        PlayListType.mpList -> {
            ReviewPlayItem(
                bookId = bookId ?: return null,
                reviewId = reviewId ?: return null,
                mpListType = mpListType ?: return null
            )
        }

        PlayListType.tts -> {
            ChapterPlayItem(
                bookId = bookId ?: return null,
                chapterUid = chapterUid ?: return null
            )
        }
    }
}

val ChapterInfo?.isNotChinese: Boolean
    get() {
        val chapterTitle = this?.title ?: return false
        if (chapterTitle.isBlank()) return false
        return chapterTitle.any { it in '\u4e00'..'\u9fa5' || it.isDigit() }.not()
    }
