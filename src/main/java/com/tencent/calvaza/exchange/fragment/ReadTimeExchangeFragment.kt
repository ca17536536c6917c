/*
 * Hosts the read-time exchange screen. onCreateView builds a ReadTimeExchangeView and a
 * ReadTimeExchangePresenter bound to it, hands the presenter this fragment's navigation callbacks
 * and read time, and then starts its data load. onResume forwards to that presenter, so it depends
 * on onCreateView having run first. The companion decides how a scheme jump reaches this screen.
 */
package com.tencent.calvaza.exchange.fragment

import android.content.Context
import android.view.View
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.exchange.ReadTimeExchangePresenter
import com.tencent.calvaza.exchange.ReadTimeExchangePresenter.JumpListener
import com.tencent.calvaza.exchange.view.ReadTimeExchangeView
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User

class ReadTimeExchangeFragment @JvmOverloads constructor(
        var mReadTime:Int = -1
): CalvaZaFragment() {


    private lateinit var mExchangeView: ReadTimeExchangeView
    private lateinit var mPresenter: ReadTimeExchangePresenter

    /**
     * The presenter calls these to navigate: goBack pops this fragment, and goToBookDetail opens
     * the book detail tagged with the ReadTimeExchange source.
     */
    var jumpListener = object: JumpListener{
        override fun goBack() {
            popBackStack()
        }

        override fun goToBookDetail(book: Book?) {
            BookEntrance.gotoBookDetailFragment(this@ReadTimeExchangeFragment, book, BookDetailEntranceData(BookDetailFrom.ReadTimeExchange))
        }

        override fun goToProfile(user: User) {

        }
    }

    override fun onCreateView(): View {
        mExchangeView = ReadTimeExchangeView(requireActivity(), context)
        // The listener and read time are set inside apply, before initDataSource runs, so the
        // presenter already has them when loading begins.
        mPresenter = ReadTimeExchangePresenter(mExchangeView, context).apply {
            this.jumpListener = this@ReadTimeExchangeFragment.jumpListener
            this.mReadTime = this@ReadTimeExchangeFragment.mReadTime
        }
        mPresenter.initDataSource()
        return mExchangeView
    }

    override fun onResume() {
        super.onResume()
        // mPresenter is lateinit and is assigned only in onCreateView, so this call would throw if
        // resume came before view creation.
        mPresenter.onResume()
    }

    companion object {
        @JvmStatic
        fun handleSchemeJump(context: Context, fragment: CalvaZaFragment?, type: TransitionType, promoteId: String) {
            // Without a fragment, or with a host that is not a CalvaZaFragmentActivity, there is no
            // back stack to push onto, so a new activity is started instead.
            if (fragment == null || fragment.activity !is CalvaZaFragmentActivity) {
                context.startActivity(CalvaZaFragmentActivity.createIntentForReadTimeExchangeFragment(context))
            } else if (fragment is ReadTimeExchangeFragment) {
                // The caller is already this screen, so no second copy is pushed.
                return
            } else {
                fragment.startFragment(ReadTimeExchangeFragment())
            }
        }
    }
}
