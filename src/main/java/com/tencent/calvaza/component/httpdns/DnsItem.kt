/*
 * Holds the IP addresses cached for a host with their expiry time.
 */
package com.tencent.calvaza.component.httpdns

class DnsItem(val ipList: List<String>, val expireTime: Long)
