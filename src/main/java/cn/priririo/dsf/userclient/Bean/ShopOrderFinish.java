package cn.priririo.dsf.userclient.Bean;

/**
 * Event naming a changed row of the shop order list. orderId holds the row position as text.
 */
public class ShopOrderFinish {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
