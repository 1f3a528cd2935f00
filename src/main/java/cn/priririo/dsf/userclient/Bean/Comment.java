/*
 * Write-only holder for one rating: setters fill the label list, worker id, comment text and
 * score. It has no getters, so the values can be read back only through reflection, such as by a
 * JSON mapper.
 */
package cn.priririo.dsf.userclient.Bean;

import java.util.List;

public class Comment {
    private List<String> labelList;
    private String workerId;
    private String orderComment;
    private String orderScore;

    public void setLabelList(List<String> labelList) {
        this.labelList = labelList;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public void setOrderComment(String orderComment) {
        this.orderComment = orderComment;
    }

    /**
     * The score is a string, so no range is enforced here.
     */
    public void setOrderScore(String orderScore) {
        this.orderScore = orderScore;
    }
}
