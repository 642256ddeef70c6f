// Part of the Storage stand-in (see FirebaseStorage.kt): serves the download URLs that StorageReference.downloadUrl
// hands out, in process, from the stored objects. FirebaseStorage registers it as java.net's URL stream handler
// factory, once per process; https URLs of other hosts go to the JDK's own handler. For a download URL,
// openConnection gives an HttpsURLConnection: HEAD answers 200 with Last-Modified (an HTTP date from the object's
// stored time), GET 200 with the object's bytes, a missing object 404.
package com.google.firebase.storage

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.security.cert.Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.net.ssl.HttpsURLConnection

internal class DownloadUrlConnection(url: URL) : HttpsURLConnection(url) {

    /** The stored object, null when there is none. */
    private var file: File? = null
    private var headers: Map<String, List<String>> = emptyMap()

    override fun connect() {
        if (connected) return
        // The store is looked up now, so each test's filesDir is the one read
        val reference = runCatching { FirebaseStorage.getInstance().getReferenceFromUrl(url.toString()) }.getOrNull()
        file = reference?.takeIf { it.path.isNotEmpty() }?.let { it.storage.fileOf(it.path) }?.takeIf { it.isFile }
        file?.let {
            val httpDate = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            httpDate.timeZone = TimeZone.getTimeZone("GMT")
            headers = mapOf(
                "Last-Modified" to listOf(httpDate.format(Date(it.lastModified()))),
                "Content-Length" to listOf(it.length().toString())
            )
        }
        connected = true
    }

    override fun getResponseCode(): Int {
        connect()
        return if (file != null) HTTP_OK else HTTP_NOT_FOUND
    }

    override fun getHeaderFields(): Map<String, List<String>> {
        connect()
        return headers
    }

    override fun getHeaderField(name: String?): String? =
        headerFields.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.last()

    override fun getInputStream(): InputStream {
        connect()
        val found = file ?: throw FileNotFoundException(url.toString())
        return if (requestMethod == "HEAD") ByteArrayInputStream(ByteArray(0)) else found.inputStream()
    }

    override fun disconnect() {}

    override fun usingProxy(): Boolean = false

    override fun getCipherSuite(): String = throw UnsupportedOperationException("No TLS session in the Storage stand-in")

    override fun getLocalCertificates(): Array<Certificate>? = null

    override fun getServerCertificates(): Array<Certificate> = throw UnsupportedOperationException("No TLS session in the Storage stand-in")

    companion object {
        private const val HOST = "firebasestorage.googleapis.com"
        private const val REGISTERED = "com.google.firebase.storage.standin.downloadUrls"

        /**
         * Sets the factory once per process. Robolectric may load this class once per sandbox, so the flag is a
         * system property, and the connection is made by the class of the sandbox that runs now (the thread's
         * context class loader), which reads that sandbox's store.
         */
        fun register() {
            synchronized(URL::class.java) {
                if (System.getProperty(REGISTERED) != null) return
                val jdkHttps = URL("https://$HOST/")
                val handler = object : URLStreamHandler() {
                    override fun getDefaultPort() = 443

                    override fun openConnection(u: URL): URLConnection =
                        if (u.host == HOST) {
                            Class.forName(DownloadUrlConnection::class.java.name, true, Thread.currentThread().contextClassLoader)
                                .getDeclaredConstructor(URL::class.java).newInstance(u) as URLConnection
                        } else {
                            URL(jdkHttps, u.toExternalForm()).openConnection()
                        }

                    override fun openConnection(u: URL, p: Proxy): URLConnection =
                        if (u.host == HOST) openConnection(u) else URL(jdkHttps, u.toExternalForm()).openConnection(p)
                }
                URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") handler else null }
                System.setProperty(REGISTERED, "true")
            }
        }
    }
}
