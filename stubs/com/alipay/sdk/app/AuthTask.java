// Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app), written from this project's callers.
// No Alipay client exists here: every authorisation answers "6001" (cancelled) with an empty result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return PayTask.cancelled();
    }
}
