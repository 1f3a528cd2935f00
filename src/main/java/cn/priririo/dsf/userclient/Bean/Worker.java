/*
 * Holds five strings about a worker, each with a plain getter and setter and null until set:
 * message account, user name, avatar id, worker user id and ifReceiver.
 */
package cn.priririo.dsf.userclient.Bean;

public class Worker {
    String messageAccount;
    String userName;
    String avatarId;
    String workerUserId;
    /**
     * ifReceiver is kept as a string, so callers compare its text rather than a boolean, and no
     * value is checked here.
     */
    String ifReceiver;

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getIfReceiver() {
        return ifReceiver;
    }

    public void setIfReceiver(String ifReceiver) {
        this.ifReceiver = ifReceiver;
    }

    public String getMessageAccount() {
        return messageAccount;
    }

    public void setMessageAccount(String messageAccount) {
        this.messageAccount = messageAccount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getWorkerUserId() {
        return workerUserId;
    }

    public void setWorkerUserId(String workerUserId) {
        this.workerUserId = workerUserId;
    }
}
