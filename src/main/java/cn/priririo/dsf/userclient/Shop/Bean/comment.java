/*
 * Groups one order's review into a merchant part and a rider part, keyed by the store order id.
 * Either part may be left null, since nothing requires both. Setters keep the given objects by
 * reference.
 */
package cn.priririo.dsf.userclient.Shop.Bean;

public class comment {

    private CommentMerchant commentMerchant;
    private CommentRider commentRider;
    private String storeOrderId;

    public void setCommentMerchant(CommentMerchant commentMerchant) {
        this.commentMerchant = commentMerchant;
    }

    public CommentMerchant getCommentMerchant() {
        return commentMerchant;
    }

    public void setCommentRider(CommentRider commentRider) {
        this.commentRider = commentRider;
    }

    public CommentRider getCommentRider() {
        return commentRider;
    }

    public void setStoreOrderId(String storeOrderId) {
        this.storeOrderId = storeOrderId;
    }

    public String getStoreOrderId() {
        return storeOrderId;
    }


}
