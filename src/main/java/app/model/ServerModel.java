/*
 * Holds one server entry whose public fields Gson fills from the snake_case JSON keys named in
 * each annotation, with a constructor for building entries by hand. Value equality covers all nine
 * fields, and hashCode mixes the same fields, so equal entries always hash alike and the class
 * works as a map key or set element. The fields stay public and mutable, so changing one after the
 * entry is placed in a hashed collection changes its hash.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class ServerModel {
    @SerializedName("country_name_long")
    public String countryNameLong;
    @SerializedName("country_name_short")
    public String countryNameShort;
    @SerializedName("ovpn_config_base64")
    public String ovpnConfigBase64;
    @SerializedName("server_ip")
    public String serverIp;
    @SerializedName("server_name")
    public String serverName;
    @SerializedName("server_ping")
    public String serverPing;
    /**
     * The score is the only numeric field; ping, speed and user count are kept as strings exactly
     * as received.
     */
    @SerializedName("server_score")
    public long serverScore;
    @SerializedName("server_speed")
    public String serverSpeed;
    @SerializedName("server_users_number")
    public String serverUsersNumber;

    /**
     * Each string argument that is null is rejected with an exception naming that parameter;
     * serverScore is a primitive and needs no check. The arguments come in a different order from
     * the field declarations, and equals, hashCode and toString follow this argument order.
     */
    public ServerModel(String serverName, String serverIP, long serverScore, String serverPing, String countryNameLong, String countryNameShort, String serverUsersNumber, String serverSpeed, String ovpnConfigBase64) {
        Intrinsics.checkNotNullParameter(serverName, "serverName");
        Intrinsics.checkNotNullParameter(serverIP, "serverIP");
        Intrinsics.checkNotNullParameter(serverPing, "serverPing");
        Intrinsics.checkNotNullParameter(countryNameLong, "countryNameLong");
        Intrinsics.checkNotNullParameter(countryNameShort, "countryNameShort");
        Intrinsics.checkNotNullParameter(serverUsersNumber, "serverUsersNumber");
        Intrinsics.checkNotNullParameter(serverSpeed, "serverSpeed");
        Intrinsics.checkNotNullParameter(ovpnConfigBase64, "ovpnConfigBase64");
        this.serverName = serverName;
        this.serverIp = serverIP;
        this.serverScore = serverScore;
        this.serverPing = serverPing;
        this.countryNameLong = countryNameLong;
        this.countryNameShort = countryNameShort;
        this.serverUsersNumber = serverUsersNumber;
        this.serverSpeed = serverSpeed;
        this.ovpnConfigBase64 = ovpnConfigBase64;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ServerModel) {
            ServerModel serverModel = (ServerModel) obj;
            // Intrinsics.areEqual treats two nulls as equal, so entries whose fields were later
            // set to null still compare field by field without throwing.
            if (Intrinsics.areEqual(this.serverName, serverModel.serverName) && Intrinsics.areEqual(this.serverIp, serverModel.serverIp) && this.serverScore == serverModel.serverScore && Intrinsics.areEqual(this.serverPing, serverModel.serverPing) && Intrinsics.areEqual(this.countryNameLong, serverModel.countryNameLong) && Intrinsics.areEqual(this.countryNameShort, serverModel.countryNameShort) && Intrinsics.areEqual(this.serverUsersNumber, serverModel.serverUsersNumber) && Intrinsics.areEqual(this.serverSpeed, serverModel.serverSpeed) && Intrinsics.areEqual(this.ovpnConfigBase64, serverModel.ovpnConfigBase64)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier fold: each term is added and the running total multiplied
        // by 31, and a null field adds 0 instead of throwing.
        String serverName = this.serverName;
        int configHash = 0;
        int hashCode = (serverName != null ? serverName.hashCode() : 0) * 31;
        String serverIp = this.serverIp;
        // Long.hashCode XORs the upper and lower 32 bits, so a score of 1 contributes 1 while
        // 4294967297 contributes 0, the same as a score of 0.
        int hashCode2 = (((hashCode + (serverIp != null ? serverIp.hashCode() : 0)) * 31) + Long.hashCode(this.serverScore)) * 31;
        String serverPing = this.serverPing;
        int hashCode3 = (hashCode2 + (serverPing != null ? serverPing.hashCode() : 0)) * 31;
        String countryNameLong = this.countryNameLong;
        int hashCode4 = (hashCode3 + (countryNameLong != null ? countryNameLong.hashCode() : 0)) * 31;
        String countryNameShort = this.countryNameShort;
        int hashCode5 = (hashCode4 + (countryNameShort != null ? countryNameShort.hashCode() : 0)) * 31;
        String serverUsersNumber = this.serverUsersNumber;
        int hashCode6 = (hashCode5 + (serverUsersNumber != null ? serverUsersNumber.hashCode() : 0)) * 31;
        String serverSpeed = this.serverSpeed;
        int hashCode7 = (hashCode6 + (serverSpeed != null ? serverSpeed.hashCode() : 0)) * 31;
        String ovpnConfigBase64 = this.ovpnConfigBase64;
        // The last field is added without a further multiply, as in the usual fold, where the
        // final term is not scaled.
        if (ovpnConfigBase64 != null) {
            configHash = ovpnConfigBase64.hashCode();
        }
        return hashCode7 + configHash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The label reads serverIP although the field is serverIp, so anything parsing this text
        // must expect that spelling.
        sb.append("ServerModel(serverName=");
        sb.append(this.serverName);
        sb.append(", serverIP=");
        sb.append(this.serverIp);
        sb.append(", serverScore=");
        sb.append(this.serverScore);
        sb.append(", serverPing=");
        sb.append(this.serverPing);
        sb.append(", countryNameLong=");
        sb.append(this.countryNameLong);
        sb.append(", countryNameShort=");
        sb.append(this.countryNameShort);
        sb.append(", serverUsersNumber=");
        sb.append(this.serverUsersNumber);
        sb.append(", serverSpeed=");
        sb.append(this.serverSpeed);
        sb.append(", ovpnConfigBase64=");
        // The full config string is printed, so the output can be very long.
        sb.append(this.ovpnConfigBase64);
        sb.append(")");
        return sb.toString();
    }
}
