/*
 * Reacts to pager movement on the book discussion screen. Any scroll closes the current page's
 * editor, and selecting a page starts a sync of that page's reviews.
 */
package com.tencent.calvaza.review.book.bookdiscussion.fragment

import androidx.viewpager.widget.ViewPager

import com.tencent.calvaza.review.book.bookdiscussion.fragment.BookDiscussionFragment.BookDiscussionPage

import moai.concurrent.Threads

class BookDiscussionPageChangeListener(private val fragment: BookDiscussionFragment) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        this.fragment.closeEditMode(false)
    }

    override fun onPageSelected(position: Int) {
        val type = BookDiscussionPage.getPage(position)
        // The friends sync runs on a background thread after 1000 ms, while the wonderful sync is
        // called directly.
        if (type == BookDiscussionPage.FriendsReview && this.fragment.mFriendsReviewListPagerView != null) {
            Threads.runInBackground({ fragment.mFriendsReviewListPagerView?.syncReviewData() }, 1000L)
        }
        if (type == BookDiscussionPage.WonderfulReview) {
            this.fragment.mWonderfulReviewListPagerView?.syncReviewData()
        }
    }
}
