package cn.priririo.dsf.userclient.Shop.Bean;

/**
 * Event carrying the shop's coordinates, as text, to the address screen.
 */
public class latLon {

    private String lat;
    private String lon;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
