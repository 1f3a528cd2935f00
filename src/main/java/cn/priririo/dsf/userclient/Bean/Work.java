package cn.priririo.dsf.userclient.Bean;

/**
 * ifLast is "true" for a category with no sub-categories.
 */
public class Work {
    private String id;
    private String name;
    private String ifLast;

    public Work(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIfLast() {
        return ifLast;
    }
}
