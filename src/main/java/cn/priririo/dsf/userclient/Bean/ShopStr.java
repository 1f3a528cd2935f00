package cn.priririo.dsf.userclient.Bean;

/**
 * Event carrying the JSON text of a shop's detail to the shop screen's fragments.
 */
public class ShopStr {

    private String data;

    public ShopStr(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
