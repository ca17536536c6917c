/*
 * Supplies TLS sockets and hostname checks for the network module, and can also act as the
 * HostnameVerifier. Every socket request goes first to a reflective Conscrypt-backed delegate,
 * which is built only on Android 8.0 (API 26). Otherwise, or when the delegate fails, the request
 * goes to getSSLSocketFactory(), which reads NetworkModule.ignoreSslError() on each call. The
 * session verifier runs the strict Apache verifier only while SSL errors are not ignored, and logs
 * certificates and network state when that check fails. The certificate-level verify() matches the
 * host against the certificate's DNS or IP subject alternative names.
 */
package com.tencent.calvaza.network

import android.os.Build
import android.util.Log
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.networkutil.NetworkUtil
import java.net.InetAddress
import java.net.Socket
import java.security.SecureRandom
import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate
import java.util.Date
import java.util.Locale
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

/**
 * SSLSocketFactory 拦截 ssl 校验出错
 */
internal class NetWorkSocketFactory : SSLSocketFactory(), HostnameVerifier {

    companion object {
        private const val TAG = "NetWorkSocketFactory";
        /**
         * Shared instance, created once when the companion object is initialised, so the init
         * block's reflection runs a single time for it.
         */
        val instance: NetWorkSocketFactory = NetWorkSocketFactory()
        /**
         * Returns the string values of the certificate's subject alternative name entries whose
         * type code equals type, or an empty list when the certificate has none or cannot be
         * parsed.
         */
        private fun getSubjectAltNames(cert: X509Certificate, type: Int): List<String> {
            val result = ArrayList<String>()
            try {
                val subjectAltNames = cert.subjectAlternativeNames ?: return listOf()
                for (entry in subjectAltNames) {
                    // Each entry is a list of the type code followed by the value, so an entry
                    // with fewer than two items cannot be read and is skipped.
                    if (entry.size < 2) continue
                    val altNameType = entry[0] as Int?
                    if (altNameType == null || altNameType != type) continue;
                    val tmp = entry[1] as String?
                    if (tmp != null) {
                        result.add(tmp)
                    }
                }
            } catch (ce: CertificateParsingException) {
                return listOf()
            }

            return result
        }
    }

    /**
     * Stays null unless the Android 8.0 setup below fully succeeds, and every overridden factory
     * method falls back to getSSLSocketFactory() while it is null.
     */
    private var hwDelegateSslSocketFactory: SSLSocketFactory? = null;

