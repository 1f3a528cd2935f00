/*
 * Holds one orderId string, null until setOrderId runs.
 */
package cn.priririo.dsf.userclient.Bean;

public class WaitPayOrder {
    String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
