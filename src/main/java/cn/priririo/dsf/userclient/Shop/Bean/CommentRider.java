/*
 * Holds a user's review of the rider for one order: free text, an integer score, file reference
 * strings and tag entries. Values are stored and returned as given, so unset lists stay null and
 * the score stays 0.
 */
package cn.priririo.dsf.userclient.Shop.Bean;

import java.util.List;

public class CommentRider {

    private String commentContent;
    private int rankScore;

    private List<String> fileList;

    private List<LabelList> labelList;

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setRankScore(int rankScore) {
        this.rankScore = rankScore;
    }

    public int getRankScore() {
        return rankScore;
    }

    /**
     * The accessor names differ from the field name fileList, so getter-based bean tools see the
     * property as riderCommentFileList, while field-based tools see fileList.
     */
    public void setRiderCommentFileList(List<String> riderCommentFileList) {
        this.fileList = riderCommentFileList;
    }

    public List<String> getRiderCommentFileList() {
        return fileList;
    }

    public void setRiderCommentLabelList(List<LabelList> riderCommentLabelList) {
        this.labelList = riderCommentLabelList;
    }

    public List<LabelList> getRiderCommentLabelList() {
        return labelList;
    }

    /**
     * Static nested class with the same two fields as CommentMerchant.LabelList and the top-level
     * LabelList, yet a separate type that cannot stand in for them.
     */
    public static class LabelList {
        private String commentTagsId;
        private String commentTagsName;

        public void setCommentTagsId(String commentTagsId) {
            this.commentTagsId = commentTagsId;
        }

        public String getCommentTagsId() {
            return commentTagsId;
        }

        public void setCommentTagsName(String commentTagsName) {
            this.commentTagsName = commentTagsName;
        }

        public String getCommentTagsName() {
            return commentTagsName;
        }
    }

}
