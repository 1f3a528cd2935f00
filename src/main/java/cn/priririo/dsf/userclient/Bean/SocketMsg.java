package cn.priririo.dsf.userclient.Bean;

/**
 * A live notice from the websocket, also posted on EventBus by the app itself. code picks the
 * action; data is text, often a JSON object such as {"orderId": "..."}, or a WeChat auth code.
 */
public class SocketMsg {
    String code;
    String data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
