/*
 * Drives an EmptyView through loading, empty and error states for screens that supply emptyView,
 * resourcesFetcher and reload. The titles, details and button texts have defaults that
 * implementers can override. Every call does nothing when emptyView is null. The error view's
 * retry button switches to loading and then calls reload, so a reload that fails can call
 * showErrorView again.
 */
package com.tencent.calvaza.ui.kotlin

import android.content.Context
import android.content.res.Resources
import android.view.View

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.ui.EmptyView

interface EmptyPresenter {
	var emptyView: EmptyView?

	var resourcesFetcher: Resources

	fun reload()

	fun isLoading(): Boolean {
		// A missing view counts as not loading.
		return emptyView?.isLoading ?: false
	}

	val emptyDetail: String
		get() = ""

    val emptyButtonClickListener: View.OnClickListener?
        get() {
            return null
        }

	val emptyButtonText: String?
		get() {
			return null
		}

	val emptyTitle: String
		get() = "暂无内容"

	fun showEmpty() {
        // By default there is no button text and no click listener, so the empty state has no
        // action unless these are overridden.
        emptyView?.show(false, emptyTitle, emptyDetail, emptyButtonText, emptyButtonClickListener)
	}

	fun showErrorView() {
        // showLoading runs before reload, so the retry click shows progress right away.
        emptyView?.show(false, errorTitle, errorDetail, errorBtnText, View.OnClickListener {
            showLoading()
            reload()
        })
	}

	val errorTitle: String
		get() {
			// The title depends on connectivity: the load_error string when connected, and the
			// network_invalid string otherwise.
			return if (Networks.isNetworkConnected(WRApplicationContext.sharedInstance() as Context))
                resourcesFetcher.getString(R.string.load_error)
			else
                resourcesFetcher.getString(R.string.network_invalid)
		}

	val errorDetail: String
		get() {
			return ""
		}

    val errorBtnText: String
        get() {
            return "重试"
        }

	fun showLoading() {
		emptyView?.show(true)
	}

	fun hideEmptyView() {
		emptyView?.hide()
	}
}
