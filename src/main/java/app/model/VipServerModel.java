/*
 * Holds one entry of the second server list, whose public fields Gson fills from the capitalised
 * JSON keys in the annotations. It has the same value behaviour as the other model: equals
 * compares all nine strings, hashCode folds them with the same 31-multiplier scheme in constructor
 * order, and toString prints them. Unlike the other model it has no numeric field, and its user
 * and pass strings take part in equality and hashing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class VipServerModel {
    @SerializedName("Id")
    public String id;
    @SerializedName("IP")
    public String ip;
    @SerializedName("Country")
    public String countryName;
    @SerializedName("CountryShort")
    public String countryShort;
    @SerializedName("OpenVPN_ConfigData_Base64")
    public String ovpnConfigBase64;
    @SerializedName("Pass")
    public String pass;
    @SerializedName("Ping")
    public String ping;
    @SerializedName("Speed")
    public String speed;
    @SerializedName("User")
    public String user;

    /**
     * Every argument is a string, and each one that is null is rejected with an exception naming
     * it. The order here (id, user, pass, ip and so on) differs from the field declarations, and
     * equals, hashCode and toString use this order.
     */
    public VipServerModel(String id, String user, String pass, String ip, String countryShort, String countryName, String ping, String speed, String ovpnConfigBase64) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(user, "user");
        Intrinsics.checkNotNullParameter(pass, "pass");
        Intrinsics.checkNotNullParameter(ip, "ip");
        Intrinsics.checkNotNullParameter(countryShort, "countryShort");
        Intrinsics.checkNotNullParameter(countryName, "countryName");
        Intrinsics.checkNotNullParameter(ping, "ping");
        Intrinsics.checkNotNullParameter(speed, "speed");
        Intrinsics.checkNotNullParameter(ovpnConfigBase64, "ovpnConfigBase64");
        this.id = id;
        this.user = user;
        this.pass = pass;
        this.ip = ip;
        this.countryShort = countryShort;
        this.countryName = countryName;
        this.ping = ping;
        this.speed = speed;
        this.ovpnConfigBase64 = ovpnConfigBase64;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof VipServerModel) {
            VipServerModel vipServerModel = (VipServerModel) obj;
            // Two nulls compare equal through Intrinsics.areEqual, so an entry changed to hold
            // nulls still compares without throwing.
            if (Intrinsics.areEqual(this.id, vipServerModel.id) && Intrinsics.areEqual(this.user, vipServerModel.user) && Intrinsics.areEqual(this.pass, vipServerModel.pass) && Intrinsics.areEqual(this.ip, vipServerModel.ip) && Intrinsics.areEqual(this.countryShort, vipServerModel.countryShort) && Intrinsics.areEqual(this.countryName, vipServerModel.countryName) && Intrinsics.areEqual(this.ping, vipServerModel.ping) && Intrinsics.areEqual(this.speed, vipServerModel.speed) && Intrinsics.areEqual(this.ovpnConfigBase64, vipServerModel.ovpnConfigBase64)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: if id hashes to 1 and every other field is null, the result is 1 times 31 to
        // the eighth power, wrapped to int; null fields add 0 instead of throwing.
        String id = this.id;
        int configHash = 0;
        int hashCode = (id != null ? id.hashCode() : 0) * 31;
        String user = this.user;
        int hashCode2 = (hashCode + (user != null ? user.hashCode() : 0)) * 31;
        String pass = this.pass;
        int hashCode3 = (hashCode2 + (pass != null ? pass.hashCode() : 0)) * 31;
        String ip = this.ip;
        int hashCode4 = (hashCode3 + (ip != null ? ip.hashCode() : 0)) * 31;
        String countryShort = this.countryShort;
        int hashCode5 = (hashCode4 + (countryShort != null ? countryShort.hashCode() : 0)) * 31;
        String countryName = this.countryName;
        int hashCode6 = (hashCode5 + (countryName != null ? countryName.hashCode() : 0)) * 31;
        String ping = this.ping;
        int hashCode7 = (hashCode6 + (ping != null ? ping.hashCode() : 0)) * 31;
        String speed = this.speed;
        int hashCode8 = (hashCode7 + (speed != null ? speed.hashCode() : 0)) * 31;
        String ovpnConfigBase64 = this.ovpnConfigBase64;
        // As in the other model, the config hash is added last without a further multiply.
        if (ovpnConfigBase64 != null) {
            configHash = ovpnConfigBase64.hashCode();
        }
        return hashCode8 + configHash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("VipServerModel(id=");
        sb.append(this.id);
        sb.append(", user=");
        sb.append(this.user);
        // The output includes pass and the whole config string as they stand, so anything that
        // logs this object records them too.
        sb.append(", pass=");
        sb.append(this.pass);
        sb.append(", ip=");
        sb.append(this.ip);
        sb.append(", countryShort=");
        sb.append(this.countryShort);
        sb.append(", countryName=");
        sb.append(this.countryName);
        sb.append(", ping=");
        sb.append(this.ping);
        sb.append(", speed=");
        sb.append(this.speed);
        sb.append(", ovpnConfigBase64=");
        sb.append(this.ovpnConfigBase64);
        sb.append(")");
        return sb.toString();
    }
}
