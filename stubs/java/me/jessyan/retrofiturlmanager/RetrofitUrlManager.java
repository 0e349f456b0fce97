/*
 * Stand-in for RetrofitUrlManager (me.jessyan:retrofit-url-manager), which is not served here.
 * A small replacement of our own with only what the app calls: a request carrying a
 * "Domain-Name" header is sent to the URL put under that name (its scheme, host, port and path
 * prefix put before the request's path) and the header is removed; other requests are left as
 * they are.
 */
package me.jessyan.retrofiturlmanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class RetrofitUrlManager {
    private static final String DOMAIN_NAME = "Domain-Name";
    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    private final Map<String, HttpUrl> domains = new ConcurrentHashMap<>();

    private final Interceptor interceptor = chain -> {
        Request request = chain.request();
        String name = request.header(DOMAIN_NAME);
        if (name == null) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder().removeHeader(DOMAIN_NAME);
        HttpUrl domain = domains.get(name);
        if (domain != null) {
            builder.url(redirect(domain, request.url()));
        }
        return chain.proceed(builder.build());
    };

    private RetrofitUrlManager() {
    }

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    /** Adds the domain interceptor to the builder and returns the builder. */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(interceptor);
    }

    /** Requests with "Domain-Name: name" go to url from now on. */
    public void putDomain(String name, String url) {
        domains.put(name, HttpUrl.get(url));
    }

    private static HttpUrl redirect(HttpUrl domain, HttpUrl url) {
        String prefix = domain.encodedPath();
        if (prefix.endsWith("/")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        return url.newBuilder()
                .scheme(domain.scheme())
                .host(domain.host())
                .port(domain.port())
                .encodedPath(prefix + url.encodedPath())
                .build();
    }
}
