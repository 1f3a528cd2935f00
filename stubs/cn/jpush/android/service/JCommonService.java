// Stand-in for JPush's JCommonService (cn.jpush.android.service), written from this project's
// callers. A plain Android service that accepts no binding and does nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
