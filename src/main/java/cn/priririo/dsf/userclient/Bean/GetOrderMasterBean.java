/*
 * Holds four private strings, each with a plain getter and setter and null until set:
 * workerAvatarId, workerName, receiveOrderCount and invokeServiceOrderId.
 */
package cn.priririo.dsf.userclient.Bean;

public class GetOrderMasterBean {
    private String workerAvatarId;

    private String workerName;

    /**
     * receiveOrderCount is a string, so counting, sorting or comparing by it requires parsing.
     * Nothing here checks that it is numeric.
     */
    private String receiveOrderCount;

    private String invokeServiceOrderId;

    public String getInvokeServiceOrderId() {
        return invokeServiceOrderId;
    }

    public void setInvokeServiceOrderId(String invokeServiceOrderId) {
        this.invokeServiceOrderId = invokeServiceOrderId;
    }

    public String getReceiveOrderCount() {
        return receiveOrderCount;
    }

    public void setReceiveOrderCount(String receiveOrderCount) {
        this.receiveOrderCount = receiveOrderCount;
    }

    public String getWorkerAvatarId() {
        return workerAvatarId;
    }

    public void setWorkerAvatarId(String workerAvatarId) {
        this.workerAvatarId = workerAvatarId;
    }

    public String getWorkerName() {
        return workerName;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }
}
