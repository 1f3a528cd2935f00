/*
 * Opens WebAty with a url and a title extra, turning content that is not a web address into a
 * data: URL first.
 */
package cn.priririo.dsf.userclient.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import cn.priririo.dsf.userclient.DIANDIAN.Order.WebAty;

import java.nio.charset.StandardCharsets;

/**
 * 显示一段网页内容（或一个网址）：交给WebAty加载，网页内容以data:网址传入
 */
public class MLoadWebAty {

    public static void show(Context context, String content, String title) {
        String url = String.valueOf(content).matches("(?is)^https?://.*") ? content
                : "data:text/html;charset=utf-8;base64," + Base64.encodeToString(
                String.valueOf(content).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent intent = new Intent(context, WebAty.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
