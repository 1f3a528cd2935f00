/*
 * Holds one cancel reason's id and its display text; both strings start null and setters do no
 * checks.
 */
package cn.priririo.dsf.userclient.Shop.Order;

/**
 * One cancel reason the user can pick.
 */
public class CancleReason {

    private String id;
    private String cause;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }
}
