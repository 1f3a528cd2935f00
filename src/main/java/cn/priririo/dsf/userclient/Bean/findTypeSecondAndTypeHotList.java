package cn.priririo.dsf.userclient.Bean;

/**
 * One shop type of the shop home, hot or second level: id, name and picture.
 */
public class findTypeSecondAndTypeHotList {

    private String typeId;
    private String typeName;
    private String fileId;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
