/*
 * Supplies default texts and click handling for a screen's empty, error and loading states; the
 * implementer provides the EmptyView, the Resources and reload. The show methods read these
 * getters and pass the results to the view. When the network is down, showEmpty shows the error
 * state instead. All view calls do nothing while emptyView is null.
 */
package com.tencent.calvaza.ui.emptyView

import android.content.res.Resources
import android.view.View

import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.ui.R

interface EmptyPresenter {

    var emptyView: EmptyView?

    var resourcesFetcher: Resources

    val emptyTitle: String
        get() = "暂无内容"

    val emptyDetail: String
        get() = ""

    val emptyButtonText: String?
        get() = null

    val emptyButtonClickListener: View.OnClickListener?
        get() = null

    /**
     * Checked on every read, so the title follows the connection state at the moment the error
     * view is shown.
     */
    val errorTitle: String
        get() = if (NetworkUtil.isNetworkConnected()) {
            resourcesFetcher.getString(R.string.load_error)
        } else {
            resourcesFetcher.getString(R.string.network_invalid)
        }

    val errorDetail: String
        get() = ""

    val errorBtnText: String
        get() = if (NetworkUtil.isNetworkConnected()) {
            resourcesFetcher.getString(R.string.tryagain)
        } else {
            // Offline: the e-ink launcher offers a settings button, others show no button text
            if (ModuleContext.isEinkLauncher) {
                resourcesFetcher.getString(R.string.go_to_set)
            } else {
                ""
            }
        }

    val errorButtonClickListener: View.OnClickListener?
        get() = View.OnClickListener {
            showLoading()
            reload()
        }

    val loadingTitle: String
        get() = resourcesFetcher.getString(R.string.loading)

    fun isLoading(): Boolean {
        // Reports false while no view is attached.
        return emptyView?.isLoading() ?: false
    }

    fun reload()

    fun showLoading() {
        emptyView?.showTitle(loadingTitle)
    }

    fun showErrorView() {
        emptyView?.show(false,
                errorTitle,
                errorDetail,
                errorBtnText,
                errorButtonClickListener)
    }

    fun showEmpty() {
        if (NetworkUtil.isNetworkConnected()) {
            emptyView?.show(false,
                    emptyTitle,
                    emptyDetail,
                    emptyButtonText,
                    emptyButtonClickListener)
        } else {
            showErrorView()
        }
    }

    fun hideEmptyView() {
        emptyView?.hide()
    }
}
