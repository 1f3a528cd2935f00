/*
 * Holds one file id, exposed read-only through getFileId.
 */
package cn.priririo.dsf.userclient.Bean;

public class FileRecords {
    private String fileId;

    public String getFileId() {
        return fileId;
    }
}
