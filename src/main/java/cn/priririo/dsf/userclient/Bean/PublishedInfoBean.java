/*
 * Holds one published entry: id, service content, position and plain address, release time, total
 * and remaining service counts, and an int status. Only status can be changed after loading.
 */
package cn.priririo.dsf.userclient.Bean;

/**
 * status 0 means taken down.
 */
public class PublishedInfoBean {
    private String id;
    private String serviceContent;
    private String positionAddress;
    private String address;
    private String releaseTime;
    /**
     * Counts and status are ints, so missing values read as 0; a 0 status is then the same as
     * taken down.
     */
    private int serviceCount;
    private int surplusServiceCount;
    private int status;

    public String getId() {
        return id;
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public String getPositionAddress() {
        return positionAddress;
    }

    public String getAddress() {
        return address;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public int getServiceCount() {
        return serviceCount;
    }

    public int getSurplusServiceCount() {
        return surplusServiceCount;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stores the new status as given, with no range check.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
