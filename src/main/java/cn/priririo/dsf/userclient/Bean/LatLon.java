/*
 * Holds latitude and longitude as two strings, null until set, with no parsing or range check.
 */
package cn.priririo.dsf.userclient.Bean;

public class LatLon {
    private String Latitude;
    private String Longitude;

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        // The parameter differs from the field only in case, so the assignment reaches the field
        // without this.
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }
}
