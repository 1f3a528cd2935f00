/*
 * Holds a time entry made of a display string, a separate upload string and two int values,
 * pickLeft and pickRight. All four are set together by the constructor and can be changed later
 * through setters.
 */
package cn.priririo.dsf.userclient.Shop.Order;

public class PickTime {
    String ShowTime;
    String UploadTime;
    int pickLeft;
    int pickRight;

    public int getPickLeft() {
        return pickLeft;
    }

    public void setPickLeft(int pickLeft) {
        this.pickLeft = pickLeft;
    }

    public int getPickRight() {
        return pickRight;
    }

    public void setPickRight(int pickRight) {
        this.pickRight = pickRight;
    }

    public String getShowTime() {
        return ShowTime;
    }

    public void setShowTime(String showTime) {
        ShowTime = showTime;
    }

    public String getUploadTime() {
        return UploadTime;
    }

    public void setUploadTime(String uploadTime) {
        UploadTime = uploadTime;
    }

    /**
     * There is no no-argument constructor, so every instance needs all four values up front;
     * nothing checks them.
     */
    public PickTime(String showTime, String uploadTime,int pickLeft,int pickRight) {
        ShowTime = showTime;
        UploadTime = uploadTime;
        this.pickLeft = pickLeft;
        this.pickRight = pickRight;
    }
}
