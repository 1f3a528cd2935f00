/*
 * Opens a chat screen for the ChatInfo passed as JSON in the "chatStr" extra, and styles the
 * ChatLayout message list. For ids starting with "W", setListener first calls hasNotCompleteOrder
 * with the rest of the id. The chat is set up only after a successful reply, which also decides
 * whether the input layout's tv_cant notice is shown; other ids are set up at once. The cover view
 * stays until one of these paths hides it, and each socket message repeats the check for "W" ids.
 * chatInfo is filled in initParms and read by setListener and onEvent, so initParms must run
 * before them.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.gyf.barlibrary.ImmersionBar;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DChatActivity extends BaseActivity {
    ChatLayout chatLayout;
    ImageView iv_back;
    TextView tv_title;
    String chatStr = "";
    ChatInfo chatInfo = new ChatInfo();
    View cover;

    @Override
    public void widgetClick(View view) {

    }

    @Override
    public int bindLayout() {
        return R.layout.d_ui_chat;
    }

    @Override
    public void initParms(Bundle parms) {
        checkIMLogin();
        // The extras must carry "chatStr" holding a ChatInfo as JSON, because chatInfo is used
        // without a null check in setListener and onEvent.
        chatStr = parms.getString("chatStr");
        chatInfo = GsonUtil.parseJsonToBean(chatStr, ChatInfo.class);


        setSysUiColor(false);
        setSteepStatusBar(false);
        // On API 23 and later the decor view is switched to a light status bar and its color is
        // set directly. ImmersionBar then applies its own status bar color and keyboardEnable,
        // which keeps the input above the soft keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.parseColor("#57A8FF"));
        }
        ImmersionBar.with(this).keyboardEnable(true).statusBarColor(R.color.custom_ziti_color).init();

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        chatLayout = $(R.id.chat_layout);
        iv_back = $(R.id.iv_back);
        tv_title = $(R.id.tv_title);
        cover = $(R.id.cover);

    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput(iv_back);
                finish();
            }
        });
        Log.e("immmmmmmm", "doBusiness: "+TIMManager.getInstance().getLoginUser());
        tv_title.setText(chatInfo.getChatName());
        // The first character of the id picks the path. For example, "W42" sends workId "42" to
        // getCanChat, while any other id hides the cover and sets up the chat immediately. An
        // empty id makes substring throw.
        if(chatInfo.getId().substring(0,1).equals("W")) {
            getCanChat(chatInfo.getId().substring(1));
        }else{
            cover.setVisibility(View.GONE);
            initChatStyle();
        }

    }

    @Override
    public void doBusiness(Context mContext) {
    }

    public void initChatStyle(){
        chatLayout.initDefault();
        // The input layout receives the stored login token before setChatInfo binds the
        // conversation.
        chatLayout.getInputLayout().token = getSharedPreferences("token");
        chatLayout.setChatInfo(chatInfo);
        // This drawable draws nothing, and getOpacity returns -3 (PixelFormat.TRANSLUCENT), so the
        // chat time bubble gets no visible background.
        Drawable myDrawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return -3;
            }
        };
        // Every avatar is drawn 48 by 48 with radius 50 and uses the app logo; left and right
        // message text get different colors.
        chatLayout.getMessageLayout().setAvatarRadius (50);
        chatLayout.getMessageLayout().setAvatarSize (new int[]{48, 48});
        chatLayout.getMessageLayout().setChatTimeBubble (myDrawable);
        chatLayout.getMessageLayout().setAvatar(R.mipmap.dicon_logo);
        chatLayout.getMessageLayout().setChatTimeFontColor (Color.parseColor("#999999"));
        chatLayout.getMessageLayout().setLeftChatContentFontColor (Color.parseColor("#ffffff"));
        chatLayout.getMessageLayout().setRightChatContentFontColor (Color.parseColor("#333333"));
        // Only long clicks act, opening the message's pop menu; avatar clicks do nothing.
        chatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {

            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                chatLayout.getMessageLayout().showItemPopMenu(position, messageInfo, view);

            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {

            }
        });
    }

    /**
     * 判断是否可以对话
     * @param workId
     */
    public void getCanChat(String workId){
        // The body is built by string concatenation: workId "42" gives {"workerId": "42"}.
        String jsonLogin = "{\"workerId\": \"" + workId + "\"}";
        AppApi.getInstance().hasNotCompleteOrder(jsonLogin, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String msg = GsonUtil.getFieldValue(s, "msg");
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    // The chat is set up on every successful reply, including the repeats
                    // triggered from onEvent, and before tv_cant is touched.
                    initChatStyle();
                    String data = GsonUtil.getFieldValue(s, "data");
                    if(EmptyUtils.isNotEmpty(data)){
                        // tv_cant is shown only when the server reports "false" for
                        // hasNotCompleteOrder, and hidden for any other value.
                        if (GsonUtil.getFieldValue(data, "hasNotCompleteOrder").equals("false")) {
                            chatLayout.getInputLayout().tv_cant.setVisibility(View.VISIBLE);
                        }else {
                            chatLayout.getInputLayout().tv_cant.setVisibility(View.GONE);
                        }
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(msg)) {
                        showToast(msg);
                    }
                }
                // The cover is removed after any reply that reaches onSuccess, including error
                // codes. onError only shows a toast and leaves the cover in place.
                cover.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        PopupNoticeWindowMana(msg, iv_back);
        // On each socket message, ids with the "W" prefix are checked again with the id after the
        // prefix.
        if(chatInfo.getId().substring(0,1).equals("W")) {
            getCanChat(chatInfo.getId().substring(1));
        }
    }


    @Override
    protected void onDestroy() {
        // The chat is exited on the layout before the base class teardown runs.
        chatLayout.exitChat();
        super.onDestroy();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Every start, including startActivity, passes through checkDoubleClick, and the start is
        // dropped when it returns false.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
