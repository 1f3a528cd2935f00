/*
 * Write-only holder of a category id and coordinates; with setters only, its values can be read
 * back solely through reflection.
 */
package cn.priririo.dsf.userclient.Bean.order;

public class ConfirmCallDTO {
    private String categoryId;
    private String latitude;
    private String longitude;

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Coordinates are strings, stored as given.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
