package cn.priririo.dsf.userclient.Shop.Bean;

/**
 * One tag of the user's comment.
 */
public class storelabelListDetail {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
