/*
 * Carries a single name string, read through getName; it is null if never filled.
 */
package cn.priririo.dsf.userclient.Bean;

public class Category {
    private String name;

    public String getName() {
        return name;
    }
}
