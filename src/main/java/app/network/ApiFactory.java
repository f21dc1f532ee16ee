/*
 * Builds the Retrofit instance that the API interface runs on, choosing its base URL at random
 * from a comma-separated list. createRetrofit reads that list from SharedPreferences, under one
 * key when vip is set and another otherwise, falling back to built-in defaults. It then joins the
 * URL with a client from createClient and a builder from createRetrofitBuilder. Each call builds a
 * fresh client and Retrofit and also stores the result in the static retrofit field, replacing the
 * previous one.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class ApiFactory {
    /**
     * Holds the most recent result of createRetrofit; it is null until the first call.
     */
    public static Retrofit retrofit;

    /**
     * Read, write and connect timeouts are all 30 seconds. The logging interceptor is set to level
     * NONE and writes through NoOpLogger, so it records nothing either way.
     */
    public static final OkHttpClient createClient() {
        OkHttpClient.Builder connectTimeout = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS);
        NoOpLogger noOpLogger = NoOpLogger.instance;
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(noOpLogger);
        httpLoggingInterceptor.level(HttpLoggingInterceptor.Level.NONE);
        return connectTimeout.addInterceptor(httpLoggingInterceptor).build();
    }

    /**
     * The RxJava2 adapter lets interface methods return Single, and the scalars converter hands
     * bodies back as plain String, matching VpnApi's return types.
     */
    public static final Retrofit.Builder createRetrofitBuilder(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(ScalarsConverterFactory.create());
    }

    public static final Retrofit createRetrofit(Context context, boolean vip) {
        String baseUrl;
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            if (vip) {
                Intrinsics.checkNotNullParameter(context, "context");
                SharedPreferences storage = context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
                // The default list is joined with a comma after every entry, so a stored value is
                // expected in the same form.
                ArrayList defaultUrls = CollectionsKt.arrayListOf(new String[]{"http://gate.mirror1.example/", "http://gate.mirror3.example/",
                        "http://gate.mirror4.example/", "http://gate.mirror5.example/"});
                StringBuilder joined = new StringBuilder();
                int size = defaultUrls.size();
                for (int i = 0; i < size; i++) {
                    joined.append((String) defaultUrls.get(i));
                    joined.append(",");
                }
                String urls = storage.getString("vip_urls", joined.toString());
                if (urls == null) {
                    urls = joined.toString();
                }
                // The joined list ends with a comma, so the last split entry is empty and dropped
                List candidates = CollectionsKt.dropLast(StringsKt.split(urls, new String[]{","}, false, 0), 1);
                // A stored value must also end with a comma, because the last piece is dropped
                // whatever it holds; a single URL with no comma leaves an empty list, nextInt(0)
                // throws, and the catch below takes over. Example: the four defaults give five
                // pieces, hence four candidates, and nextInt(4) picks index 0 to 3.
                baseUrl = (String) candidates.get(new Random().nextInt(candidates.size()));
            } else {
                Intrinsics.checkNotNullParameter(context, "context");
                SharedPreferences storage = context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
                ArrayList defaultUrls = CollectionsKt.arrayListOf(new String[]{"http://gate.mirror1.example/", "http://gate.mirror2.example/",
                        "http://gate.mirror3.example/", "http://gate.mirror4.example/", "http://gate.mirror5.example/"});
                StringBuilder joined = new StringBuilder();
                int size = defaultUrls.size();
                for (int i = 0; i < size; i++) {
                    joined.append((String) defaultUrls.get(i));
                    joined.append(",");
                }
                // Follows the same steps as the vip branch, with its own key and five defaults.
                String urls = storage.getString("base_urls", joined.toString());
                if (urls == null) {
                    urls = joined.toString();
                }
                List candidates = CollectionsKt.dropLast(StringsKt.split(urls, new String[]{","}, false, 0), 1);
                baseUrl = (String) candidates.get(new Random().nextInt(candidates.size()));
            }
        } catch (Exception exception) {
            // Any failure while reading or picking, including an empty candidate list, ends here
            // and uses the fixed fallback URL.
            Logger.error("NetworkManager", "retrofit random error", exception, null);
            baseUrl = "http://vpngate.net/api/iphone/";
        }
        // This build runs outside the try, so when Retrofit rejects a base URL that cannot be
        // parsed or whose path doesn't end in a slash, the exception reaches the caller.
        Retrofit build = createRetrofitBuilder(baseUrl).client(createClient()).build();
        retrofit = build;
        return build;
    }
}
