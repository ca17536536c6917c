/*
 * Switches to one of three home tabs, picked by tab. With a base fragment present,
 * handleHasAccount replaces it with the tab's fragment unless it already is that fragment. Without
 * one, it starts CalvaZaFragmentActivity with a tab Intent in a new task. intentWhenNoAccount
 * builds the same Intents and returns null for any tab outside 0 to 2.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.bookshelf.fragment.ShelfFragment
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.me.main.fragment.MeFragment
import com.tencent.calvaza.store.fragment.BookStoreFragment

class HomeScheme(context: Context, fragment: CalvaZaFragment?, val tab: Int, private val from: SchemeHandler.From) : Scheme(context, fragment, TransitionType.SlideLeft) {

    // tab: 0 = shelf, 1 = book store, 2 = me
    override fun handleHasAccount() {
        if (tab == 0) {
            // There is no fragment to navigate from, so an activity is launched instead.
            // FLAG_ACTIVITY_NEW_TASK is needed because mContext is a plain Context and need not be
            // an Activity.
            if (mBaseFragment == null) {
                if (from == SchemeHandler.From.FakeScreen) {
                    mBaseFragment?.popBackStack()
                }
                val intent = CalvaZaFragmentActivity.Companion.createIntentForShelf(mContext)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this.mContext.startActivity(intent)
            } else if (mBaseFragment !is ShelfFragment) {
                mBaseFragment.startFragmentAndDestroyCurrent(ShelfFragment())
            }
        } else if (tab == 1) {
            if (mBaseFragment == null) {
                if (from == SchemeHandler.From.FakeScreen) {
                    mBaseFragment?.popBackStack()
                }
                val intent = CalvaZaFragmentActivity.Companion.createIntentForBookStore(mContext)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mContext.startActivity(intent)
            } else if (mBaseFragment !is BookStoreFragment) {
                mBaseFragment.startFragmentAndDestroyCurrent(BookStoreFragment())
            }
        } else if (tab == 2) {
            if (mBaseFragment == null) {
                if (from == SchemeHandler.From.FakeScreen) {
                    mBaseFragment?.popBackStack()
                }
                val intent = CalvaZaFragmentActivity.Companion.createIntentForMe(mContext)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mContext.startActivity(intent)
            } else if (mBaseFragment !is MeFragment) {
                mBaseFragment.startFragmentAndDestroyCurrent(MeFragment())
            }
        }
    }

    override fun intentWhenNoAccount(): Intent? {
        // The pop runs before the tab check, so it happens even when tab is out of range and null
        // is returned.
        if (from == SchemeHandler.From.FakeScreen) {
            mBaseFragment.popBackStack()
        }
        // For example, tab 2 yields the Me Intent flagged FLAG_ACTIVITY_NEW_TASK, while tab 3 or
        // -1 falls through every branch and yields null.
        return if (tab == 0) {
            val shelfIntent = CalvaZaFragmentActivity.Companion.createIntentForShelf(mContext)
            shelfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            shelfIntent
        } else if (tab == 1) {
            val bookStoreIntent = CalvaZaFragmentActivity.Companion.createIntentForBookStore(mContext)
            bookStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            bookStoreIntent
        } else if (tab == 2) {
            val meIntent = CalvaZaFragmentActivity.Companion.createIntentForMe(mContext)
            meIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            meIntent
        } else null
    }

}
