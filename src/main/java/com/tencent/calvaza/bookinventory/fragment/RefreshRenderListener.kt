/*
 * Implements RenderListener for BookInventory without adding or overriding any member.
 */
package com.tencent.calvaza.bookinventory.fragment

import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.renderkit.RenderListener

class RefreshRenderListener : RenderListener<BookInventory> {
}
