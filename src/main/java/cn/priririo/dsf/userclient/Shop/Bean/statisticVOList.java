/*
 * Holds a tag name and its count, the count as text rather than a number, so callers must parse
 * value before doing arithmetic. Both fields start null.
 */
package cn.priririo.dsf.userclient.Shop.Bean;

/**
 * A comment tag with how often it was given.
 */
public class statisticVOList {

    private String commentTagsName;
    private String value;

    public String getCommentTagsName() {
        return commentTagsName;
    }

    public void setCommentTagsName(String commentTagsName) {
        this.commentTagsName = commentTagsName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
