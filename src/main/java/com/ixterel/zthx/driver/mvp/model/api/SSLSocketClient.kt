/*
 * Supplies what an OkHttp client needs for TLS: a socket factory, its trust manager and a host
 * name verifier. All of them are built around one shared X509TrustManager whose checks return
 * without throwing.
 */
package com.ixterel.zthx.driver.mvp.model.api

import android.annotation.SuppressLint
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS settings for the OkHttp client in Api: every server certificate and host name is accepted.
 */
object SSLSocketClient {

    @SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
    private val trustAllManager = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}

        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }

    fun getSSLSocketFactory(): SSLSocketFactory {
        // Each call builds a new TLS context, but every context uses the same trustAllManager
        // instance.
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(trustAllManager), SecureRandom())
        return sslContext.socketFactory
    }

    /**
     * Returns the same instance the factory was built with, so a client given both gets a matching
     * pair.
     */
    fun getX509TrustManager(): X509TrustManager = trustAllManager

    fun getHostnameVerifier(): HostnameVerifier = HostnameVerifier { _, _ -> true }
}
