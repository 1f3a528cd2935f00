/*
 * Holds one worker's evaluation. Every field except avatarId has a setter, so avatarId stays as
 * loaded. labelList, orderComment and orderScore read null until set.
 */
package cn.priririo.dsf.userclient.Bean;

import java.util.List;

/**
 * One worker's evaluation: read from the order's worker list, sent back with score, comment and
 * label ids.
 */
public class ServiceEvaluate {
    private String avatarId;
    private String workerId;
    private String name;
    /**
     * The list reference is stored and returned as is, not copied, so a caller editing it changes
     * this object.
     */
    private List<String> labelList;
    private String orderComment;
    private String orderScore;

    public String getAvatarId() {
        return avatarId;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<String> labelList) {
        this.labelList = labelList;
    }

    public String getOrderComment() {
        return orderComment;
    }

    public void setOrderComment(String orderComment) {
        this.orderComment = orderComment;
    }

    public String getOrderScore() {
        return orderScore;
    }

    /**
     * The score is kept as text with no range check.
     */
    public void setOrderScore(String orderScore) {
        this.orderScore = orderScore;
    }
}
