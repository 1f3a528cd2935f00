/*
 * Mutable holder of rider profile fields, all strings with paired getters and setters and no
 * checks; every field is null until set.
 */
package cn.priririo.dsf.userclient.Shop.Bean;

/**
 * The rider shown on the rider page. Counts and the score are text.
 */
public class workerRider {

    private String id;
    private String userName;
    private String avatarId;
    private String tips;
    private String receiveNum;
    /**
     * Kept as text, so showing it as stars through DisplayUtil.star_Number needs a non-empty
     * value, because that method reads the first character.
     */
    private String riderAvgScore;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * An id rather than a picture; turning it into an image is left to the caller.
     */
    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getReceiveNum() {
        return receiveNum;
    }

    public void setReceiveNum(String receiveNum) {
        this.receiveNum = receiveNum;
    }

    public String getRiderAvgScore() {
        return riderAvgScore;
    }

    public void setRiderAvgScore(String riderAvgScore) {
        this.riderAvgScore = riderAvgScore;
    }
}
