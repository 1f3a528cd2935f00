package cn.priririo.dsf.userclient.Bean;

/**
 * Posted on the EventBus by the order detail so the order lists update the row they opened.
 */
public class UpdateData {
    private String status;
    private String visitPayStatus;
    private String time;
    private String money;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVisitPayStatus() {
        return visitPayStatus;
    }

    public void setVisitPayStatus(String visitPayStatus) {
        this.visitPayStatus = visitPayStatus;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
