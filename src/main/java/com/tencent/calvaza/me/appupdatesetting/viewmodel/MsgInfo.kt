/*
 * Immutable title and content pair, each defaulting to an empty string.
 */
package com.tencent.calvaza.me.appupdatesetting.viewmodel

class MsgInfo(val title: String = "", val content: String = "")
