/*
 * Read-only payment option: id, name, payment channel and wallet total, all strings with no
 * parsing.
 */
package cn.priririo.dsf.userclient.Bean;

public class Pay {
    private String id;
    private String name;
    private String payChannel;
    private String walletTotal;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getWalletTotal() {
        return walletTotal;
    }
}
