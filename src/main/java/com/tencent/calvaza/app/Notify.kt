/*
 * Five nullable text fields for a notice, each defaulting to null.
 */
package com.tencent.calvaza.app

class Notify() {
    var ok: String? = null;
    var msg: String? = null;
    var cancel: String? = null;
    var title: String? = null;
    var scheme: String? = null;
}
