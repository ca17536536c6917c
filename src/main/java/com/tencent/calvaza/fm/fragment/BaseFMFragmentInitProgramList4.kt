/*
 * Passes the program list's load-more request, with the position the list reports, on to the
 * fragment's current audio iterable.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.fm.view.FMProgramListView

internal class BaseFMFragmentInitProgramList4(private val fragment: BaseFMFragment) : FMProgramListView.LoadMoreListener {

    override fun tryToLoadMore(position: Int) {
        fragment.currentAudioIterable.loadMore(position)
    }
}
