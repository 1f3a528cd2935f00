package cn.priririo.dsf.userclient.Util;

import android.content.Intent;
import android.os.SystemClock;

/**
 * 防止重复打开同一界面
 */
public class CheckDoubleUtil {

    /**
     * A launch of the same target within this many milliseconds of the last one is a repeat.
     */
    private static final long INTERVAL = 500;

    private static CheckDoubleUtil instance;

    private String lastTag;
    private long lastTime;

    public static synchronized CheckDoubleUtil getInstance() {
        if (instance == null) {
            instance = new CheckDoubleUtil();
        }
        return instance;
    }

    /**
     * Returns false when the intent names the same target (component, else action) as the
     * previous accepted launch and less than 500 ms have passed; true otherwise, and then records
     * this launch.
     */
    public synchronized boolean checkDoubleClick(Intent intent) {
        String tag;
        if (intent.getComponent() != null) {
            tag = intent.getComponent().getClassName();
        } else {
            tag = intent.getAction();
        }
        long now = SystemClock.uptimeMillis();
        if (tag != null && tag.equals(lastTag) && now - lastTime < INTERVAL) {
            return false;
        }
        lastTag = tag;
        lastTime = now;
        return true;
    }
}
