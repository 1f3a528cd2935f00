// Stand-in for the IM SDK (com.tencent.imsdk), written from this project's callers: a vendor push
// token with its business id, kept by TIMManager.setOfflinePushToken.
package com.tencent.imsdk;

public class TIMOfflinePushToken {
    private final long bussid;
    private final String token;

    public TIMOfflinePushToken(long bussid, String token) {
        this.bussid = bussid;
        this.token = token;
    }

    public long getBussid() {
        return bussid;
    }

    public String getToken() {
        return token;
    }
}
