/*
 * Write-only holder of seven strings: address, category id, coordinates, order description, order
 * type and start time. It has setters and no getters, so its values reach the outside only through
 * reflection, such as a JSON mapper.
 */
package cn.priririo.dsf.userclient.Bean.order;

public class OrderToDoorFeeDTO {
    private String address;
    private String categoryId;
    private String latitude;
    private String longitude;
    private String orderDescription;
    private String orderType;
    private String startTime;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOrderDescription(String orderDescription) {
        this.orderDescription = orderDescription;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * The start time is free text; no format is checked here.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
