/*
 * Asks the user to confirm unbinding a bank card and, on confirm, asks the server to remove it.
 * The constructor keeps the card id and builds the popup; cancel closes it, and confirm calls
 * unbind. On a success code unbind shows a toast, posts "RefreshMyBankCardList" on the default
 * EventBus so subscribers can reload the card list, and closes the popup. Otherwise the popup
 * stays open with the server message or a network-error toast.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;
import com.zhy.autolayout.utils.AutoUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 类的作用: 解绑银行卡
 */
public class PopUnbindCard {

    PopupWindow mPopupWindow;
    View view;
    TextView tv_confirm, tv_cancle;
    LinearLayout ll_bg;
    Context mContext;

    /**
     * Card id sent unchanged to removeBankCard.
     */
    String BankId = "";

    public PopUnbindCard(Context context, String BankId) {
        mContext = context;
        this.BankId = BankId;
        initPop();
    }

    /**
     * 初始化弹框
     */
    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_unbindcard, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);

        AutoUtils.auto(view);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling confirm blocks a second unbind request while one is pending; both
                // callbacks enable it again.
                tv_confirm.setEnabled(false);
                unbind();
            }
        });

        ll_bg = (LinearLayout)view.findViewById(R.id.ll_bg);
        // An empty listener makes the content panel consume taps, so they do nothing.
        ll_bg.setOnClickListener(v -> {
        });

    }


    /**
     * 解绑银行卡
     */
    public void unbind() {
        // A code of "0" means the card was removed; any other code shows the server's msg, if
        // there is one, and leaves the popup open.
        AppApi.getInstance().removeBankCard(BankId, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    Toast.makeText(mContext, "解除绑定成功", Toast.LENGTH_LONG).show();
                    // String event that EventBus delivers to subscribers of String; they compare
                    // the text to decide to reload the card list.
                    EventBus.getDefault().post("RefreshMyBankCardList");
                    PopUnbindCard.this.dissMiss();
                }else{
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Re-enabled after every server reply, so the user can retry after a refusal.
                tv_confirm.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On a network failure the popup stays open with confirm enabled and shows the
                // shared network-error text.
                super.onError(call, response, e);
                tv_confirm.setEnabled(true);
                Toast.makeText(mContext, KeyParams.NotWork, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void dissMiss() {
        mPopupWindow.dismiss();
    }

    public void show(View view) {
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
