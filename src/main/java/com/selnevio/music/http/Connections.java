/*
 * Builds and shares the app's HTTP stack: one OkHttpClient with fixed timeouts, a default TLS
 * socket factory and a header interceptor, plus a Retrofit instance over that client using Gson
 * conversion. Both are built by the create() methods of Singleton wrappers and reached through
 * get(), and the Retrofit one pulls in the client, so Retrofit services, createServiceWithHost and
 * openConnection all share the same settings. The interceptor adds the user agent from
 * setUserAgent and the headers from Headers only to requests whose URL begins with the resolved
 * API base, and leaves requests to other hosts untouched.
 */
package com.selnevio.music.http;

import android.text.TextUtils;

import com.selnevio.music.base.ServiceContext;
import com.selnevio.music.util.Singleton;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;
import com.wcc.framework.log.NLog;
import com.wcc.framework.network.HostNameResolver;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Http Connections
 */

public final class Connections {
    /**
     * 50000 ms, or 50 seconds, applies to both connecting and reading.
     */
    private static final int CONNECT_TIMEOUT_MS = 50000;
    private static final int READ_TIMEOUT_MS = 50000;
    private static Singleton<OkHttpClient> clientSingleton = new Singleton<OkHttpClient>() {

        @Override
        protected OkHttpClient create() {
            final OkHttpClient client = new OkHttpClient();
            // configureClient throws IllegalStateException when ServiceContext.getInstance() is
            // null, so the client can only be built once that instance exists.
            configureClient(client);

            return client;
        }

    };
    private static Singleton<Retrofit> retrofitSingleton = new Singleton<Retrofit>() {

        @Override
        protected Retrofit create() {
            // Reuses the shared client, so Retrofit calls go through the same interceptors and
            // timeouts.
            final OkHttpClient client = getHttpClient();

            final Retrofit.Builder builder = new Retrofit.Builder();

            // The base URL goes through HostNameResolver.resolve once, when Retrofit is first
            // built.
            final String baseUrl = HostNameResolver.resolve("http://api.music.example/");
            return builder.addConverterFactory(GsonConverterFactory.create()).client(client).baseUrl(baseUrl).build();
        }

    };
    /**
     * The interceptor reads this on every matching request, so a value set after the client exists
     * still applies to later requests.
     */
    private static String userAgent;
    /**
     * Built on the first openConnection around the shared client and reused after that.
     */
    private static OkUrlFactory urlFactory;

    public static String getUserAgent() {
        return userAgent;
    }


    public static void setUserAgent(String userAgent) {
        Connections.userAgent = userAgent;
    }

    private static void supportHttps(OkHttpClient client) {
        try {
            // Use the platform's default trust managers
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make init fall back to the
            // platform defaults for all three.
            sslContext.init(null, null, null);
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            client.setSslSocketFactory(sslSocketFactory);
        } catch (Exception e) {
            // Any failure here stops the client from being built, with an unchecked exception.
            throw new RuntimeException("supportHttps failed", e);
        }
    }

    private static void configureClient(OkHttpClient client) {
        client.setConnectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        client.setReadTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        supportHttps(client);
        // Checked after timeouts and TLS are set but before interceptors are added; the
        // interceptor later calls getInstance().getAppContext() on each matching request.
        if (ServiceContext.getInstance() == null) {
            throw new IllegalStateException("no valid service context!!!");
        }
        List<Interceptor> interceptors = client.interceptors();
        // Added to the application interceptors, so it sees each call once.
        interceptors.add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                String url = request.urlString();
                // The base is resolved again on every request, so the prefix test follows whatever
                // resolve returns at that moment.
                final String baseUrl = HostNameResolver.resolve("http://api.music.example/");
                if (!url.startsWith(baseUrl)) {
                    return chain.proceed(request);
                }

                Request.Builder builder = chain.request().newBuilder();
                try {
                    String userAgent = Connections.getUserAgent();
                    if (!TextUtils.isEmpty(userAgent)) {
                        // header() replaces any User-Agent already on the request, while the
                        // Headers entries below use addHeader and are appended next to existing
                        // values with the same name.
                        builder.header("User-Agent", userAgent);
                    }

                    Map<String, String> headers = Headers.buildHeaders(ServiceContext.getInstance().getAppContext());
                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            builder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                } catch (Exception e) {
                    // A failure while building headers is only logged; the request still goes out
                    // with the headers added before the failure.
                    NLog.printStackTrace(e);
                }

                return chain.proceed(builder.build());
            }
        });

        // Body logging is added only when NLog is in debug mode; because it comes after the header
        // interceptor, it logs the request with those headers applied.
        if (NLog.isDebug()) {
            // Create a HttpLoggingInterceptor
            final HttpLoggingInterceptor loggingInterceptor =
                    new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            NLog.d("OkHttp", message);
                        }
                    });

            // Set its Level
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            interceptors.add(loggingInterceptor);
        }
    }

    public static HttpURLConnection openConnection(final String urlString) throws MalformedURLException {
        // Wraps the shared client so code using HttpURLConnection gets the same timeouts, TLS
        // setup and interceptors.
        if (urlFactory == null) {
            urlFactory = new OkUrlFactory(getHttpClient());
        }

        final URL url = new URL(urlString);
        return urlFactory.open(url);
    }

    public static OkHttpClient getHttpClient() {
        return clientSingleton.get();
    }

    public static Retrofit getRetrofit() {
        return retrofitSingleton.get();
    }

    public static <T> T createService(final Class<T> apiClass) {
        final Retrofit retrofit = getRetrofit();

        return retrofit.create(apiClass);
    }

    /**
     * Builds a new Retrofit on every call over the shared client. The interceptor still compares
     * against the default API base, so headers are added only when this host's URLs start with
     * that base.
     */
    public static <T> T createServiceWithHost(final Class<T> apiClass, String baseUrl) {
        baseUrl = HostNameResolver.resolve(baseUrl);

        final Retrofit.Builder builder = new Retrofit.Builder();
        return builder.addConverterFactory(GsonConverterFactory.create()).client(getHttpClient()).baseUrl(baseUrl).build().create(apiClass);
    }

}
