/*
 * Takes callbacks from the host and stores each one in a static slot on LoginFragment or
 * PrivacyDialogFragment. This lets the login flow open web views and the home screen, start
 * feedback and build fragment injection without depending on the code that supplies them.
 */
package com.tencent.calvaza.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.login.fragment.LoginFragment
import com.tencent.calvaza.login.fragment.PrivacyDialogFragment

object LoginModule{

    /**
     * Run this before those fragments read their slots, since this object keeps no defaults. Each
     * call replaces all five slots.
     */
    fun init(createIntentForNoDecodeWebView: (context: Context, url: String, loadingMessage: String)-> Intent,
             createIntentForHomeFragment: (context: Activity,username: String,loginUserIntent: Intent)-> Intent,
             startUnLoginFeedBackFragment: (fragment: CalvaZaFragment)-> Unit,
             startWebViewExplorer: (fragment: CalvaZaFragment, url: String, loadingMsg: String)-> Unit,
             createCalvazaFragmentInjectImpl: ()-> CalvazaFragmentInjectInterface){
        PrivacyDialogFragment.createIntentForNoDecodeWebView = createIntentForNoDecodeWebView
        LoginFragment.createIntentForHomeFragment = createIntentForHomeFragment
        LoginFragment.startUnLoginFeedBackFragment = startUnLoginFeedBackFragment
        LoginFragment.startWebViewExplorer = startWebViewExplorer
        LoginFragment.createCalvazaFragmentInjectImpl = createCalvazaFragmentInjectImpl
    }
}
