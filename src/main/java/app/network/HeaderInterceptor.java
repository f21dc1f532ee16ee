/*
 * Adds a fixed set of headers from a caller-supplied map to every outgoing request, then passes
 * the request on down the OkHttp chain.
 */
package app.network;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import kotlin.jvm.internal.Intrinsics;

public final class HeaderInterceptor implements Interceptor {
    public final Map headers;

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Request.Builder newBuilder = chain.request().newBuilder();
        // Keys and values are cast to String, so any other type throws, and entries with a null
        // value are skipped. addHeader appends, so a name already on the request is sent twice.
        for (Map.Entry entry : (Set<Map.Entry>) this.headers.entrySet()) {
            Object value = entry.getValue();
            if (value != null) {
                newBuilder.addHeader((String) entry.getKey(), (String) value);
            }
        }
        return chain.proceed(newBuilder.build());
    }

    public HeaderInterceptor(Map map) {
        // The map is kept by reference, so later changes to it show up in later requests.
        this.headers = map;
    }
}
