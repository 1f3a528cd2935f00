/*
 * Holds one order as strings: id, type, start time, four pricing fields, address, category,
 * status, duration, total and visit payment status. The first nine fields are read-only; status,
 * duringTime, totalPrice and visitPayStatus also have setters, so those four can be changed in
 * place after loading.
 */
package cn.priririo.dsf.userclient.Bean;

public class Order {
    private String id;
    private String orderType;
    private String startTime;
    /**
     * priceType, priceMoney, startPrice and priceStatus are plain strings; the class does no
     * parsing and no arithmetic between them.
     */
    private String priceType;
    private String priceMoney;
    private String startPrice;
    private String priceStatus;
    private String address;
    private String categoryName;
    private String status;
    private String duringTime;
    /**
     * totalPrice is text too; parse it before any sum or comparison.
     */
    private String totalPrice;
    private String visitPayStatus;

    public String getId() {
        return id;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getPriceType() {
        return priceType;
    }

    public String getPriceMoney() {
        return priceMoney;
    }

    public String getStartPrice() {
        return startPrice;
    }

    public String getPriceStatus() {
        return priceStatus;
    }

    public String getAddress() {
        return address;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Each setter here stores its argument unchecked, so null or any status text is accepted.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getDuringTime() {
        return duringTime;
    }

    public void setDuringTime(String duringTime) {
        this.duringTime = duringTime;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getVisitPayStatus() {
        return visitPayStatus;
    }

    public void setVisitPayStatus(String visitPayStatus) {
        this.visitPayStatus = visitPayStatus;
    }
}
