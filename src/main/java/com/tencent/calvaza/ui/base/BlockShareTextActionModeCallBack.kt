/*
 * Strips the share-text entry from a text-selection action menu and leaves the rest alone.
 */
package com.tencent.calvaza.ui.base

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

class BlockShareTextActionModeCallBack : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Returning true lets the mode start; a null menu just skips the removal.
        menu?.removeItem(android.R.id.shareText)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return true
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
    }
}
