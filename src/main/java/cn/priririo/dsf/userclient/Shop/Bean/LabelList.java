/*
 * Pairs a comment tag's id with its display name as two independent strings that nothing here
 * links or checks. It is a separate type from the nested LabelList classes in CommentMerchant and
 * CommentRider.
 */
package cn.priririo.dsf.userclient.Shop.Bean;

public class LabelList {

    private String commentTagsId;
    private String commentTagsName;

    public void setCommentTagsId(String commentTagsId) {
        this.commentTagsId = commentTagsId;
    }

    public String getCommentTagsId() {
        return commentTagsId;
    }

    public void setCommentTagsName(String commentTagsName) {
        this.commentTagsName = commentTagsName;
    }

    public String getCommentTagsName() {
        return commentTagsName;
    }

}
