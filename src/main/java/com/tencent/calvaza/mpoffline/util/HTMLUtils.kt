/*
 * Extracts stylesheet, script and image URLs from an HTML string so they can be fetched
 * separately. parserHTML parses the page with Jsoup and hands one shared result list to the
 * per-tag collectors. Each collector resolves an attribute value against the page URL through
 * fullUrl, which decodes it first, and keeps only results starting with http.
 */
package com.tencent.calvaza.mpoffline.util

import com.tencent.calvaza.easylog.ELog
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

object HTMLUtils {

	private val TAG = HTMLUtils.javaClass.simpleName

	/**
	 * Returns null instead of throwing when baseUrl is malformed or parsing fails. An empty list
	 * means no tag matched. Duplicate URLs are kept.
	 */
	fun parserHTML(html: String, baseUrl: String): List<Resource>? {

		try {
			val url = URL(baseUrl)
			val dom = Jsoup.parse(html)
			val resources = mutableListOf<Resource>()
			getLinkRes(dom, url, resources)
			getResFromTag(dom, url, ResType.JS, resources, "script", "src")
			getResFromTag(dom, url, ResType.IMG, resources, "img", "src", "abs:data-src")
			getResFromTag(dom, url, ResType.IMG, resources, "iframe", "data-cover")
			getResFromTag(dom, url, ResType.IMG, resources, "mpvideosnap", "data-url")
			ELog.i(TAG, "find ${resources.size} res from $baseUrl")
			return resources
		} catch (e: Exception) {
			ELog.e(TAG, "error parser HTML url:$baseUrl", e)
		}
		return null
	}

	private fun getResFromTag(
			dom: Document,
			baseUrl: URL,
			resType: ResType,
			resources: MutableList<Resource>,
			tag: String,
			vararg attrs: String) {
		// Each listed attribute is read on its own, so one element can add several resources. A
		// missing attribute reads as an empty string, which fullUrl drops.
		dom.getElementsByTag(tag)?.forEach {
			attrs.forEach { attr ->
				val u = fullUrl(it.attr(attr), baseUrl)
				if (u.isValidUrl()) {
					resources.add(Resource(u!!, resType))
				}
			}
		}
	}

	private fun getLinkRes(
			dom: Document,
			baseUrl: URL,
			resources: MutableList<Resource>) {
		dom.getElementsByTag("link")?.forEach {
			if (it.attr("rel") == "stylesheet") {
				val u = fullUrl(it.attr("href"), baseUrl)
				if (u.isValidUrl()) {
					resources.add(Resource(u!!, ResType.CSS))
				}
			}
		}
	}

	/**
	 * Rejects null and any scheme not starting with http, such as data: URLs, while letting both
	 * http and https through.
	 */
	private fun String?.isValidUrl() = this != null && this.startsWith("http")

	private fun fullUrl(url: String?, baseUrl: URL): String? {
		if (url.isNullOrBlank()) return null
		return try {
			URL(baseUrl, decode(url!!)).toString()
		} catch (e: MalformedURLException) {
			ELog.i(TAG, "error on get full url->$url:$baseUrl")
			null
		}
	}

	private fun decode(url: String): String? {
		return try {
			URLDecoder.decode(url, "UTF-8")
		} catch (e: UnsupportedEncodingException) {
			ELog.i(TAG, "error on decode url->$url")
			null
		}
	}

	data class Resource(var url: String, var type: ResType)

	enum class ResType {
		HTML,
		CSS,
		JS,
		IMG
	}

}
