/*
 * Read-only record of one service entry: its own id and a broadcast service id, an int service
 * type, content, unit and total prices as text, description, scope and an int distance.
 */
package cn.priririo.dsf.userclient.Bean;

/**
 * distance is in metres.
 */
public class InfoList {
    private String id;
    private String broadcastServiceId;
    /**
     * This field and distance are primitive ints, so a missing value reads as 0 and cannot be told
     * apart from a real 0.
     */
    private int serviceType;
    private String serviceContent;
    /**
     * Both prices are strings; parse them before comparing or adding.
     */
    private String servicePrice;
    private String totalPrice;
    private String serviceDescription;
    private String serviceScope;
    private int distance;

    public String getId() {
        return id;
    }

    public String getBroadcastServiceId() {
        return broadcastServiceId;
    }

    public int getServiceType() {
        return serviceType;
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public String getServiceScope() {
        return serviceScope;
    }

    public int getDistance() {
        return distance;
    }
}
