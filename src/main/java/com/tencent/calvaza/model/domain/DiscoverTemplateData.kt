/*
 * Holds three strings, url, dollar and data, each defaulting to empty.
 */
package com.tencent.calvaza.model.domain

class DiscoverTemplateData {
    var url = ""
    var dollar = ""
    var data = ""
}
