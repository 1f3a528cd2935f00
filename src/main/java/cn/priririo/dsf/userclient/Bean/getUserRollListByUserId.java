/*
 * Serves two roles: as a coupon record it exposes id, scope, name, type, validity times, sale
 * ratio text and deduction amount; as an event, the constructor wraps a whole list in data and
 * leaves every other field null.
 */
package cn.priririo.dsf.userclient.Bean;

public class getUserRollListByUserId {
    private String data;
    private String id;
    private String useScope;
    private String rollName;
    private String rollType;
    private String startTime;
    private String endTime;
    /**
     * Ratio and deduction are text; parse them before working out a discount.
     */
    private String saleRatioStr;
    private String deductAmount;

    /**
     * Wraps a coupon list (JSON array in data) for the sticky EventBus post.
     */
    public getUserRollListByUserId(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getUseScope() {
        return useScope;
    }

    public String getRollName() {
        return rollName;
    }

    public String getRollType() {
        return rollType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSaleRatioStr() {
        return saleRatioStr;
    }

    public String getDeductAmount() {
        return deductAmount;
    }
}
