/*
 * Mutable holder of one address entry: id, contact name and phone, address and house detail,
 * coordinates and distance, each with a plain getter and setter.
 */
package cn.priririo.dsf.userclient.Bean;

/**
 * A delivery address of the user as the address list returns it. distance is in metres, as text.
 */
public class RangeInList {

    private String id;
    private String contactName;
    private String contactPhone;
    private String contactAddress;
    private String contactHouse;
    /**
     * Latitude and longitude are strings; parse them with Double before any map or distance math,
     * and expect NumberFormatException on malformed text.
     */
    private String latitude;
    private String longitude;
    private String distance;

    public String getId() {
        return id;
    }

    /**
     * Setters here store values unchecked, so null or blank text passes through to whoever reads
     * the entry.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public String getContactHouse() {
        return contactHouse;
    }

    public void setContactHouse(String contactHouse) {
        this.contactHouse = contactHouse;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Kept as text, so a distance like "850" must be parsed before being compared or converted to
     * kilometres.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }
}
