/*
 * Holds a user's review of the merchant for one order: free text, an integer score, file reference
 * strings and a list of tag entries. Values are only stored and returned through accessors, with
 * no checks or defaults, so unset lists stay null and the score stays 0.
 */
package cn.priririo.dsf.userclient.Shop.Bean;

import java.util.List;

public class CommentMerchant {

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

    /**
     * The accessor names differ from the field name fileList, so getter-based bean tools see this
     * property as merchantCommentFileList, while field-based tools see fileList.
     */
    public void setMerchantCommentFileList(List<String> merchantCommentFileList) {
        this.fileList = merchantCommentFileList;
    }

    public List<String> getMerchantCommentFileList() {
        return fileList;
    }

    public void setMerchantCommentLabelList(List<LabelList> merchantCommentLabelList) {
        this.labelList = merchantCommentLabelList;
    }

    public List<LabelList> getMerchantCommentLabelList() {
        return labelList;
    }

    public void setRankScore(int rankScore) {
        this.rankScore = rankScore;
    }

    public int getRankScore() {
        return rankScore;
    }

    /**
     * Static nested class, so it can be created without a CommentMerchant; it has the same fields
     * as the other LabelList classes but is a distinct type, and lists of one cannot be assigned
     * to the others.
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