    init {
        // The reflective path is taken only when the API level equals Android 8.0 exactly, not for
        // higher levels.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                // Reads Conscrypt's default SSL parameters together with its enabled and supported
                // cipher suites once, and the delegate reuses them for every socket it creates.
                val conscryptCls = Class.forName("org.conscrypt.SSLParametersImpl")
                val getDefaultMethod = conscryptCls.getDeclaredMethod("getDefault");
                getDefaultMethod.isAccessible = true
                val sslParameters = getDefaultMethod.invoke(null);
                val getEnabledCipherSuites = conscryptCls.getDeclaredMethod("getEnabledCipherSuites")
                getEnabledCipherSuites.isAccessible = true;
                val enabledCipherSuites = getEnabledCipherSuites.invoke(sslParameters) as Array<String>
                val nativeCryptoCls = Class.forName("org.conscrypt.NativeCrypto")
                val supportedCipherSuitesMethod = nativeCryptoCls.getDeclaredMethod("getSupportedCipherSuites")
                supportedCipherSuitesMethod.isAccessible = true;
                val supportedCipherSuites = supportedCipherSuitesMethod.invoke(null) as Array<String>
                // If getDefault returned null, no delegate is built, so all calls use the fallback
                // factory.
                if (sslParameters != null) {
                    hwDelegateSslSocketFactory = object : SSLSocketFactory() {
                        // Each hooked socket gets its own clone of the shared default parameters,
                        // so changes made through one socket do not reach the shared object.
                        val cloneMethod = conscryptCls.getDeclaredMethod("clone");

                        init {
                            cloneMethod.isAccessible = true
                        }

                        // Builds a ConscryptEngineSocket by finding the constructor whose
                        // parameter types match the arguments plus a trailing SSLParametersImpl.
                        // It returns null on any reflection failure so the caller can fall back.
                        private fun hookSocket(vararg args: Any): Socket? {
                            try {
                                val hwCls = Class.forName("org.conscrypt.ConscryptEngineSocket")
                                // Boxed Int and Boolean arguments map to int and boolean so that
                                // they match primitive constructor parameters. Other arguments use
                                // their runtime class, for example host: String and port: Int give
                                // String and int.
                                val types = args.map<Any, Class<*>> {
                                    it.javaClass.kotlin.javaPrimitiveType ?: it.javaClass
                                }.toMutableList()
                                // The conscrypt constructors take the SSL parameters as last argument
                                types.add(conscryptCls)
                                val constructor = hwCls.getDeclaredConstructor(*types.toTypedArray())
                                constructor.isAccessible = true;
                                val param = args.toMutableList()
                                param.add(cloneMethod.invoke(sslParameters))
                                return constructor.newInstance(*(param.toTypedArray())) as Socket
                            } catch (e: Exception) {
                                // The error is only logged, and the null returned below sends the
                                // caller to getSSLSocketFactory().
                                ELog.log(Log.ERROR, TAG, "create socket error", e)
                            }
                            return null;
                        }

                        // Each overload tries the reflective socket first and, when it yields
                        // null, creates the same socket through getSSLSocketFactory().
                        override fun createSocket(host: InetAddress, port: Int): Socket {
                            return hookSocket(host, port) ?: getSSLSocketFactory().createSocket(host, port)
                        }

                        // Both cipher-suite lists are the arrays read during init, returned as
                        // they are without copying.
                        override fun getDefaultCipherSuites(): Array<String> = enabledCipherSuites

                        override fun getSupportedCipherSuites(): Array<String> {
                            return supportedCipherSuites;
                        }

                        override fun createSocket(host: String, port: Int): Socket {
                            return hookSocket(host, port) ?: getSSLSocketFactory().createSocket(host, port);
                        }

                        override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
                            return hookSocket(address, port, localAddress, localPort) ?: getSSLSocketFactory().createSocket(address, port, localAddress, localPort)
                        }

                        override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
                            return hookSocket(host, port, localHost, localPort) ?: getSSLSocketFactory().createSocket(host, port, localHost, localPort)
                        }

                        override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
                            return hookSocket(s, host, port, autoClose) ?: getSSLSocketFactory().createSocket(s, host, port, autoClose)
                        }

