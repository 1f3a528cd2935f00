/*
 * Pairs an id with an industry name; both are read-only strings.
 */
package cn.priririo.dsf.userclient.Bean;

public class FindAllIndustryListNoPage {
    private String id;
    private String industryName;

    public String getId() {
        return id;
    }

    public String getIndustryName() {
        return industryName;
    }
}
