/*
 * Shows a full-screen prompt for a worker's request to start work on an order and sends the user's
 * answer to the server. The constructor takes a JSON string whose avatar id, worker name, address,
 * category name and order id fields fill the prompt. Confirm or cancel calls action, which posts
 * the answer and, on a success code, opens the order detail screen; tapping the order row opens
 * that screen directly. Neither the back key nor the window's own dismiss requests close the
 * prompt; dissMiss sets the closing flag that the overridden dismiss checks.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.priririo.dsf.userclient.DIANDIAN.Order.DOrderDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GlideLoadUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;
import com.zhy.autolayout.utils.AutoUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 类的作用: 确认开工弹框
 */
public class PopStartWork {

    PopupWindow mPopupWindow;
    View view;

    TextView tv_confirm, tv_cancle, tv_address, tv_num, tv_name;
    LinearLayout ll_bg,ll_click;
    ImageView profile_image;
    Context mContext;
    /**
     * JSON text of the start request; each field is read on demand with GsonUtil.getFieldValue.
     */
    String data = "";
    /**
     * Set by dissMiss and never reset, so after the first dissMiss every later dismiss call closes
     * the popup too.
     */
    boolean closing = false;

    public PopStartWork(Context context,String data) {
        mContext = context;
        this.data = data;
        initPop();
    }

    /**
     * 初始化弹框
     */
    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_startwork, null);
        mPopupWindow = new PopupWindow() {
            @Override
            public void dismiss() {
                // A focusable popup's own frame takes the back key before the key listener below
                // and calls this; only dissMiss closes the prompt.
                if (closing) {
                    super.dismiss();
                }
            }
        };
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // The content view must be focusable in touch mode to receive key events for the listener
        // below.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 拦截返回键，弹框不关闭
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Consuming the back key here keeps it from reaching the popup, so the prompt
                    // stays up.
                    return true;
                } else {
                    return false;
                }

            }
        });
        AutoUtils.auto(view);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);

        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        profile_image = (ImageView)view.findViewById(R.id.profile_image);

        // The avatar is loaded only when an id is present, from AppApi.url +
        // "/common/getImage?fileId=" + id; otherwise the layout's default image stays.
        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "receiverWorkerAvatarId")))
            GlideLoadUtils.getInstance().glideLoad(mContext, AppApi.url + "/common/getImage?fileId=" + GsonUtil.getFieldValue(data, "receiverWorkerAvatarId"), profile_image);

        // Appends the request text to the worker name; a name of "Li" shows "Li发来开工申请".
        tv_name.setText(GsonUtil.getFieldValue(data, "receiverWorkerName") + "发来开工申请");

        tv_address.setText(GsonUtil.getFieldValue(data, "address"));
        tv_num.setText(GsonUtil.getFieldValue(data, "categoryName"));



        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the tapped button blocks a second request while one is pending; both
                // callbacks in action enable it again.
                tv_confirm.setEnabled(false);
                action("true");
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_cancle.setEnabled(false);
                action("false");
            }
        });
        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
        // An empty listener makes the card consume taps, so they do nothing.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ll_click = (LinearLayout) view.findViewById(R.id.ll_click);
        ll_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP reuses an order detail screen already in the task and clears the
                // screens above it, rather than stacking another copy.
                Intent intent = new Intent(mContext, DOrderDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("orderId", GsonUtil.getFieldValue(data, "orderId"));
                mContext.startActivity(intent);
                dissMiss();
            }
        });

    }

    /**
     * Builds the request body by hand from bool and the order id. For example, action("true") with
     * orderId "88" sends {"ifAgree": true,"orderId": "88"}; bool must be "true" or "false" to stay
     * valid JSON.
     */
    public void action(String bool) {
        AppApi.getInstance().confirmServiceResult("{\"ifAgree\": " + bool + ",\"orderId\": \"" + GsonUtil.getFieldValue(data, "orderId") + "\"}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A code of "0" means the answer was accepted, and the order detail screen opens.
                // Any other code shows the server's msg, if there is one.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    Intent intent = new Intent(mContext, DOrderDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("orderId", GsonUtil.getFieldValue(data, "orderId"));
                    mContext.startActivity(intent);
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // The prompt closes after any server reply, accepted or not. On a network error it
                // stays open so the user can try again.
                dissMiss();
                tv_confirm.setEnabled(true);
                tv_cancle.setEnabled(true);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                tv_confirm.setEnabled(true);
                tv_cancle.setEnabled(true);
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }

    /**
     * True only when the popup window is currently showing.
     */
    public boolean isShowing() {
        boolean shows = false;
        if (mPopupWindow.isShowing() && EmptyUtils.isNotEmpty(mPopupWindow)) {
            shows = true;
        }
        return shows;
    }

    /**
     * Sets closing first so the overridden dismiss lets the call through.
     */
    public void dissMiss() {
        closing = true;
        mPopupWindow.dismiss();
    }

    public void show(View view) {
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
