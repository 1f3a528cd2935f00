/*
 * Holds one category name string, read-only and null until filled.
 */
package cn.priririo.dsf.userclient.Bean;

public class CategoryList {
    private String categoryName;

    public String getCategoryName() {
        return categoryName;
    }
}
