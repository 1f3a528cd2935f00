/*
 * Groups four strings, userRollId, isUseRoll, orderId and transactionType, each set separately
 * through its setter and null until then.
 */
package cn.priririo.dsf.userclient.Bean;

public class PayParam {
    String userRollId;
    /**
     * isUseRoll is a string rather than a boolean, so callers must agree on its text values.
     * Nothing here ties it to userRollId.
     */
    String isUseRoll;
    String orderId;

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    String transactionType;

    public String getIsUseRoll() {
        return isUseRoll;
    }

    public void setIsUseRoll(String isUseRoll) {
        this.isUseRoll = isUseRoll;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserRollId() {
        return userRollId;
    }

    public void setUserRollId(String userRollId) {
        this.userRollId = userRollId;
    }
}
