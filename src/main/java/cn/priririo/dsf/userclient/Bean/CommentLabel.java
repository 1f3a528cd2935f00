/*
 * Holds five string fields with plain getters and setters, and nothing is parsed or checked. So
 * labelIdCount and isUser stay raw text, and any numeric or flag reading is up to the caller.
 */
package cn.priririo.dsf.userclient.Bean;

public class CommentLabel {
    String id;
    String commentLabelName;

    String labelName;
    String isUser;
    String labelIdCount;

    public String getLabelIdCount() {
        return labelIdCount;
    }

    public void setLabelIdCount(String labelIdCount) {
        this.labelIdCount = labelIdCount;
    }

    public String getCommentLabelName() {
        return commentLabelName;
    }

    public void setCommentLabelName(String commentLabelName) {
        this.commentLabelName = commentLabelName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsUser() {
        return isUser;
    }

    public void setIsUser(String isUser) {
        this.isUser = isUser;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    /**
     * This is the only constructor, so every instance starts with an id. The other four fields
     * stay null until their setters run.
     */
    public CommentLabel(String id) {
        this.id = id;
    }
}
