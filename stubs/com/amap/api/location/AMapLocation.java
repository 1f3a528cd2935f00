// Stand-in for AMap's AMapLocation (com.amap.api.location), written from this project's callers.
// A location fix; fromSetting() reads it from the system properties amap.lat, amap.lon, amap.city
// and amap.address.
package com.amap.api.location;

public class AMapLocation {
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String address;

    AMapLocation(double latitude, double longitude, String city, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.address = address;
    }

    /** The configured location (defaults: People's Square, Shanghai). */
    public static AMapLocation fromSetting() {
        return new AMapLocation(Double.parseDouble(System.getProperty("amap.lat", "31.2304")),
                Double.parseDouble(System.getProperty("amap.lon", "121.4737")),
                System.getProperty("amap.city", "上海市"),
                System.getProperty("amap.address", "上海市黄浦区人民广场"));
    }

    public int getErrorCode() {
        return 0;
    }

    public String getErrorInfo() {
        return "success";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return address;
    }
}
