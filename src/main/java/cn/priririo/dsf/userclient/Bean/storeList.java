/*
 * Plain data holder for one shop entry: its id, name and logo file id, plus display values such as
 * score, label, sales count, delivery time, distance, delivery type and charge. Every field is a
 * String with a getter and setter and no parsing or validation, so readers must convert numeric
 * values themselves.
 */
package cn.priririo.dsf.userclient.Bean;

/**
 * One shop of a shop list. Scores, counts, distance (metres) and duration (seconds) are text.
 */
public class storeList {

    private String id;
    private String storeName;
    /**
     * Holds a file id, not image data.
     */
    private String logoFileId;
    private String rankScore;
    private String storeLabel;
    private String salesCount;
    /**
     * Seconds as text, per the class comment, so convert it before doing arithmetic; for example
     * "90" is one and a half minutes.
     */
    private String duration;
    /**
     * Metres as text; "1500" means 1.5 km.
     */
    private String distance;
    private String deliveryType;
    /**
     * Kept as text like the other numbers, so no currency rounding or formatting happens here.
     */
    private String deliveryCharge;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getLogoFileId() {
        return logoFileId;
    }

    public void setLogoFileId(String logoFileId) {
        this.logoFileId = logoFileId;
    }

    public String getRankScore() {
        return rankScore;
    }

    public void setRankScore(String rankScore) {
        this.rankScore = rankScore;
    }

    public String getStoreLabel() {
        return storeLabel;
    }

    public void setStoreLabel(String storeLabel) {
        this.storeLabel = storeLabel;
    }

    public String getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(String salesCount) {
        this.salesCount = salesCount;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getDeliveryCharge() {
        return deliveryCharge;
    }

    public void setDeliveryCharge(String deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }
}
