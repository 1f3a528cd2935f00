package cn.priririo.dsf.userclient.Shop.Bean;

import java.util.List;

/**
 * One comment in a shop's or rider's comment list, with its pictures. isAuto is true for a
 * comment the system made; as in storeCommentMerchantDetail, the field (and JSON name) is isAuto
 * while the accessors are isAuto() and setAuto().
 */
public class findstoreOrderCommentListForMerchant {

    private boolean isAuto;
    private String rankScore;
    private String createTime;
    private String commentContent;
    private String replyCommentContent;
    private List<fileList> fileList;

    public boolean isAuto() {
        return isAuto;
    }

    public void setAuto(boolean auto) {
        isAuto = auto;
    }

    public String getRankScore() {
        return rankScore;
    }

    public void setRankScore(String rankScore) {
        this.rankScore = rankScore;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getReplyCommentContent() {
        return replyCommentContent;
    }

    public void setReplyCommentContent(String replyCommentContent) {
        this.replyCommentContent = replyCommentContent;
    }

    public List<fileList> getFileList() {
        return fileList;
    }

    public void setFileList(List<fileList> fileList) {
        this.fileList = fileList;
    }

    public static class fileList {
        private String fileId;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }
    }
}
