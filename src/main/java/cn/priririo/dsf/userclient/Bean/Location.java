package cn.priririo.dsf.userclient.Bean;

/**
 * Posted on the EventBus with the located city.
 */
public class Location {
    private String info;

    public void setInfo(String info) {
        this.info = info;
    }
}
