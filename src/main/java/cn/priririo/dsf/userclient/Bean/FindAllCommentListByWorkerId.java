/*
 * Read-only record of one comment: its score, text, category name and creation time, all strings
 * that the class neither parses nor checks.
 */
package cn.priririo.dsf.userclient.Bean;

public class FindAllCommentListByWorkerId {
    private String orderScore;
    private String orderComment;
    private String categoryName;
    private String createTime;

    public String getOrderScore() {
        return orderScore;
    }

    public String getOrderComment() {
        return orderComment;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
