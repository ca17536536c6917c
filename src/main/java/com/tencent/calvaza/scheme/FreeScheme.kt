/*
 * Shows a URL in a WebViewExplorer fragment when the base fragment lives in a
 * CalvaZaFragmentActivity, and otherwise starts a new web view activity. Requests from FakeScreen
 * replace the current screen on both paths.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.net.Uri
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.ui.webview.WebViewExplorer

class FreeScheme(context: Context, baseFragment: CalvaZaFragment?, private val url: String, private val type: Int, private val from: SchemeHandler.From) : Scheme(context, baseFragment) {

    internal override fun handleHasAccount() {
        // Round-trips the URL through Uri, so the string handed on is in Uri's serialized form.
        val url = Uri.parse(this.url).buildUpon()
                .build().toString()

        val explorer = WebViewExplorer(url, "")

        val fragment = mBaseFragment
        // A fragment can be pushed only inside the hosting CalvaZaFragmentActivity, so a null
        // fragment or any other host falls back to an activity launch.
        if (fragment != null && fragment.activity is CalvaZaFragmentActivity) {
            if (from == SchemeHandler.From.FakeScreen) {
                mBaseFragment.startFragmentAndDestroyCurrent(explorer)
            } else {
                mBaseFragment.startFragment(explorer)
            }
        } else {
            if (from == SchemeHandler.From.FakeScreen) {
                mBaseFragment?.popBackStack()
            }
            mContext.startActivity(CalvaZaFragmentActivity.Companion.createIntentForWebView(mContext, url, "", true))
        }
    }

    public override fun intentWhenNoAccount(): Nothing? {
        return null
    }
}
