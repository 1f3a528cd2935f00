/*
 * Describes one stored attachment of an order comment. It holds its own id, a file id, the id of
 * the comment it belongs to, and a creation time. Each field is a String, starts null and is set
 * without checks.
 */
package cn.priririo.dsf.userclient.Shop.Bean;

public class FileList {

    /**
     * The time is kept as text and never parsed here, so callers must read its format themselves.
     */
    private String createTime;
    private String fileId;
    private String id;
    private String storeOrderCommentId;

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setStoreOrderCommentId(String storeOrderCommentId) {
        this.storeOrderCommentId = storeOrderCommentId;
    }

    public String getStoreOrderCommentId() {
        return storeOrderCommentId;
    }

}
