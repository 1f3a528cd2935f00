/*
 * Handles the reply to a request made from the home activity. When the JSON "code" is "0", it
 * reads "url" from "data" and opens WebAty with that url and a fixed title. When the code equals
 * AppApi.tokenDespire, it calls ExitLogin; otherwise it toasts the server "msg" if there is one.
 */
package cn.priririo.dsf.userclient.UI;

import android.content.Intent;

import cn.priririo.dsf.userclient.DIANDIAN.Order.WebAty;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

class DHomeActivity$11 extends StringCallback {
    final DHomeActivity homeActivity;

    DHomeActivity$11(DHomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    public void onSuccess(String str, Call call, Response response) {
        // Fields are read by name from the raw JSON text, and "data" is itself JSON text, so "url"
        // needs a second read.
        if ("0".equals(GsonUtil.getFieldValue(str, "code"))) {
            String fieldValue = GsonUtil.getFieldValue(str, "data");
            if (EmptyUtils.isNotEmpty(fieldValue)) {
                fieldValue = GsonUtil.getFieldValue(fieldValue, "url");
                if (EmptyUtils.isNotEmpty(fieldValue)) {
                    Intent intent = new Intent(homeActivity, WebAty.class);
                    intent.putExtra("url", fieldValue);
                    intent.putExtra("title", "金牌服务介绍");
                    homeActivity.startActivity(intent);
                }
            }
        } else if (GsonUtil.getFieldValue(str, "code").equals(AppApi.tokenDespire)) {
            homeActivity.ExitLogin();
        } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(str, "msg"))) {
            homeActivity.showToast(GsonUtil.getFieldValue(str, "msg"));
        }
        // This runs after every branch, including code "0" with an empty data or url, where
        // nothing else happens.
        homeActivity.dismissProgressDialog();
    }

    public void onError(Call call, Response response, Exception exception) {
        super.onError(call, response, exception);
        // A failed request shows the fixed KeyParams.NotWork text instead of a server message,
        // then still dismisses the dialog.
        homeActivity.showToast(KeyParams.NotWork);
        homeActivity.dismissProgressDialog();
    }
}
