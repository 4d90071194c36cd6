/*
 * Wraps the platform's default TLS socket factory so that each createSocket overload hands back
 * the delegate's socket with its enabled protocols set to TLSv1.1 and TLSv1.2. The constructor
 * first loads the default trust managers and then builds an SSLContext from them, so that order is
 * required. getDefaultTrustManager returns the same X509 trust manager that the context uses. The
 * cipher suite queries pass straight through to the delegate.
 */
package unnamed

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class TlsSocketFactory: SSLSocketFactory() {
    private val delegate: SSLSocketFactory

    /**
     * Set by initTrustManagers before the delegate is built, so it is always initialized once
     * construction returns.
     */
    private lateinit var trustManagers: Array<TrustManager>

    init {
        initTrustManagers()

        val sslContext = SSLContext.getInstance("TLS")
        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source.
        sslContext.init(null, trustManagers, null)
        delegate = sslContext.socketFactory
    }

    private fun initTrustManagers () {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system's default trust store.
        factory.init(null as KeyStore?)
        val trustManagers = factory.trustManagers
        // Construction fails unless there is exactly one trust manager and it is an
        // X509TrustManager, so the cast in getDefaultTrustManager cannot fail.
        if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
            throw IllegalStateException("Unexpected default trust managers:" + trustManagers.contentToString())
        }
        this.trustManagers = trustManagers
    }

    fun getDefaultTrustManager(): X509TrustManager {
        return trustManagers[0] as X509TrustManager
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    @Throws(IOException::class)
    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket?
        = enableTlsProtocols(delegate.createSocket(s, host, port, autoClose))

    @Throws(IOException::class)
    override fun createSocket(host: String?, port: Int): Socket?
        = enableTlsProtocols(delegate.createSocket(host, port))

    @Throws(IOException::class)
    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket?
        = enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort))

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress?, port: Int): Socket?
        = enableTlsProtocols(delegate.createSocket(host, port))

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket?
        = enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort))

    /**
     * The unconnected socket also gets the protocol list, so it applies before any later connect.
     */
    @Throws(IOException::class)
    override fun createSocket(): Socket? = enableTlsProtocols(delegate.createSocket())

    // Restricts SSL sockets to TLSv1.1 and TLSv1.2
    private fun enableTlsProtocols(socket: Socket?) = socket?.apply {
        // A null socket stays null through the safe call, and a socket that is not an SSLSocket is
        // returned unchanged.
        if (this is SSLSocket)
            enabledProtocols = arrayOf("TLSv1.1", "TLSv1.2")
    }
}
