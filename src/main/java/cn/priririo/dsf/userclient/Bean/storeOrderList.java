/*
 * Plain data holder for one entry of a shop-order list. It carries the order and shop ids, shop
 * name, goods count, total price, status, place time, delivery type, cancel type, cancel-apply
 * status and a list of goods picture file ids. Every scalar value is a String with no parsing or
 * checks, so codes such as status must be compared as text.
 */
package cn.priririo.dsf.userclient.Bean;

import java.util.List;

/**
 * One row of the user's shop orders. goodsLogoList holds the file ids of the goods pictures.
 */
public class storeOrderList {

    private String id;
    private String storeId;
    private String storeName;
    private String goodsCount;
    /**
     * Price as text; parse it before summing or comparing amounts.
     */
    private String totalPrice;
    /**
     * Status and the two cancel fields are codes kept as text, and this class does not define
     * their meanings.
     */
    private String status;
    private String placeTime;
    private String deliveryType;
    private String cancelType;
    private String cancelApplyStatus;
    /**
     * The setter stores the given list reference as is and the getter returns that same reference,
     * so changes made through either are shared. The list is null if it was never set.
     */
    private List<String> goodsLogoList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(String goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPlaceTime() {
        return placeTime;
    }

    public void setPlaceTime(String placeTime) {
        this.placeTime = placeTime;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getCancelType() {
        return cancelType;
    }

    public void setCancelType(String cancelType) {
        this.cancelType = cancelType;
    }

    public String getCancelApplyStatus() {
        return cancelApplyStatus;
    }

    public void setCancelApplyStatus(String cancelApplyStatus) {
        this.cancelApplyStatus = cancelApplyStatus;
    }

    public List<String> getGoodsLogoList() {
        return goodsLogoList;
    }

    public void setGoodsLogoList(List<String> goodsLogoList) {
        this.goodsLogoList = goodsLogoList;
    }
}
