package com.tencent.calvaza.comic.view

import android.content.Context
import com.tencent.calvaza.comic.cursor.ComicReaderCursor
import com.tencent.calvaza.comic.domain.ComicSources
import rx.Scheduler

/**
 * The comic page adapter of a story-feed detail page: the comic pages as in the reader. Its
 * loading state reaches the story's top view through BaseAdapter's loadingStateChangeListener.
 */
class StoryComicPageAdapter(
    context: Context,
    bookId: String,
    cursor: ComicReaderCursor,
    source: ComicSources,
    imageScheduler: Scheduler
) : ComicPageAdapter(context, bookId, cursor, source, imageScheduler)
