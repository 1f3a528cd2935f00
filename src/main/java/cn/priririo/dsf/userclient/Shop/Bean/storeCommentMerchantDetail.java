/*
 * Holds a stored merchant comment as read back: its text, score, type, creation time, an optional
 * reply and its time, an auto flag, and worker merchant and rider ids and names. Attached files
 * and tags are held as lists of the two inner classes. Accessors only store and return fields, and
 * toString prints a subset for debugging. Both inner classes are non-static, so each instance is
 * bound to an enclosing storeCommentMerchantDetail.
 */
package cn.priririo.dsf.userclient.Shop.Bean;

import java.util.List;

public class storeCommentMerchantDetail {
    private String commentContent;
    private String createTime;
    private String id;
    /**
     * Primitive, so it reads false until set. Its accessors are isAuto() and setAuto(), the
     * boolean bean form that drops the leading "is".
     */
    private boolean isAuto;
    /**
     * Unlike the int score in CommentMerchant, this score is a String, so callers must parse it
     * and cope with null or non-numeric text.
     */
    private String rankScore;
    private String replyCommentContent;//评论回复
    private String replyCommentContentDate;//评论回复的时间
    /**
     * The reply id is held apart from the reply text and date; nothing here requires the three to
     * be set together.
     */
    private String replyCommentId;
    private String type;
    private String workerMerchantId;
    private String workerMerchantName;
    private String workerRiderId;
    private String workerRiderName;
    /**
     * These two list fields have package access, unlike the private fields above, so code in the
     * same package can read or replace them without the accessors.
     */
    List<merchantCommentFileList> fileList;
    List<merchantCommentLabelList> labelList;

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRankScore() {
        return rankScore;
    }

    public void setRankScore(String rankScore) {
        this.rankScore = rankScore;
    }

    public String getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(String replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWorkerMerchantId() {
        return workerMerchantId;
    }

    public void setWorkerMerchantId(String workerMerchantId) {
        this.workerMerchantId = workerMerchantId;
    }


    public List<merchantCommentFileList> getFileList() {
        return fileList;
    }

    public void setFileList(List<merchantCommentFileList> fileList) {
        this.fileList = fileList;
    }

    public List<merchantCommentLabelList> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<merchantCommentLabelList> labelList) {
        this.labelList = labelList;
    }

    @Override
    public String toString() {
        // Prints only some fields: the reply text, reply date and worker names are left out, and
        // isAuto is quoted as if it were a string. The lists go through List.toString, a null list
        // prints as "null", and since neither inner class overrides toString, each element shows
        // as class name and hash code.
        return "storeCommentMerchantDetail{" +
                "commentContent='" + commentContent + '\'' +
                ", createTime='" + createTime + '\'' +
                ", id='" + id + '\'' +
                ", isAuto='" + isAuto + '\'' +
                ", rankScore='" + rankScore + '\'' +
                ", replyCommentId='" + replyCommentId + '\'' +
                ", type='" + type + '\'' +
                ", workerMerchantId='" + workerMerchantId + '\'' +
                ", fileList=" + fileList +
                ", labelList=" + labelList +
                '}';
    }

    public String getReplyCommentContentDate() {
        return replyCommentContentDate;
    }

    public void setReplyCommentContentDate(String replyCommentContentDate) {
        this.replyCommentContentDate = replyCommentContentDate;
    }

    public String getWorkerRiderName() {
        return workerRiderName;
    }

    public void setWorkerRiderName(String workerRiderName) {
        this.workerRiderName = workerRiderName;
    }

    public String getWorkerRiderId() {
        return workerRiderId;
    }

    public void setWorkerRiderId(String workerRiderId) {
        this.workerRiderId = workerRiderId;
    }

    public String getWorkerMerchantName() {
        return workerMerchantName;
    }

    public void setWorkerMerchantName(String workerMerchantName) {
        this.workerMerchantName = workerMerchantName;
    }

    public boolean isAuto() {
        return isAuto;
    }

    /**
     * No "this." is needed because the parameter is named auto while the field is isAuto.
     */
    public void setAuto(boolean auto) {
        isAuto = auto;
    }

    public String getReplyCommentContent() {
        return replyCommentContent;
    }

    public void setReplyCommentContent(String replyCommentContent) {
        this.replyCommentContent = replyCommentContent;
    }

    /**
     * Non-static with package access: creating one needs an enclosing instance, written as
     * outer.new merchantCommentLabelList(). Code outside this package cannot name the type, even
     * though the public getLabelList returns a list of it.
     */
    class merchantCommentLabelList {
        private String commentTagsId;
        private String createTime;
        private String id;
        /**
         * Unlike the LabelList classes, the tag text is held in name rather than commentTagsName.
         * Each entry also carries its own id, creation time and owning comment id.
         */
        private String name;
        private String storeOrderCommentId;

        public String getCommentTagsId() {
            return commentTagsId;
        }

        public void setCommentTagsId(String commentTagsId) {
            this.commentTagsId = commentTagsId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStoreOrderCommentId() {
            return storeOrderCommentId;
        }

        public void setStoreOrderCommentId(String storeOrderCommentId) {
            this.storeOrderCommentId = storeOrderCommentId;
        }

    }

    /**
     * Public but still non-static, so an instance needs an enclosing object. Its fields match the
     * top-level FileList, yet the two types are unrelated and cannot be used in place of each
     * other.
     */
    public class merchantCommentFileList {
        private String  createTime;
        private String  fileId;
        private String  id;
        private String  storeOrderCommentId;

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStoreOrderCommentId() {
            return storeOrderCommentId;
        }

        public void setStoreOrderCommentId(String storeOrderCommentId) {
            this.storeOrderCommentId = storeOrderCommentId;
        }
    }
}
