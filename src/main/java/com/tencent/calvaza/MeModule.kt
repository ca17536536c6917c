/*
 * Holds swappable hooks for the me module. A host sets them once through init, which also sends a
 * storage path and a web view intent builder to the update settings code. Until init runs, the web
 * view explorer hook returns null and the inject factory makes a DefaultCalvazaFragmentInject.
 */
package com.tencent.calvaza

import android.content.Context
import android.content.Intent
import com.qmuiteam.qmui.arch.QMUIFragment
import com.tencent.calvaza.fragment.wereadfragment.DefaultCalvazaFragmentInject
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.me.appupdatesetting.AppVersionUpdateHelper
import com.tencent.calvaza.me.appupdatesetting.SD_FILE_PATH

object MeModule{
    /**
     * Takes two strings and may return null, which is also its default before init replaces it.
     */
    internal var getWebViewExplorer: (String, String)-> QMUIFragment? = { _, _ ->
        null
    }
    internal var createCalvazaFragmentInjectImpl: ()-> CalvazaFragmentInjectInterface = {
        DefaultCalvazaFragmentInject()
    }

    /**
     * Each call overwrites all four targets, so the last call wins.
     */
    fun init(getWebViewExplorer: (String, String)-> QMUIFragment?,
             createCalvazaFragmentInjectImpl: ()-> CalvazaFragmentInjectInterface,
             sdFilePath: String,
             createIntentForWebView: (context: Context,url: String,loadingMessage: String,needMenu: Boolean)-> Intent){
        this.getWebViewExplorer = getWebViewExplorer
        this.createCalvazaFragmentInjectImpl = createCalvazaFragmentInjectImpl
        SD_FILE_PATH = sdFilePath
        AppVersionUpdateHelper.createIntentForWebView = createIntentForWebView
    }

}
