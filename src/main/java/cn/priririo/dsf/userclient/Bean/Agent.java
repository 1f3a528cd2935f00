package cn.priririo.dsf.userclient.Bean;

/**
 * Device and place of the caller, sent as Base64-encoded JSON in the Agent-Data header when an
 * order is saved.
 */
public class Agent {
    private String address;
    private String longitude;
    private String latitude;
    private String deviceBrand;
    private String imei;
    private String systemVersion;
    private String appName;
    private String versionName;

    public Agent(String address, String longitude, String latitude, String deviceBrand, String imei,
                 String systemVersion, String appName, String versionName) {
        this.address = address;
        this.longitude = longitude;
        this.latitude = latitude;
        this.deviceBrand = deviceBrand;
        this.imei = imei;
        this.systemVersion = systemVersion;
        this.appName = appName;
        this.versionName = versionName;
    }
}
