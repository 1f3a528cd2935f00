package cn.priririo.dsf.userclient.Shop.Bean;

/**
 * One place found by a map search: its coordinates, its title (detailAddress), the snippet
 * under it (text) and the province, city and district it lies in.
 */
public class PoiAddressBean {

    private double longitude;
    private double latitude;
    private String detailAddress;
    private String text;
    private String province;
    private String city;
    private String district;

    public PoiAddressBean(double longitude, double latitude, String detailAddress, String text,
                          String province, String city, String district) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.detailAddress = detailAddress;
        this.text = text;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getText() {
        return text;
    }

    public String getDistrict() {
        return district;
    }
}
