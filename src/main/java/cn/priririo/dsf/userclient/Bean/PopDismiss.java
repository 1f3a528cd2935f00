/*
 * Wraps one string, dissmiss, which is given at construction and can be replaced through its
 * setter.
 */
package cn.priririo.dsf.userclient.Bean;

public class PopDismiss {
    String dissmiss;

    public String getDissmiss() {
        return dissmiss;
    }

    public void setDissmiss(String dissmiss) {
        this.dissmiss = dissmiss;
    }

    public PopDismiss(String dissmiss) {
        this.dissmiss = dissmiss;

    }
}
