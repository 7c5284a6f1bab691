package vn.alleren.ioffice.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import vn.alleren.ioffice.contants.Link;

/**
 * Retrofit clients: one for the API, one for the sign-in server, both sending the bearer header
 * set by setAuthorization, and one for the IOC token service, which gets no header.
 */
public class ApiClient {
    /**
     * Read on every request, so a header set after a client was built still applies.
     */
    private static String authorization = "";

    private static Retrofit retrofit;
    private static Retrofit retrofitAuth;
    private static Retrofit retrofitIOC;

    /**
     * Stored as given, so pass the full header value including its scheme.
     */
    public static void setAuthorization(String header) {
        authorization = header;
    }

    public static Retrofit getClient(Context context, String baseUrl) {
        // Only one client is kept. Asking for a different base URL rebuilds it, and switching back
        // rebuilds it again.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = build(baseUrl, true);
        }
        return retrofit;
    }

    public static Retrofit getClientAuth(Context context, String baseUrl) {
        if (retrofitAuth == null || !retrofitAuth.baseUrl().toString().equals(baseUrl)) {
            retrofitAuth = build(baseUrl, true);
        }
        return retrofitAuth;
    }

    public static Retrofit getClientIOC() {
        // Built once against Link.IOC and never rebuilt.
        if (retrofitIOC == null) {
            retrofitIOC = build(Link.IOC, false);
        }
        return retrofitIOC;
    }

    /**
     * Each build creates a new OkHttpClient with its own connection pool.
     */
    private static Retrofit build(String baseUrl, boolean withAuthorization) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (withAuthorization) {
            // header() replaces any Authorization already present. While authorization is empty,
            // the header is sent with an empty value.
            client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Authorization", authorization)
                    .build()));
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                // Answers reach the main thread, as Retrofit's Android platform does on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
