/*
 * Combines observable binding, fragment navigation and resource access into one presenter
 * contract, and adds activity launches plus a fragment start that takes a request code.
 */
package com.tencent.calvaza.fragment.base

import android.content.Intent

import com.qmuiteam.qmui.arch.QMUIFragment

interface BaseFragmentPresenter : ObservableBindAction, FragmentCommendAction, ResourcesProvider {
    fun startActivityForResult(intent: Intent, requestCode: Int)
    fun startActivity(intent: Intent)
    fun startFragmentForResult(fragment: QMUIFragment, requestCode: Int): Int
}
