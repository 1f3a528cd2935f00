/*
 * Receives WeChat SDK callbacks for login authorization and message sharing, reports them over
 * EventBus and then closes itself. onCreate and onNewIntent both pass the incoming intent to the
 * IWXAPI, which calls back into onResp. A granted authorization posts a SocketMsg with code
 * "55555" and the auth code as data. A successful share posts its transaction string when it
 * contains PopShare's success marker. Denial, cancel and error show a toast and finish.
 */
package cn.priririo.dsf.userclient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.priririo.dsf.userclient.Base.BaseApplication;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.pop.PopShare;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.LogUtil;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate; onNewIntent uses it without recreating it.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WXXXXXXXX", "cndb ");
        api = WXAPIFactory.createWXAPI(this, BaseApplication.WXAPPID);
        api.handleIntent(getIntent(), this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent rather than the one that
        // first launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);

    }

    //req是微信向APP请求数据
    @Override
    public void onReq(BaseReq req) {
    }

    //resp是APP向微信请求数据后的回调接口
    @Override
    public void onResp(BaseResp resp) {
        // The denied, cancelled and error cases each return, so they skip the share-type check
        // after the switch.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                Log.e("WXXXXXXXX", "33333333333 ");
                Toast.makeText(WXEntryActivity.this, "授权被拒绝", Toast.LENGTH_LONG).show();
                finish();
                return;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消授权
                Toast.makeText(WXEntryActivity.this, "取消授权", Toast.LENGTH_LONG).show();
                Log.e("WXXXXXXXX", "2222222222 ");
                finish();
                return;
            case BaseResp.ErrCode.ERR_COMM:
                //授权失败
                Toast.makeText(WXEntryActivity.this, "授权失败", Toast.LENGTH_LONG).show();
                Log.e("WXXXXXXXX", "111111111111 ");
                finish();
                return;
            case BaseResp.ErrCode.ERR_OK:
                // Share responses also arrive with ERR_OK, and only the type tells them apart from
                // an authorization. The transaction must be non-null for contains.
                if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    LogUtil.e("数据", "==========ConstantsAPI==回调====微信==============>" + resp.getType());
                    //分享回调
                    if (resp.transaction.contains(PopShare.MESSAGE_TRANSACTION_SUCCESS_SHARE)) {
                        EventBus.getDefault().post(resp.transaction);
                    }
                    finish();
                    break;
                }
                //用户同意
                SocketMsg msg = new SocketMsg();
                msg.setCode("55555");
                String code = ((SendAuth.Resp) resp).code;
                msg.setData(code);
                EventBus.getDefault().post(msg);
                finish();


                break;
            default:
                finish();
                break;
        }
        // This is reached only through a break, from the ERR_OK or default branches. For
        // share-type responses it logs the error code.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            Log.e("数据", ">>>errCode = " + resp.errCode);
            finish();
        }

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The launch goes ahead only when checkDoubleClick returns true for this intent. Otherwise
        // the call is dropped without starting anything.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
