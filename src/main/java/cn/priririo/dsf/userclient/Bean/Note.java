/*
 * Pairs a logTime string with a logStatus string. Both start null and are stored exactly as given,
 * without parsing.
 */
package cn.priririo.dsf.userclient.Bean;

public class Note {
    String logTime;
    String logStatus;

    public String getLogStatus() {
        return logStatus;
    }

    public void setLogStatus(String logStatus) {
        this.logStatus = logStatus;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }
}
