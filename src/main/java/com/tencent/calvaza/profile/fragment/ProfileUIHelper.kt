/*
 * Caches one root view per profile shelf page and drives the empty, error, grid and footer views
 * inside it, plus static helpers that render a user's name and signature. A page must be
 * registered with cachePageView first. Until then every getter returns null or false, and every
 * show, hide or count call does nothing. Child views are found by the companion ids, except the
 * footer, which is read from the root view's tag. The signature helper decides link handling per
 * user from a feature value and reports whether any text was shown.
 */
package com.tencent.calvaza.profile.fragment

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.bookshelf.view.BookShelfFooterInfoView
import com.tencent.calvaza.bookshelf.view.HeaderFooterGridView
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.profile.FeatureProFileSignLink
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.webview.WebViewExplorer

import d.c.b.a.w

import moai.feature.Features

class ProfileUIHelper(private val mContext: Context) {
    /**
     * Keyed by page; caching the same page again replaces the earlier root, so later lookups
     * target the new view.
     */
    private val mPageMap = HashMap<ProfileShelfPage, View?>()

    fun cachePageView(page: ProfileShelfPage, view: View) {
        mPageMap[page] = view
    }

    fun getCachePageView(page: ProfileShelfPage): View? {
        return mPageMap[page]
    }

    fun getEmptyView(page: ProfileShelfPage): EmptyView? {
        return mPageMap[page]?.findViewById(ID_EMPTY_VIEW) as EmptyView?
    }

    fun getGridView(page: ProfileShelfPage): HeaderFooterGridView? {
        return mPageMap[page]?.findViewById(ID_GRID_VIEW) as HeaderFooterGridView?
    }

    fun getIsLoading(page: ProfileShelfPage): Boolean {
        // With no cached page or empty view this reports not loading.
        return getEmptyView(page)?.isLoading() ?: false
    }

    fun getShelfInfoView(page: ProfileShelfPage): BookShelfFooterInfoView? {
        // The footer comes from the root's tag rather than findViewById, so it must be stored on
        // the root with setTag under ID_FOOTER_VIEW or this returns null.
        return mPageMap[page]?.getTag(ID_FOOTER_VIEW) as BookShelfFooterInfoView?
    }

    fun hideEmpty(page: ProfileShelfPage) {
        getEmptyView(page)?.hide()
    }

    fun setShelfInfoViewCount(page: ProfileShelfPage, count: Int) {
        getShelfInfoView(page)?.setBookCount(count)
    }

    fun showEmpty(page: ProfileShelfPage) {
        getEmptyView(page)?.show(mContext.getString(com.tencent.calvaza.eink.R.string.profile_no_books_tips), null)
    }

    fun showErrorView(page: ProfileShelfPage, onClickListener: View.OnClickListener) {
        // The listener is handed to the empty view together with the reload label.
        getEmptyView(page)?.show(false, "加载失败", "", "点击重新加载", onClickListener)
    }

    fun showGridView(page: ProfileShelfPage) {
        // This does not hide the empty view; hideEmpty has to be called separately.
        mPageMap[page]?.findViewById<View>(ID_GRID_VIEW)?.visibility = View.VISIBLE
    }

