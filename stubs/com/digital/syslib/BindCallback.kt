// Stand-in for the e-ink device system library's BindCallback (a device vendor's SDK, not served).
package com.digital.syslib

interface BindCallback {
    fun onServiceConnected()

    fun onServiceDisconnected()
}
