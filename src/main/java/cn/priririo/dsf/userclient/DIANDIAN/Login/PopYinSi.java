/*
 * Shows a full-screen popup that asks the user to accept the user agreement and the privacy terms,
 * and reports the choice as a String event on the default EventBus. The constructor builds the
 * whole popup once, and show and dissMiss only open and close it. Two clickable spans in the
 * message text call getData, which fetches a document URL from the server and opens it in WebAty.
 * isClickFast throttles those taps through the shared lastClickTime.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.priririo.dsf.userclient.DIANDIAN.Order.WebAty;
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

public class PopYinSi {

    /**
     * Time of the previous isClickFast call, in epoch milliseconds. It starts at 0, so the first
     * tap always passes.
     */
    private long lastClickTime;
    Context mContext;
    View view;
    PopupWindow mPopupWindow;
    LinearLayout ll_bg;
    TextView tv_cancle, tv_confirm, tv_content;
    private String url;

    public PopYinSi(Context mContext) {
        this.mContext = mContext;
        initPop();

    }

    public void initPop() {
        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_yinsi, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);
        ll_bg = view.findViewById(R.id.ll_bg);
        // An empty listener still makes the background clickable, so taps on it are consumed and
        // do nothing instead of passing through.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_cancle = view.findViewById(R.id.tv_cancle);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_content = view.findViewById(R.id.tv_content);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and confirm both close the popup after posting. What happens next is left
                // to whichever subscriber handles these strings.
                EventBus.getDefault().post("DisAgreeYinSi");
                dissMiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post("AgreeYinSi");
                dissMiss();
            }
        });
        // A transparent highlight hides the colored block a TextView draws over a link while it is
        // pressed.
        tv_content.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        String s = "您可以阅读《用户协议》和《个人隐私及保护》了解详细信息。在您同意并接受全部条款后，可点击“同意”开始接受我们的服务。";
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(s);
        // The offsets are character indices into s. 5 to 11 covers the first bracketed title
        // including its brackets, and 12 to 21 covers the second, so any edit to the sentence
        // means recomputing both ranges.
        ssBuilder.setSpan(new XieYiClick(), 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssBuilder.setSpan(new YinSiClick(), 12, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(ssBuilder);

    }
    /**
     * Returns true, meaning the tap is allowed, when at least MIN_CLICK_DELAY_TIME ms have passed
     * since the previous call. lastClickTime is updated on every call, rejected ones too. After a
     * tap at t, a tap at t+1500 is refused but moves the mark, so the next accepted tap needs
     * t+3500 or later.
     */
    public boolean isClickFast() {
        long currentTime = System.currentTimeMillis();
        boolean isAllowClick;
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            isAllowClick = true;
        } else {
            isAllowClick = false;
        }
        lastClickTime = currentTime;
        return isAllowClick;
    }
    private static final int MIN_CLICK_DELAY_TIME = 2000;
    public void dissMiss() {
        mPopupWindow.dismiss();
    }

    /**
     * Anchored to the bottom of v's window with no offset. Because width and height are
     * MATCH_PARENT, the popup fills that window.
     */
    public void show(View v) {
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 用户协议点击事件
     */
    private class XieYiClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Throttled so repeated taps within two seconds do not start several requests and
            // screens.
            if (isClickFast()) {
                getData("111", "用户服务协议");
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Not calling super keeps the default underline off, so only this link color is
            // applied.
            ds.setColor(Color.parseColor("#57A8FF"));
        }
    }

    /**
     * 个人隐私及保护点击事件
     */
    private class YinSiClick extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (isClickFast()) {
                getData("113", "个人隐私及保护");
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#57A8FF"));
        }
    }

    /**
     * type selects the document on the server, 111 for the user agreement and 113 for privacy.
     * title becomes the WebAty title.
     */
    private void getData(String type, String title) {
        AppApi.getInstance().selectProtocol(type, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A code of "0" means success. The url sits inside the nested data object, so it
                // is parsed in two steps, and nothing opens when it is empty.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    url = GsonUtil.getFieldValue(data, "url");
                    if (EmptyUtils.isNotEmpty(url)) {
                        Intent intent = new Intent(mContext, WebAty.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        mContext.startActivity(intent);
                    }
                } else {
                    // Any other code shows the server's msg as a long toast, but only if msg is
                    // non-empty.
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        ToastUtil.showToastLong(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Request failures show the generic KeyParams.NotWork message instead of any
                // server text.
                ToastUtil.showToastLong(KeyParams.NotWork);
            }
        });
    }

}
