/*
 * Builds sockets from the platform default SocketFactory and sets TCP_NODELAY and SO_KEEPALIVE on
 * each one before returning it. Both flags come from lambdas that NetworkModule.init can replace,
 * default to true, and are read anew for every socket.
 */
package com.tencent.calvaza.network

import com.tencent.calvaza.network.WRService.FeatureSocketFactory
import java.net.InetAddress
import java.net.Socket
import javax.net.SocketFactory

object SocketFactoryImpl: FeatureSocketFactory {
    /**
     * Each access calls getDefault again instead of caching a factory.
     */
    val wrappedFactory: SocketFactory
        get() = SocketFactory.getDefault()

    internal var tcpNoDelay: () -> Boolean = { true }

    internal var keepAlive: () -> Boolean = { true }

    /**
     * This overload returns an unconnected socket, so the options are already set before the
     * caller connects.
     */
    override fun createSocket(): Socket = wrappedFactory.createSocket().apply {
        setTcpNoDelay(tcpNoDelay())
        setKeepAlive(keepAlive())
    }

    override fun createSocket(address: InetAddress, port: Int): Socket =
            wrappedFactory.createSocket(address, port).apply {
                setTcpNoDelay(tcpNoDelay())
                setKeepAlive(keepAlive())
            }

    override fun createSocket(address: InetAddress, port: Int, clientAddress: InetAddress, clientPort: Int): Socket =
            wrappedFactory.createSocket(address, port, clientAddress, clientPort).apply {
                setTcpNoDelay(tcpNoDelay())
                setKeepAlive(keepAlive())
            }
}
