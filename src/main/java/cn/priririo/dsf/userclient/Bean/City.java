package cn.priririo.dsf.userclient.Bean;

public class City {
    private String code;
    private int type;
    private String level;
    private String name;

    /**
     * type is the adapter's row kind (an ordinal of CityAdapter's ITEM_TYPE); the server sends none.
     */
    public City(String code, int type, String level, String name) {
        this.code = code;
        this.type = type;
        this.level = level;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }
}
