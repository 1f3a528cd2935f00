/*
 * Three private strings, commentLabelId, labelName and totalCount, with plain accessors, all null
 * until set. totalCount stays text, so any count arithmetic needs parsing by the caller.
 */
package cn.priririo.dsf.userclient.Bean;

public class EvaluateList {
    private String commentLabelId;
    private String labelName;

    public String getCommentLabelId() {
        return commentLabelId;
    }

    public void setCommentLabelId(String commentLabelId) {
        this.commentLabelId = commentLabelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * totalCount is declared after its accessors, which has no effect in Java.
     */
    private String totalCount;

}
