/*
 * Read-only bank card record: id, bank name, card number, icon and phone, all strings. No setter
 * or constructor assigns them, so unset fields read as null.
 */
package cn.priririo.dsf.userclient.Bean;

public class Bank {
    private String id;
    private String bankName;
    private String cardNo;
    private String bankIcon;
    private String phone;

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getBankIcon() {
        return bankIcon;
    }

    public String getPhone() {
        return phone;
    }
}
