/*
 * Builds one shared Retrofit client, reached through getInstance(), that turns service interfaces
 * such as ApiService into callable proxies. The init block builds the OkHttp client first because
 * Retrofit needs it, and RetrofitUrlManager wraps that client so a "Domain-Name" header can
 * redirect each request's host.
 */
package com.ixterel.zthx.driver.mvp.model.api

import com.ixterel.zthx.driver.common.util.LogUtil
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 单例模式构建retrofit
 */
class Api {

    private val mClient: OkHttpClient
    private val mRetrofit: Retrofit

    companion object {
            /**
             * Holder.INSTANCE is created on the first call, under the JVM's thread-safe class
             * initialisation, so every caller shares one client.
             */
            fun getInstance(): Api = Holder.INSTANCE
    }

    /**
     * 通过Holder构建单例Api
     */
    private object Holder {
        val INSTANCE = Api()
    }

    // 设置网络请求的各种操作
    init {
        //设置Log拦截器
        val interceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            LogUtil.e("RetrofitLog", "retrofitBack = $message")
        })
        // BODY logs headers and full bodies of every request and response, and each line is sent
        // to LogUtil.e.
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        val manager = RetrofitUrlManager.getInstance()
        mClient = manager.with(OkHttpClient.Builder()
                .writeTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .addInterceptor(interceptor))
                .build()
        mRetrofit = Retrofit
                .Builder()
                .client(mClient)
                .baseUrl("https://server.example:8019")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build()
    }

    /**
     * Each call returns a new proxy built on the same client, so all services share its timeouts,
     * logging and host switching.
     */
    fun <T> create(reqService: Class<T>):T{
        return mRetrofit.create(reqService)
    }
}
