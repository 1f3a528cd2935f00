/*
 * Read-only view of a posted comment: score, the rated object's icon and name, creation time,
 * comment text and a list of CommentLabel entries. Every value except that list is a String.
 */
package cn.priririo.dsf.userclient.Bean;

import java.util.List;

public class FselectCommentByOrderIdAndUserId {
    private String orderScore;
    private String objectIcon;
    private String objectName;
    private String createTime;
    private String orderComment;
    private List<CommentLabel> commentLabels;

    public String getOrderScore() {
        return orderScore;
    }

    public String getObjectIcon() {
        return objectIcon;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOrderComment() {
        return orderComment;
    }

    /**
     * Returns the stored list itself, or null if it was never filled, so check it before
     * iterating.
     */
    public List<CommentLabel> getCommentLabels() {
        return commentLabels;
    }
}
