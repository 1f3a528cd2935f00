/*
 * Holds one name string behind a getter; it has no setter.
 */
package cn.priririo.dsf.userclient.Bean;

public class CertificateList {
    private String name;

    public String getName() {
        return name;
    }
}
