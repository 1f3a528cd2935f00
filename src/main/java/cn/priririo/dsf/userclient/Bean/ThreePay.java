/*
 * Carries params, payChannel and OrderId as strings. All three come from the constructor and can
 * be replaced by setters.
 */
package cn.priririo.dsf.userclient.Bean;

public class ThreePay {
    String params, payChannel;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * The argument order is params, payChannel, then OrderId. All three are strings, so swapped
     * arguments compile without error.
     */
    public ThreePay(String params, String payChannel,String OrderId) {
        this.params = params;
        this.payChannel = payChannel;
        this.OrderId = OrderId;
    }

    String OrderId;

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }
}
