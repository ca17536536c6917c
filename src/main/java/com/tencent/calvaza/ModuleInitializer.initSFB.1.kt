package com.tencent.calvaza

/**
 * msg is passed to Toasts.s unchanged, including when it is null.
 */
internal object ToastMessageShower : (String?) -> Unit {
    override fun invoke(msg: String?) {
        com.tencent.calvaza.toastutil.Toasts.s(msg)
    }
}
