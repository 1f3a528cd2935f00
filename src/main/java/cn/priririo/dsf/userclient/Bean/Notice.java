/*
 * Holds one notice: order id, classify and type codes, title, content, creation time and a read
 * flag, all strings. Only isRead has a setter, so the read state can change locally after loading
 * while the rest stays fixed.
 */
package cn.priririo.dsf.userclient.Bean;

public class Notice {
    private String orderId;
    private String classify;
    private String noticeType;
    private String title;
    private String content;
    private String createTime;
    private String isRead;

    public String getOrderId() {
        return orderId;
    }

    public String getClassify() {
        return classify;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
