/*
 * Plain data holder for three strings, nodeCode, nodeContent and nodeTime, exposed through getters
 * and setters without any checks, so any of them may be null.
 */
package cn.priririo.dsf.userclient.Shop.Order;

public class Node {
    String nodeCode;
    String nodeContent;
    String nodeTime;

    public String getNodeCode() {
        return nodeCode;
    }

    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }

    public String getNodeContent() {
        return nodeContent;
    }

    public void setNodeContent(String nodeContent) {
        this.nodeContent = nodeContent;
    }

    public String getNodeTime() {
        return nodeTime;
    }

    public void setNodeTime(String nodeTime) {
        this.nodeTime = nodeTime;
    }
}
