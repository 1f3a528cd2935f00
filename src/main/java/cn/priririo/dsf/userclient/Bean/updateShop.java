package cn.priririo.dsf.userclient.Bean;

/**
 * Event with the last known status of a shop order, posted when its detail screen closes.
 */
public class updateShop {

    private String orderId;
    private String statu;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStatu() {
        return statu;
    }

    public void setStatu(String statu) {
        this.statu = statu;
    }
}
