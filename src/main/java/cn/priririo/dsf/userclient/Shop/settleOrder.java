/*
 * Holds the fields of a settle-order request (arrival time, delivery address id, delivery type,
 * remark, store id and a list of goodsItemList entries), with a plain getter and setter for each.
 */
package cn.priririo.dsf.userclient.Shop;

import java.util.List;

public class settleOrder {
    /**
     * All fields are package-private with no defaults, so any value never set stays null.
     */
    String arrivalTime;
    String deliveryAddressId;
    String deliveryType;
    String remark;
    String storeId;

    /**
     * Stored and returned by reference, so changes made through the list from getGoodsItemList
     * show up in this object; it stays null until setGoodsItemList is called.
     */
    List<goodsItemList> goodsItemList;

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getDeliveryAddressId() {
        return deliveryAddressId;
    }

    public void setDeliveryAddressId(String deliveryAddressId) {
        this.deliveryAddressId = deliveryAddressId;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public List<cn.priririo.dsf.userclient.Shop.goodsItemList> getGoodsItemList() {
        return goodsItemList;
    }

    public void setGoodsItemList(List<cn.priririo.dsf.userclient.Shop.goodsItemList> goodsItemList) {
        this.goodsItemList = goodsItemList;
    }


}
