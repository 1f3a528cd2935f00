// Stand-in for MiPush's MiPushCommandMessage (com.xiaomi.mipush.sdk), written from this project's
// callers.
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
    /**
     * Unlike MiPush's class, nothing sets these; getters give null or 0.
     */
    private String command;
    private List<String> commandArguments;
    private long resultCode;
    private String reason;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "command=" + command + ", arguments=" + commandArguments + ", resultCode=" + resultCode
                + ", reason=" + reason;
    }
}
