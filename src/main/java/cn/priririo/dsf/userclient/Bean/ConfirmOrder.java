/*
 * Groups an order's figures as strings: price and fee amounts, shop fields, time fields, delivery
 * type, contact and address fields, two coordinate pairs and a list of Food.goodsVOList entries.
 * Only the implicit no-argument constructor exists, so every field starts null and is filled one
 * setter at a time. No accessor parses, validates or derives anything. A total is therefore never
 * recomputed from the fees, the reduction or the goods list, and whatever the setters receive is
 * exactly what the getters return.
 */
package cn.priririo.dsf.userclient.Bean;

import cn.priririo.dsf.userclient.Shop.Food;

import java.util.List;

public class ConfirmOrder {
    /**
     * The amounts are plain strings. totalPrice is taken as given and never checked against bzFee,
     * sendFee or reducePrice, so a caller doing arithmetic must parse each one itself.
     */
    String totalPrice;
    String bzFee;
    String sendFee;
    String shopName;
    String sendTime;

    String reducePrice;
    /**
     * totalPriceWithoutPs is kept beside totalPrice as a separate string, and neither value is
     * derived from the other.
     */
    String totalPriceWithoutPs;
    String deliveryType;
    /**
     * busyTimeBegin and busyTimeEnd are independent strings, so no ordering between them is
     * enforced. An end set before its begin, or one without the other, is stored as given.
     */
    String busyTimeBegin;
    String busyTimeEnd;

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    String shopid;
    String contactPhone;

    public String getStoreLon() {
        return storeLon;
    }

    public void setStoreLon(String storeLon) {
        this.storeLon = storeLon;
    }

    public String getStoreLat() {
        return storeLat;
    }

    public void setStoreLat(String storeLat) {
        this.storeLat = storeLat;
    }

    /**
     * The contact and address fields are written separately, so a partly filled address is
     * possible. Nothing links deliveryAddressId to the contact text.
     */
    String contactName;
    String deliveryAddressId;

    public String getTotalLeadTime() {

        return totalLeadTime;
    }

    public void setTotalLeadTime(String totalLeadTime) {
        this.totalLeadTime = totalLeadTime;
    }

    String totalLeadTime;
    String contactHouse;
    String contactAddress;
    /**
     * longitude and latitude form one pair and storeLon and storeLat another. Each value is read
     * and written on its own as text, with no parsing or range check.
     */
    String longitude;
    String latitude;
    String storeLon;
    String storeLat;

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

    public String getDeliveryAddressId() {
        return deliveryAddressId;
    }

    public void setDeliveryAddressId(String deliveryAddressId) {
        this.deliveryAddressId = deliveryAddressId;
    }

    public String getBusyTimeBegin() {
        return busyTimeBegin;
    }

    public void setBusyTimeBegin(String busyTimeBegin) {
        this.busyTimeBegin = busyTimeBegin;
    }

    public String getBusyTimeEnd() {
        return busyTimeEnd;
    }

    public void setBusyTimeEnd(String busyTimeEnd) {
        this.busyTimeEnd = busyTimeEnd;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getTotalPriceWithoutPs() {
        return totalPriceWithoutPs;
    }

    public void setTotalPriceWithoutPs(String totalPriceWithoutPs) {
        this.totalPriceWithoutPs = totalPriceWithoutPs;
    }

    public String getReducePrice() {
        return reducePrice;
    }

    public void setReducePrice(String reducePrice) {
        this.reducePrice = reducePrice;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getSendFee() {
        return sendFee;
    }

    public void setSendFee(String sendFee) {
        this.sendFee = sendFee;
    }

    public String getBzFee() {
        return bzFee;
    }

    public void setBzFee(String bzFee) {
        this.bzFee = bzFee;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public List<Food.goodsVOList> getFoods() {
        return foods;
    }

    /**
     * The setter stores the caller's list reference itself, so later changes to that list show
     * through getFoods. Null is accepted and returned as is.
     */
    public void setFoods(List<Food.goodsVOList> foods) {
        this.foods = foods;
    }

    /**
     * The list holds Food.goodsVOList elements and is null until setFoods runs.
     */
    List<Food.goodsVOList> foods;
}