    fun toggleShelfInfoViewVisibility(page: ProfileShelfPage, visible: Boolean) {
        getShelfInfoView(page)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Unlike the one-argument showEmpty, this passes no title and takes the detail text, button
     * text and an optional listener from the caller.
     */
    fun showEmpty(page: ProfileShelfPage, detailText: String, buttonText: String, listener: View.OnClickListener?) {
        getEmptyView(page)?.let {
            it.show(false, null, detailText, buttonText, listener)
        }
    }

    companion object {
        const val ID_EMPTY_VIEW = R.id.profile_friend_shelf_empty_view
        const val ID_FOOTER_VIEW = R.id.profile_friend_shelf_footerview
        const val ID_GRID_VIEW = R.id.profile_friend_shelf_gridview

        private fun isSupportLink(userVid: String): Boolean {
            // A null or empty feature value disables links for every user.
            val supportList = Features.get(FeatureProFileSignLink::class.java) as String?
            if (supportList.isNullOrEmpty()) {
                return false
            }
            // The feature value is a comma separated list of vids, optionally wrapped in parentheses
            val splitResult = w.a(',').b().a().b(supportList.replace("(", "").replace(")", ""))
            // A vid matches only by exact equality, and an empty userVid never matches.
            return splitResult.any {
                it == userVid && userVid.isNotEmpty()
            }
        }

        /**
         * Returns false without touching signatureTv when the fragment or its context is null or
         * the context is a WRApplicationContext; otherwise returns whether the combined text is
         * non-empty.
         */
        fun renderSignatureInfo(fragment: CalvaZaFragment?, user: User, signature: String, signatureTv: QMUILinkTextView): Boolean {
            val context = fragment?.context ?: return false
            if (context is WRApplicationContext) return false

            // vDesc "A" with signature "s" gives "A  |  s", a blank vDesc with "s" gives "s", and
            // two blank values leave the builder empty.
            return SpannableStringBuilder().apply {
                val vDesc = user.vDesc ?: ""
                if (vDesc.isNotBlank()) {
                    append(vDesc)
                    if (signature.isNotBlank()) {
                        append("  |  ")
                    }
                }
                if (signature.isNotBlank()) {
                    append(signature)
                }
            }.also {
                val userVid = user.userVid
                if (isSupportLink(userVid)) {
                    signatureTv.a(context.resources.getColorStateList(com.tencent.calvaza.eink.R.color.profile_signature_link))
                    signatureTv.setNeedForceEventToParent(true)
                    signatureTv.a(object : QMUILinkTextView.b_2 {
                        override fun onWebUrlLinkClick(url: String) {
                            // A web link tap first asks for confirmation; only the go-forward
                            // action opens the url in a WebViewExplorer fragment.
                            QMUIDialog.e_2(context)
                                    .setTitle(com.tencent.calvaza.eink.R.string.remind)
                                    .apply { a("是否前往此链接？") }
                                    .addAction(com.tencent.calvaza.aidl.R.string.cancel, QMUIDialogAction.b_2 { dialog, _ ->
                                        dialog.dismiss()
                                    })
                                    .addAction(com.tencent.calvaza.eink.R.string.go_forward, object : QMUIDialogAction.b_2 {
                                        override fun onClick(dialog: QMUIDialog, index: Int) {
                                            fragment.startFragment(WebViewExplorer(url, ""))
                                            dialog.dismiss()
                                        }
                                    })
                                    .show()
                        }

                        // Phone and mail link taps do nothing.
                        override fun onTelLinkClick(phoneNumber: String) {
                        }

                        override fun onMailLinkClick(mailAddress: String) {
                        }
                    })
                } else {
                    signatureTv.a(0)
                    signatureTv.a(signatureTv.textColors)
                }

                // An empty result hides the view instead of leaving blank space.
                if (it.isNotEmpty()) {
                    signatureTv.visibility = View.VISIBLE
                    signatureTv.text = it
                } else {
                    signatureTv.visibility = View.GONE
                }
            }.run {
                isNotEmpty()
            }
        }

        fun renderUserInfoWithVerify(context: Context, textView: TextView, user: User) {
            textView.let {
                val verifyFlag = user.isV
                // Verified users get their name composed with the icon_user_verify drawable;
                // others get the plain name, so a reused view is reset.
                if (verifyFlag) {
                    p.e(it, h.b(context, 19))
                    it.text = h.a(false, h.b(context, 3), user.name.toString(), f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_user_verify), h.b(context, -2))
                } else {
                    p.e(it, 0)
                    it.text = user.name
                }
            }
        }
    }
}
