package com.tencent.calvaza.activity

/**
 * Answer of the activity lookup: url of the activity page for a key, empty when the key
 * leads nowhere.
 */
class ActivityUrl {
    var url: String = ""
}
