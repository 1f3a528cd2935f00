/*
 * Holds an outcome: byte status and activity type, two BigDecimal amounts, a goods name and tips.
 * The constants are the known codes to compare the two bytes against.
 */
package cn.priririo.dsf.userclient.Bean.activities;

import java.math.BigDecimal;

public class HelpResult {
    public static final byte ACTIVITY_TYPE_CASH = 1;
    public static final byte ACTIVITY_TYPE_GOODS = 2;
    /**
     * Any status other than 1 is not a success.
     */
    public static final byte ACTIVITY_STATUS_SUCCESS = 1;

    private byte status;
    private byte activityType;
    /**
     * BigDecimal keeps money exact; these may be null when absent, so check before calling methods
     * on them.
     */
    private BigDecimal activityMoney;
    private BigDecimal helpMoney;
    private String goodsName;
    private String tips;

    public byte getStatus() {
        return status;
    }

    public byte getActivityType() {
        return activityType;
    }

    public BigDecimal getActivityMoney() {
        return activityMoney;
    }

    public BigDecimal getHelpMoney() {
        return helpMoney;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getTips() {
        return tips;
    }
}
