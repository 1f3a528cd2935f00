/*
 * Holds a title, summary, release time, image id and protocol URL as read-only strings; nothing in
 * the class assigns them, so each stays null unless reflection fills it.
 */
package cn.priririo.dsf.userclient.Bean;

public class Act {
    private String title;
    private String summary;
    private String releaseTime;
    private String imgId;
    private String protocolUrl;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getImgId() {
        return imgId;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }
}
