/*
 * Holds one comment label name, exposed only through a getter.
 */
package cn.priririo.dsf.userclient.Bean;

public class selectCommentByOrderIdForWorker {
    private String commentLabelName;

    public String getCommentLabelName() {
        return commentLabelName;
    }
}
