package com.tencent.calvaza.fragment.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Gives the activity hosting a fragment screen, or null while the fragment is detached (the
 * fragment's own getActivity() satisfies it).
 */
public interface FragmentActivityProvider {
    FragmentActivity getActivity();
}
