/*
 * Home shelf adapter that includes the title and passes the edit callback to BaseShelfAdapter.
 */
package com.tencent.calvaza.bookshelf

import android.content.Context

internal class HomeShelfAdapter(context: Context, onEditAction: () -> Unit )
    : BaseShelfAdapter(context, includingTitle = true, onEditAction = onEditAction) {

}
