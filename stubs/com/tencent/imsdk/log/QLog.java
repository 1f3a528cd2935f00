// Stand-in for the IM SDK log (com.tencent.imsdk.log.QLog), written from this project's callers;
// writes to the Android log.
package com.tencent.imsdk.log;

import android.util.Log;

public class QLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
