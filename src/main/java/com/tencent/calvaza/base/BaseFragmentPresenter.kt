/*
 * Presenter contract that adds starting fragments and activities, two of them with a request code,
 * to the members of three inherited action interfaces.
 */
package com.tencent.calvaza.base

import android.content.Intent

import com.tencent.calvaza.util.action.FragmentCommendAction
import com.tencent.calvaza.util.action.ObservableBindAction
import com.tencent.calvaza.util.action.ResourcesProvider

import moai.fragment.base.BaseFragment

interface BaseFragmentPresenter : FragmentCommendAction, ObservableBindAction, ResourcesProvider {

    fun startFragmentForResult(target: BaseFragment, code: Int)

    fun startActivityForResult(intent: Intent, code: Int)

    fun startActivity(intent: Intent)

}
