/*
 * Read-only note text with its creation time, both strings.
 */
package cn.priririo.dsf.userclient.Bean;

public class Rate {
    private String noteContent;
    private String createTime;

    public String getNoteContent() {
        return noteContent;
    }

    public String getCreateTime() {
        return createTime;
    }
}
