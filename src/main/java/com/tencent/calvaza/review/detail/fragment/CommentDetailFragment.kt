/*
 * Shows one comment thread in a list with a header and a bottom bar. onCreateView binds views from
 * a lazily inflated layout and reuses an existing CommentDirectorAdapter or creates one in
 * comment-detail mode. It subscribes to the header that commentParent loads, then adds a back
 * button and paging to the bar. onDestroy releases the adapter and ends the header subscription.
 */
package com.tencent.calvaza.review.detail.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.singlereviewservice.comment.CommentParent
import com.tencent.calvaza.singlereviewservice.comment.HeaderCommentViewModule
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import rx.Subscription

class CommentDetailFragment(val commentParent: CommentParent,
                            val review: ReviewWithExtra?,
                            fragment: CalvaZaFragment): CalvaZaFragment() {
    /**
     * The layout is inflated with no parent, only on first access, and the same view is returned
     * by every later onCreateView.
     */
    private val mBaseView: ViewGroup by lazy {
        LayoutInflater.from(activity)
                .inflate(R.layout.comment_detail_fragment, null) as ViewGroup
    }
    /**
     * These bound views can be used only after WRKotlinKnife.bind has run in onCreateView.
     */
    val commentsRv: RecyclerView by bindView(R.id.comment_detail_rv)
    val bottomBar: BottomBar by bindView(R.id.bottom_bar)
    private var mAdapter: CommentDirectorAdapter? = null
    private var mHeaderSubscription: Subscription? = null

    override fun onCreateView(): View {
        WRKotlinKnife.bind(this, mBaseView)
        if (mAdapter == null) {
            mAdapter = CommentDirectorAdapter(this, commentParent, review = review, isCommentDetail = true, showHeader = true)
        }
        // Each loaded pair becomes the adapter's header, with first and second passed in that
        // order to HeaderCommentViewModule.
        mHeaderSubscription = commentParent
                .loadHeader()
                .subscribe {
                    mAdapter?.setHeader(HeaderCommentViewModule(it.first, it.second))
                }
        commentsRv.layoutManager = LinearLayoutManager(context)
        commentsRv.adapter = mAdapter
        commentsRv.setNoChangeAnim()
        bottomBar.addButton(BottomBarButton.generateBackButton(context, {
            popBackStack()
        }), BottomBar.BottomBarButtonPosition.Left)
        // The paging buttons scroll the comment list.
        bottomBar.addPagingButtonToScrollView(commentsRv)
        mAdapter?.notifyStartAnimationEnd()
        return mBaseView
    }

    override fun onDestroy() {
        super.onDestroy()
        // After the adapter is released and cleared, a later onCreateView would build a new one,
        // and unsubscribing stops header updates.
        mAdapter?.release()
        mAdapter = null
        mHeaderSubscription?.unsubscribe()
        mHeaderSubscription = null
    }

    companion object {
        private const val TAG = "CommentDetailFragment"
    }
}
