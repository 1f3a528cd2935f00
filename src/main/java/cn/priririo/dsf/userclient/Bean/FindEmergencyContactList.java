/*
 * Read-only contact entry of id, relation type, name and phone, all strings. The class does no
 * formatting or checks, so the phone is whatever text arrived.
 */
package cn.priririo.dsf.userclient.Bean;

public class FindEmergencyContactList {
    private String id;
    private String relationType;
    private String relationName;
    private String relationPhone;

    public String getId() {
        return id;
    }

    public String getRelationType() {
        return relationType;
    }

    public String getRelationName() {
        return relationName;
    }

    public String getRelationPhone() {
        return relationPhone;
    }
}
