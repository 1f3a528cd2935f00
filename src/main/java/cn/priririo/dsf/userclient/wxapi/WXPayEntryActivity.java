/*
 * Receives WeChat payment results from the SDK and reports them over EventBus before closing.
 * onCreate and onNewIntent pass the intent to the IWXAPI, which calls onResp. Every outcome posts
 * the string "WXPAYSUCCESS" and finishes the activity. Only ERR_OK also posts a SocketMsg with
 * code "55555" and no data, and shows the success toast.
 */
package cn.priririo.dsf.userclient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.priririo.dsf.userclient.Base.BaseApplication;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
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
        // This keeps getIntent in step with the latest payment callback intent.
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
        // The branches cover success, general error and user cancel, and a final else catches
        // every other code. All four branches end in finish.
        if(resp.errCode==BaseResp.ErrCode.ERR_OK){

            SocketMsg msg = new SocketMsg();
            msg.setCode("55555");
            EventBus.getDefault().post(msg);

            // Because this same string is posted on every branch, including failure and cancel, a
            // subscriber cannot treat it as proof of payment. Success is marked only by the
            // SocketMsg above.
            EventBus.getDefault().post("WXPAYSUCCESS");

            //支付成功
            Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_LONG).show();
            finish();

        }else  if(resp.errCode==BaseResp.ErrCode.ERR_COMM){
            //一般错误
            Toast.makeText(WXPayEntryActivity.this, "授权失败", Toast.LENGTH_LONG).show();
            EventBus.getDefault().post("WXPAYSUCCESS");
            finish();

        }else  if(resp.errCode==BaseResp.ErrCode.ERR_USER_CANCEL){
            //用户取消支付
            Toast.makeText(WXPayEntryActivity.this, "用户取消了支付", Toast.LENGTH_LONG).show();
            EventBus.getDefault().post("WXPAYSUCCESS");
            finish();
        } else {
            EventBus.getDefault().post("WXPAYSUCCESS");
            finish();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The launch proceeds only when checkDoubleClick accepts the intent. Otherwise the request
        // is silently skipped.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
