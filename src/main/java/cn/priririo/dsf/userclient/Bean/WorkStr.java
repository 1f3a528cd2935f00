package cn.priririo.dsf.userclient.Bean;

/**
 * Posted on the EventBus with the raw list when several orders are in progress.
 */
public class WorkStr {
    private String data;

    public WorkStr(String data) {
        this.data = data;
    }
}
