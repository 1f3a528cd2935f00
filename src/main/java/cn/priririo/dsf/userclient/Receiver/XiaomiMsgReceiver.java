/*
 * Handles Mi Push callbacks. When the "register" command reports result code 0, its first argument
 * is stored as the registration id in the static mRegId, where other code can read it. Other
 * commands and failed registrations leave mRegId unchanged. Arriving notification messages are
 * passed on to the base class and their content is logged.
 */
package cn.priririo.dsf.userclient.Receiver;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiMsgReceiver extends PushMessageReceiver {
    private static final String TAG = "XiaomiMsgReceiver";

    public static String mRegId = null;

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Takes the first command argument, or null when the list is null or empty; for a
        // successful register this becomes mRegId.
        String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        Log.d(TAG, "cmd: " + command + " | arg: " + cmdArg + " | result: " + message.getResultCode() + " | reason: " + message.getReason());

        if ("register".equals(command)) {
            // Only result code 0 stores the id; any other code keeps the previous mRegId, which
            // may still be null.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg;
            }
        }
        Log.d(TAG, "regId: " + mRegId);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        Log.d(TAG, "miPushMessage: " + miPushMessage.getContent());
    }
}
