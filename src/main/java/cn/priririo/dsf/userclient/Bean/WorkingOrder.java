/*
 * Read-only triple of order id, category name and order type, all strings, null when absent.
 */
package cn.priririo.dsf.userclient.Bean;

public class WorkingOrder {
    private String orderId;
    private String categoryName;
    private String orderType;

    public String getOrderId() {
        return orderId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getOrderType() {
        return orderType;
    }
}
