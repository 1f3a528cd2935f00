// Stand-in for JPush's JPushInterface (cn.jpush.android.api), written from this project's callers.
// There is no push service here: alias calls are accepted and hand on nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }
}
