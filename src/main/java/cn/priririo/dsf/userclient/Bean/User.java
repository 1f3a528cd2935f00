package cn.priririo.dsf.userclient.Bean;

/**
 * The signed-in user as stored under "User" in "load_cache" (the data object of a login
 * answer). Fields the JSON lacks stay null.
 */
public class User {
    String userId;
    String token;
    String phoneNumber;
    String messageAccount;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMessageAccount() {
        return messageAccount;
    }

    public void setMessageAccount(String messageAccount) {
        this.messageAccount = messageAccount;
    }
}
