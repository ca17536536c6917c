/*
 * Holds the nullable baike text and URL taken from a dictionary service response.
 */
package com.tencent.calvaza.reader.plugin.dictionary.cishu

class Baike(var content:String?, var baikeUrl:String?)
