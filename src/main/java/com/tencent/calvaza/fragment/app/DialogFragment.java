package com.tencent.calvaza.fragment.app;

import androidx.fragment.app.FragmentManager;

/**
 * The app's base dialog fragment. Dialogs are often shown or closed from callbacks that may run
 * after the activity saved its state, so showing and dismissing never throw for a lost state:
 * they commit allowing state loss instead. A null manager shows nothing.
 */
public class DialogFragment extends androidx.fragment.app.DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null) {
            return;
        }
        if (manager.isStateSaved()) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        FragmentManager manager = isAdded() ? getParentFragmentManager() : null;
        if (manager != null && manager.isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }
}
