package com.tencent.calvaza.fragment.base;

import com.qmuiteam.qmui.arch.QMUIFragment;

import java.util.HashMap;

/**
 * Declares BaseFragment's result callback in Java: the screens override it with the map's values
 * either nullable or not (HashMap<String, Any?> and HashMap<String, Any>), which Kotlin allows only
 * against a Java declaration. BaseFragment.onStart calls it with the result that
 * BaseFragment.setFragmentResult stored in the activity.
 */
public abstract class FragmentResultFragment extends QMUIFragment {

    protected void onFragmentResult(int requestCode, int resultCode, HashMap<String, Object> data) {
    }
}
