/*
 * Read-only record of one money entry: id, name, creation date, operation and transaction types,
 * total, detail number, remark and a related object id. Every field is a String, dates and amounts
 * included, and none is assigned inside the class.
 */
package cn.priririo.dsf.userclient.Bean;

public class Bill {
    private String id;
    private String name;
    private String createDate;
    private String operationType;
    /**
     * The total is text; parse it before any arithmetic.
     */
    private String moneyTotal;
    private String transactionType;
    private String detailNo;
    private String remark;
    private String objectId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getOperationType() {
        return operationType;
    }

    public String getMoneyTotal() {
        return moneyTotal;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getDetailNo() {
        return detailNo;
    }

    public String getRemark() {
        return remark;
    }

    public String getObjectId() {
        return objectId;
    }
}
