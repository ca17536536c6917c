// Stand-in for QMUI's QMUIFragmentActivity (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** Activity that shows QMUIFragments in one container, each started on the back stack; back pops the current one. */
public abstract class QMUIFragmentActivity extends AppCompatActivity {
    /** Id of the container the fragments go into. */
    protected abstract int getContextViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(getContextViewId());
        setContentView(root);
    }

    public c_2 getCurrentFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(getContextViewId());
        return f instanceof c_2 ? (c_2) f : null;
    }

    /** Adds [fragment] to the container on top of the current one, with a back-stack entry named after its class. */
    public int startFragment(QMUIFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) return -1;
        QMUIFragment.TransitionConfig config = fragment.onFetchTransitionConfig();
        String tag = fragment.getClass().getSimpleName();
        return fm.beginTransaction()
                .setCustomAnimations(config.enter, config.exit, config.popenter, config.popout)
                .add(getContextViewId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void popBackStack() {
        c_2 current = getCurrentFragment();
        if (current instanceof QMUIFragment) ((QMUIFragment) current).popBackStack();
        else finish();
    }

    @Override
    public void onBackPressed() {
        c_2 current = getCurrentFragment();
        if (current instanceof QMUIFragment && !isFinishing()) ((QMUIFragment) current).onBackPressed();
        else super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        c_2 current = getCurrentFragment();
        if (current instanceof QMUIFragment && ((QMUIFragment) current).onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        c_2 current = getCurrentFragment();
        if (current instanceof QMUIFragment && ((QMUIFragment) current).onKeyUp(keyCode, event)) return true;
        return super.onKeyUp(keyCode, event);
    }
}
