/*
 * Holds one image's file id, read-only and null until filled.
 */
package cn.priririo.dsf.userclient.Bean;

public class Photo {
    private String fileId;

    public String getFileId() {
        return fileId;
    }
}
