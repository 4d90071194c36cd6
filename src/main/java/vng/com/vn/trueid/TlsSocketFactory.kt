/*
 * SSL socket factory that delegates to a TLS context built with the platform's default trust
 * manager. It then restricts each SSLSocket it creates to TLSv1.1 and TLSv1.2. The constructor
 * loads the trust managers first, because context.init reads the lateinit trustManagers.
 * trustManager exposes the single X509TrustManager so callers can pass it alongside this factory.
 */
package vng.com.vn.trueid

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownHostException
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class TlsSocketFactory @Throws(NoSuchAlgorithmException::class, KeyManagementException::class, KeyStoreException::class) constructor() : SSLSocketFactory() {
    val delegate: SSLSocketFactory
    lateinit var trustManagers: Array<TrustManager>

    init {
        initTrustManagers()
        val context = SSLContext.getInstance("TLS")
        context.init(null, trustManagers, null)
        delegate = context.socketFactory
    }

    /**
     * Null or non-SSL sockets are returned unchanged.
     */
    fun enableTls(socket: Socket?): Socket? {
        if (socket != null && socket is SSLSocket) {
            socket.enabledProtocols = arrayOf("TLSv1.1", "TLSv1.2")
        }
        return socket
    }

    @Throws(NoSuchAlgorithmException::class, KeyStoreException::class)
    fun initTrustManagers() {
        val trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system's default trusted certificates.
        trustManagerFactory.init(null as KeyStore?)
        val trustManagers = trustManagerFactory.trustManagers
        // Requires exactly one manager that is an X509TrustManager; anything else throws
        // IllegalStateException, which also aborts construction.
        if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
            throw IllegalStateException("Unexpected default trust managers:" + trustManagers.contentToString())
        }
        this.trustManagers = trustManagers
    }

    /**
     * The cast holds because initTrustManagers accepted only a single X509TrustManager.
     */
    val trustManager: X509TrustManager
        get() = trustManagers[0] as X509TrustManager

    /**
     * Each createSocket overload forwards its arguments to the delegate and passes the result
     * through enableTls.
     */
    @Throws(IOException::class)
    override fun createSocket(): Socket? {
        return enableTls(delegate.createSocket())
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String?, port: Int): Socket? {
        return enableTls(delegate.createSocket(host, port))
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket? {
        return enableTls(delegate.createSocket(host, port, localHost, localPort))
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress?, port: Int): Socket? {
        return enableTls(delegate.createSocket(address, port))
    }

    @Throws(IOException::class)
    override fun createSocket(
        address: InetAddress?,
        port: Int,
        localAddress: InetAddress?,
        localPort: Int
    ): Socket? {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort))
    }

    @Throws(IOException::class)
    override fun createSocket(socket: Socket?, host: String?, port: Int, autoClose: Boolean): Socket? {
        return enableTls(delegate.createSocket(socket, host, port, autoClose))
    }

    /**
     * The cipher-suite lists come straight from the delegate, unchanged.
     */
    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }
}
