/*
 * Read-only id and name pair, both strings; unset fields are null.
 */
package cn.priririo.dsf.userclient.Bean;

public class HotWork {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
