package cn.priririo.dsf.userclient.Bean;

/**
 * One goods category of a shop, shown in the category column.
 */
public class FoodType {

    private String classifyName;

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }
}
