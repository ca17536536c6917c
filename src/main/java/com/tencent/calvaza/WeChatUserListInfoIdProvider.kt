/*
 * Produces the list info id for the WeChat user list through WeChatUserList.
 */
package com.tencent.calvaza

import com.tencent.calvaza.user.model.WeChatUserList

object WeChatUserListInfoIdProvider : () -> String {
    override fun invoke(): String = WeChatUserList.generateListInfoId()
}
