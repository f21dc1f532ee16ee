/*
 * Retrofit endpoints whose response bodies arrive as raw strings inside RxJava Singles.
 */
package app.network;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VpnApi {
    /**
     * A leading slash resolves to the host root and drops any path in the base URL.
     */
    @GET("/")
    Single<String> getIndex();

    @GET("nvip.php")
    Single<String> getVipServers(@Query("timestamp") String timestamp);
}
