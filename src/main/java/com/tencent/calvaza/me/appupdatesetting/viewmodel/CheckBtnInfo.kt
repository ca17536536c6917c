/*
 * Immutable button text and selected flag, both empty or false by default.
 */
package com.tencent.calvaza.me.appupdatesetting.viewmodel

class CheckBtnInfo(val text: String = "", val isSelect: Boolean = false)
