/*
 * Plain data holder for an address event: a type string plus the address's id, contact name,
 * phone, address name, address detail and coordinates. Every field is a String with a getter and
 * setter and no checks, so any of them may be null.
 */
package cn.priririo.dsf.userclient.Bean;

/**
 * Event about a delivery address: what happened to it (type) and the address itself.
 */
public class pop_address {

    /**
     * Set by whoever posts the event; this class gives its value no meaning of its own.
     */
    private String type;
    private String id;
    private String name;
    private String phone;
    private String address_name;
    private String address_detail;
    /**
     * Latitude and longitude are kept as text, so callers that need numbers must parse them and
     * handle null or malformed values.
     */
    private String lat;
    private String lon;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress_name() {
        return address_name;
    }

    public void setAddress_name(String address_name) {
        this.address_name = address_name;
    }

    public String getAddress_detail() {
        return address_detail;
    }

    public void setAddress_detail(String address_detail) {
        this.address_detail = address_detail;
    }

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
