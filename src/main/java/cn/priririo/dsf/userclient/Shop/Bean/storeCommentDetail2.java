package cn.priririo.dsf.userclient.Shop.Bean;

/**
 * One picture of the user's comment on a merchant.
 */
public class storeCommentDetail2 {

    private String fileId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
