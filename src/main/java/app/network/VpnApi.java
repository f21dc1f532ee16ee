package app.network;

import n.b.w;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VpnApi {
    @GET("/")
    w<String> getIndex();

    @GET("nvip.php")
    w<String> getVipServers(@Query("timestamp") String timestamp);
}
