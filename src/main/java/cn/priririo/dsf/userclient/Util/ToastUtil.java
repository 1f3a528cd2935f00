/*
 * Shows centered toasts through one method, showToast. The short and long overloads fill in the
 * application context, for plain strings or string resource IDs. Three exact token error messages
 * are swapped for a fixed notice that the account has logged in on another phone. Any other text
 * is shown unchanged.
 */
package cn.priririo.dsf.userclient.Util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import cn.priririo.dsf.userclient.Base.BaseApplication;

public class ToastUtil {

    /**
     * The context is captured once, when the class is loaded. The overloads that rely on it need
     * BaseApplication.getInstance() to have returned a non-null instance by then.
     */
    private static Context mContext = BaseApplication.getInstance();

    /**
     * 将Toast信息放在应用程序内部使用
     *
     * @param msg   String 消息
     */
    public static void showToastLong(String msg) {
        showToast(mContext, msg, Toast.LENGTH_LONG);
    }

    public static void showToastShort(String msg) {
        showToast(mContext, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(int resId) {
        showToast(mContext, mContext.getString(resId),
                Toast.LENGTH_LONG);
    }

    public static void showToastShort(int resId) {
        showToast(mContext, mContext.getString(resId),
                Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int length) {

        // The text must not be null. Matching is exact, so a message with extra words around these
        // phrases is shown as is.
        if(text.equals("缺少TOKEN")||text.equals("TOKEN错误")||text.equals("TOKEN过期")){
            Toast toast;
            // The toast is created with empty text and the text is set afterwards. Both branches
            // then center it on screen.
            toast = Toast.makeText(context, "", length);
            toast.setText("该账号已在其他手机登录");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }else {
            Toast toast;
            toast = Toast.makeText(context, "", length);
            toast.setText(text);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }
}
