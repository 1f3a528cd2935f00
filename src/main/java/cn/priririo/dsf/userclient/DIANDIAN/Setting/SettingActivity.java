/*
 * Settings screen: initView binds the rows and fills in the current image cache size and the app
 * version name, and setListener then wires each row either to open another screen or to show a
 * confirm dialog. Cache clearing runs in the clearCache task, whose completion rereads the cache
 * size into tv_cler_number, so initView must have run before any clear. Launches that reach
 * startActivityForResult pass through the override below, which drops repeats flagged by
 * CheckDoubleUtil. Socket messages delivered through EventBus on the main thread are handed to
 * PopupNoticeWindowMana, anchored on the account security row.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.DIANDIAN.Setting.Emergency.EmergencyContact_Activity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppUtils;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.GlideCacheUtil;
import cn.priririo.dsf.userclient.Util.ToastDialogNoInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {
    private ImageView img_title_return;
    /**
     * Besides opening the account security screen, this row is the anchor view for socket notice
     * popups in onEvent.
     */
    RelativeLayout rl_account_security;
    private TextView tv_title_name;
    private RelativeLayout rl_emergency;
    private RelativeLayout rl_cler;
    private TextView tv_cler_number;
    private RelativeLayout rl_version_info;
    private TextView tv_version_info;
    private RelativeLayout rl_fankui;
    private RelativeLayout rl_clause_policy;
    private RelativeLayout rl_user_guide;

    private Button btn_exit_login;
    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.setting_activity;
    }

    @Override
    public void initView() {
        img_title_return = $(R.id.img_title_return);
        rl_account_security = $(R.id.rl_setting_account_security);
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("设置");
        rl_emergency = $(R.id.rl_emergency);
        // The cache row and its size label; the label is written here at start and again after
        // each clear.
        rl_cler = $(R.id.rl_cler);
        tv_cler_number = $(R.id.tv_cler_number);
        // The cache size is read synchronously on the main thread while the view is built, using
        // the same call the clear task repeats afterwards.
        String cacheSize = GlideCacheUtil.getInstance().getCacheSize(this);
        tv_cler_number.setText(cacheSize);
        rl_version_info = $(R.id.rl_version_info);
        btn_exit_login = $(R.id.btn_exit_login);
        tv_version_info = $(R.id.tv_version_info);
        // Shows the version name from AppUtils so the row matches the installed build.
        tv_version_info.setText(AppUtils.getVersionName(this));
        rl_fankui = $(R.id.rl_fankui);
        rl_clause_policy = $(R.id.rl_clause_policy);
        rl_user_guide = $(R.id.rl_user_guide);
    }

    @Override
    public void setListener() {
        rl_user_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserGuide_Activity.class);
            }
        });
        rl_clause_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startActivity(ClauseAndPolicy.class);
            }
        });
        rl_fankui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DRebackActivity.class);
            }
        });
        btn_exit_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out needs confirmation: the left listener has an empty body, and only
                // the right listener calls ExitLogin.
                ToastDialogNoInfo toastDialogNoInfo = new ToastDialogNoInfo(SettingActivity.this, "确定退出登录？", "取消", "确定", new ToastDialogNoInfo.LeftListener() {
                    @Override
                    public void onClick1(View view) {

                    }
                }, new ToastDialogNoInfo.RightListener() {
                    @Override
                    public void onClick2(View view) {
                        ExitLogin();
                    }
                });
                toastDialogNoInfo.show();
            }
        });
        rl_version_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(Version_Info_Activity.class);
            }
        });
        rl_cler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same two-button dialog guards cache clearing, and nothing is cleared unless
                // the right button is pressed.
                ToastDialogNoInfo toastDialogNoInfo = new ToastDialogNoInfo(SettingActivity.this, "确认清除所有缓存？", "取消", "确认", new ToastDialogNoInfo.LeftListener() {
                    @Override
                    public void onClick1(View view) {

                    }
                }, new ToastDialogNoInfo.RightListener() {
                    @Override
                    public void onClick2(View view) {

                       // A fresh task is created on every confirm because an AsyncTask instance
                       // can be executed only once.
                       new clearCache().execute();
                    }
                });
                toastDialogNoInfo.show();
            }
        });
        rl_emergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(EmergencyContact_Activity.class);
            }
        });
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's return arrow simply finishes this activity.
                finish();
            }
        });
        rl_account_security.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(Account_Security_Activity.class);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    // Clears the image disk cache off the main thread, then refreshes the shown cache size.
    public class clearCache extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... strings) {
            // Clearing runs in doBusiness's background thread so disk deletion does not block the
            // UI.
            GlideCacheUtil.getInstance().clearImageDiskCache(SettingActivity.this);
            return "ojbk";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            showToast("清除成功");
            // onPostExecute runs on the UI thread, so the label can be updated here; rereading the
            // size shows the value left after clearing.
            String cacheSize = GlideCacheUtil.getInstance().getCacheSize(SettingActivity.this);
            tv_cler_number.setText(cacheSize);
        }
    }
    // Drops repeated launches of the same intent caused by double clicks.
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The request is passed on only when checkDoubleClick returns true for this intent;
        // otherwise it is dropped with no launch and no result for requestCode.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)){
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * MAIN thread mode makes EventBus deliver each SocketMsg on the UI thread, which the popup
     * needs because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg){
        PopupNoticeWindowMana(msg,rl_account_security);
    }
}
