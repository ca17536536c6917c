package com.tencent.calvaza.fragment.base;

/**
 * Gives the fragment a presenter or action works for; a BaseFragment gives itself.
 */
public interface FragmentProvider {
    BaseFragment getFragment();
}
