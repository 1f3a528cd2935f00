/*
 * Shows the message centre: the latest system notice, the latest activity, and the
 * instant-messaging conversation list from the Tencent UI kit. Each onResume calls getData, which
 * fires two independent requests and fills the notice row and the activity row from their
 * responses. It also switches each row's icon between read and unread states. Tapping a
 * conversation opens DChatActivity with the conversation serialised as JSON. That launch passes
 * through the startActivityForResult override, which drops launches that CheckDoubleUtil flags.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.TimeUtil;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DMessageActivity extends BaseActivity {
    ImageView iv_back, iv_contact,iv_activity,iv_notice;
    TextView tv_time_activty,tv_time_notice,tv_activity,tv_notice;
    LinearLayout ll_notice, ll_activity;
    ConversationLayout conversationLayout;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_message;
    }

    @Override
    public void initParms(Bundle parms) {
        // Runs the IM login check as the first setup step, before any view is bound; it is
        // repeated on each conversation tap.
        checkIMLogin();
    }


    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        iv_back = (ImageView) $(R.id.iv_back);
        iv_contact = (ImageView) $(R.id.iv_contact);
        conversationLayout = (ConversationLayout) $(R.id.conversation_layout);
        ll_notice = (LinearLayout) $(R.id.ll_notice);
        ll_activity = (LinearLayout) $(R.id.ll_activity);
        iv_activity = (ImageView)$(R.id.iv_activity);
        iv_notice = (ImageView)$(R.id.iv_notice);
        tv_time_notice = (TextView)$(R.id.tv_time_notice);
        tv_notice = (TextView)$(R.id.tv_notice);
        tv_time_activty  = (TextView)$(R.id.tv_time_activty);
        tv_activity = (TextView)$(R.id.tv_activity);

    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ll_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is disabled only for the duration of the startActivity call and
                // re-enabled straight after it returns, so it guards just that call, not the time
                // until the new screen appears.
                ll_notice.setEnabled(false);
                startActivity(DNoticeActivity.class);
                ll_notice.setEnabled(true);
            }
        });
        ll_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_activity.setEnabled(false);
                startActivity(DActivityActivity.class);
                ll_activity.setEnabled(true);
            }
        });
        // initDefault sets up the kit's conversation list and registers this item listener in one
        // call.
        conversationLayout.initDefault(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversation) {
                //开始聊天
                checkIMLogin();
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setChatName(conversation.getTitle());
                chatInfo.setId(conversation.getId());
                // Every tapped conversation is opened as a one-to-one chat, taking its name from
                // the title and its peer from the conversation id.
                chatInfo.setType(TIMConversationType.C2C);
                Intent intent = new Intent(DMessageActivity.this, DChatActivity.class);
                // DChatActivity receives the chat only as this JSON string under "chatStr", so
                // both sides rely on the same ChatInfo field names.
                intent.putExtra("chatStr", GsonUtil.parseBeanToJson(chatInfo));
                startActivity(intent);

            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    protected void onResume() {
        // Called before super.onResume so both rows are refreshed each time the screen returns to
        // the front, for example when coming back from DNoticeActivity.
        getData();
        super.onResume();
    }

    /**
     * Socket messages arriving while this activity is registered are shown as a popup anchored to
     * the back button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        PopupNoticeWindowMana(msg, iv_back);
    }
    /**
     * Starts the notice request and the activity request without waiting for either. Their
     * callbacks may run in any order, and each updates only its own row. A response with code "0"
     * but empty data leaves that row as it was.
     */
    public void getData(){
        AppApi.getInstance().findNewNotice(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s,"code");
                if (code.equals("0")){
                    String data = GsonUtil.getFieldValue(s,"data");
                    if (EmptyUtils.isNotEmpty(data)){
                        tv_notice.setText(GsonUtil.getFieldValue(data,"content"));
                        String createTime = GsonUtil.getFieldValue(data,"createTime");
                        tv_time_notice.setText(TimeUtil.getTime(createTime));
                        String isRead = GsonUtil.getFieldValue(data,"isRead");
                        // The notice counts as unread only when isRead is the string "false";
                        // "true", a missing field or any other value shows the plain icon.
                        if (EmptyUtils.isNotEmpty(isRead)&&isRead.equals("false")){
                            iv_notice.setImageResource(R.mipmap.dicon_msg_notice_new);
                        }else{
                            iv_notice.setImageResource(R.mipmap.dicon_msg_notice);
                        }
                    }
                }else{
                    // A non-"0" code shows the server's msg text, if any, as a toast; with no msg
                    // nothing is shown.
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s,"msg"))){
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s,"msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // When the request itself fails, the fixed KeyParams.NotWork text is shown instead
                // of a server message.
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
        AppApi.getInstance().selectNewestActivity(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s,"code");
                if (code.equals("0")){
                    String data = GsonUtil.getFieldValue(s,"data");
                    if (EmptyUtils.isNotEmpty(data)){
                        tv_activity.setText(GsonUtil.getFieldValue(data,"title"));
                        String createTime = GsonUtil.getFieldValue(data,"createTime");
                        tv_time_activty.setText(TimeUtil.getTime(createTime));
                        String isRead = GsonUtil.getFieldValue(data,"isRead");
                        // The activity row uses the opposite default from the notice row. Only
                        // isRead equal to "1" shows the read icon, so a missing field or "0" shows
                        // the new-activity icon.
                        if (EmptyUtils.isNotEmpty(isRead)&&isRead.equals("1")){
                            iv_activity.setImageResource(R.mipmap.dicon_msg_activity);
                        }else{
                            iv_activity.setImageResource(R.mipmap.dicon_msg_activity_new);
                        }
                    }
                }else{
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s,"msg"))){
                        ToastUtil.showToastShort(GsonUtil.getFieldValue(s,"msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToastShort(KeyParams.NotWork);
            }
        });
    }

    /**
     * Activity.startActivity(Intent) ends up here with requestCode -1, so the conversation launch
     * is filtered too. When checkDoubleClick returns false for the intent, the launch is silently
     * dropped.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
