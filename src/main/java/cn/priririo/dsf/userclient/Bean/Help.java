/*
 * Read-only entry of an id, a name and its answer text, all strings.
 */
package cn.priririo.dsf.userclient.Bean;

public class Help {
    private String id;
    private String name;
    private String answer;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAnswer() {
        return answer;
    }
}
