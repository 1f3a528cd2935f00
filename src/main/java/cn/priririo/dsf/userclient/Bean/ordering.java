package cn.priririo.dsf.userclient.Bean;

/**
 * Event about a service order in progress: the order id and whether it should be shown.
 */
public class ordering {

    private boolean show;
    private String order;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