                        override fun createSocket(): Socket {
                            return hookSocket() ?: getSSLSocketFactory().createSocket();
                        }
                    }
                }
            } catch (e: Exception) {
                ELog.log(Log.ERROR, TAG, "init ssl error", e);
            }
        }
    }

    /**
     * Runs the certificate-level check on the peer's first certificate. Its result is used only in
     * the diagnostic log inside verify(hostname, session).
     */
    private fun appVerify(host: String, session: SSLSession): Boolean {
        try {
            val certificates = session.peerCertificates
            ELog.log(Log.DEBUG,TAG,"appVerify certificates len:"+certificates.size);
            // Index 0 is the peer's own certificate in the chain order returned by SSLSession. Any
            // SSLException from reading the peers falls through to false.
            return verify(host, certificates[0] as X509Certificate)
        } catch (e: SSLException) {

        }

        return false
    }

    /**
     * All outer overloads give the reflective delegate priority when it exists and otherwise use
     * the factory chosen by getSSLSocketFactory().
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return hwDelegateSslSocketFactory?.createSocket(s, host, port, autoClose)
                ?: getSSLSocketFactory().createSocket(s, host, port, autoClose)
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return hwDelegateSslSocketFactory?.defaultCipherSuites ?: getSSLSocketFactory().defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return hwDelegateSslSocketFactory?.supportedCipherSuites ?: getSSLSocketFactory().supportedCipherSuites

    }

    /**
     * When SSL errors are not ignored, runs the strict verifier and, if it rejects the host, logs
     * the time, the host, each peer certificate, the Wi-Fi, mobile and airplane state, and the
     * appVerify result.
     */
    override fun verify(hostname: String, session: SSLSession): Boolean {
        if (!NetworkModule.ignoreSslError()) {
            return org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER.verify(hostname, session).also {
                if (!it) {
                    val sb = StringBuilder()
                        .append("time:").append(Date())
                        .append(",host:").append(hostname)
                        .append(",verify cers:")
                    // Any failure while gathering this diagnostic text is swallowed, so logging
                    // never throws out of verification.
                    try {
                        val certificates = session.peerCertificates;
                        for (certificate in certificates) {
                            sb.append(certificate).append("\n\n")
                        }
                        sb.append("\n")
                            .append("network wifi:").append(NetworkUtil.isWifiConnected())
                            .append(",mobile:").append(NetworkUtil.isMobileConnected)
                            .append(",airplane:").append(NetworkUtil.isAirplaneModeOn());
                        ELog.log(Log.DEBUG, TAG, sb.toString())
                        ELog.log(Log.DEBUG, TAG, "appVerify:${appVerify(hostname, session)}")
                    } catch (e: Exception) {
                    }
                }
            }
        }

        // The returned value is read from NetworkModule.ignoreSslError() here, after the strict
        // check.
        return NetworkModule.ignoreSslError()
    }

    override fun createSocket(host: String, port: Int): Socket {
        return hwDelegateSslSocketFactory?.createSocket(host, port) ?: getSSLSocketFactory().createSocket(host, port);
    }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return hwDelegateSslSocketFactory?.createSocket(host, port, localHost, localPort)
                ?: getSSLSocketFactory().createSocket(host, port, localHost, localPort)
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return hwDelegateSslSocketFactory?.createSocket(host, port) ?: getSSLSocketFactory().createSocket(host, port);
    }

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return hwDelegateSslSocketFactory?.createSocket(address, port, localAddress, localPort)
                ?: getSSLSocketFactory().createSocket(address, port, localAddress, localPort)
    }

    /**
     * Chosen again on every call. When errors are ignored, a new "SSL" context is built each time
     * with Networks.trustAllCert as its only trust manager and a fresh SecureRandom, and any setup
     * exception is rethrown as RuntimeException.
     */
    fun getSSLSocketFactory(): SSLSocketFactory {
        return if (NetworkModule.ignoreSslError()) {
            val context: SSLContext
            try {
                context = SSLContext.getInstance("SSL")
                context.init(null, arrayOf<TrustManager>(Networks.trustAllCert), SecureRandom())
                context.socketFactory
            } catch (e: Exception) {
                throw RuntimeException(e)
            }

        } else {
            // Otherwise the platform's default SSL socket factory is used.
            SSLSocketFactory.getDefault() as SSLSocketFactory
        }
    }

    private fun logResult(key: String, address: String, names: List<String>, result: Boolean) {
        val sb = StringBuilder()
        sb.append("key:").append(key)
                .append(",address:").append(address)
                .append(",names:");
        for (name in names) {
            sb.append(name).append(",")
        }
        sb.append(",result:").append(result)
        ELog.log(Log.DEBUG, TAG, sb.toString())
    }

    /**
     * Returns true iff `hostName` matches one of the DNS names of the certificate.
     */
    private fun verifyHostName(hostName: String, cert: X509Certificate): Boolean {
        // The host is lowercased here because the two-string matcher below lowercases only the
        // certificate name.
        val lowerHostName = hostName.lowercase(Locale.US)
        // 2: dNSName
        val supportedDNSNames = getSubjectAltNames(cert, 2)
        var match = false
        for (dnsName in supportedDNSNames) {
            // The loop does not stop at a match, so every name is tested and all of them are
            // logged.
            val verifyResult = verifyHostName(lowerHostName, dnsName)
            if (verifyResult) {
                match = true
            }
        }
        logResult("verifyHostName", lowerHostName, supportedDNSNames, match)
        return match
    }

    /**
     * 验证ip
     */
    private fun verifyIpAddress(ipAddress: String, cert: X509Certificate): Boolean {
        // 7: iPAddress
        val names = getSubjectAltNames(cert, 7)
        var match = false
        for (name in names) {
            // Compared ignoring case, so upper- and lower-case hex digits in the same IPv6 text
            // count as equal.
            val verifyResult = ipAddress.equals(name, ignoreCase = true)
            if (verifyResult) {
                match = true
            }
        }
        logResult("verifyIpAddress", ipAddress, names, match)
        return match
    }

    /**
     * Returns true iff `hostname` matches the domain name
     * `template`.
     *
     * @param hostname       the hostname to match
     * @param cn             the domain name template cn
     * @return true iff the domain name template cn matches
     * the hostname.
     * false otherwise.
     */
    private fun verifyHostName(hostname: String?, cn: String?): Boolean {
        // Expects hostname already lowercased. Null or empty input on either side never matches.
        if (hostname == null || hostname.isEmpty() || cn == null || cn.isEmpty()) {
            return false
        }
        val lowerCn = cn.lowercase(Locale.US)
        // Without a wildcard the names must match exactly.
        if (!lowerCn.contains("*")) {
            return hostname == lowerCn
        }
        // A leading "*." also accepts the bare parent, so "*.example.com" matches "example.com".
        if (lowerCn.startsWith("*.")) {
            val suffix = lowerCn.substring(2)
            if (hostname == suffix) {
                return true
            }
        }
        val asteriskIndex = lowerCn.indexOf('*')
        val dotIndex = lowerCn.indexOf('.')
        // A wildcard after the first dot is rejected, for example "foo.*.com", where the asterisk
        // index 4 is greater than the dot index 3.
        if (asteriskIndex > dotIndex) {
            return false
        }
        // The text before the asterisk must match the start of the host, and for "*.x.com" that
        // prefix is empty.
        if (!hostname.regionMatches(0, lowerCn, 0, asteriskIndex)) {
            return false
        }
        /**
         * The wildcard may not cover a period '.',
         * except for hosts under .clients.google.com.
         */
        val hasSubDomain: Boolean
        // offset is the length of the name after "*". For "*.example.com" (13 chars) and host
        // "a.example.com", offset=12 and hostLastStart=1, and the first host dot is at index 1,
        // which is not below 1, so the suffixes are compared. For "a.b.example.com",
        // hostLastStart=3 and the dot at 1 is below it, so the match fails.
        val idx3 = hostname.indexOf('.', asteriskIndex)
        val offset = lowerCn.length - (asteriskIndex + 1)
        val hostLastStart = hostname.length - offset
        hasSubDomain = idx3 < hostLastStart && !hostname.endsWith(".clients.google.com")
        return if (hasSubDomain) {
            false
        } else hostname.regionMatches(hostLastStart, lowerCn, asteriskIndex + 1, offset)
    }

    /**
     * verify host name
     */
    fun verify(host: String, certificate: X509Certificate): Boolean {
        var isIpAddress: Boolean
        try {
            // Looks up InetAddress.isNumeric by reflection to decide whether the host is an IP
            // literal, then chooses IP-address SAN matching or DNS-name SAN matching.
            val method = InetAddress::class.java.getMethod("isNumeric", String::class.java)
            method.isAccessible = true;
            isIpAddress = method!!.invoke(null, host) as Boolean
            ELog.log(Log.DEBUG, TAG, "verify host:$host,$isIpAddress")

            val verifyResult = if (isIpAddress) {
                verifyIpAddress(host, certificate)
            } else {
                verifyHostName(host, certificate)
            }
            return verifyResult
        } catch (e: Exception) {
            // Any exception, including a failed reflective lookup, makes the host count as not
            // matching.
            return false
        }
    }

}
