package com.tencent.calvaza.appservice.domain

/**
 * One event reported to the server's log CGI (AppService.callReport sends it as {"data": item}):
 * its kind as a number ([type]: 1 search, 3 reading/view, 4 range error, 5 mp event, 6 consume or
 * exposure ...) and its [name]; subclasses add the event's own fields, all serialized as JSON.
 */
open class CGILogItem(val type: Int, val name: String) {
    override fun toString(): String = "t:$type,nam:$name"
}
