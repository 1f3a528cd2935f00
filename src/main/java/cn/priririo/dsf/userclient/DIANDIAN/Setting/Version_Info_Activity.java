/*
 * Shows the app's version name. When one particular app-store package is installed, it also shows
 * two rows, with their divider lines, that each open this app's details page in that store. Views
 * are held twice: fields looked up with $ in initView, and fields bound by ButterKnife.bind in
 * onCreate. The click listeners and visibility changes use the ButterKnife ones. isMobile_spExist
 * decides visibility in doBusiness, and jupeAppStore builds the launch intent used by both rows.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppUtils;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 版本信息
 */

public class Version_Info_Activity extends BaseActivity {
    private ImageView img_title_return;
    private TextView tv_title_name;
    private TextView tv_version_info;
    private RelativeLayout rl_version_jieshao;
    private RelativeLayout rl_version_pingfen;

    @Override
    public void initView() {
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("版本信息");
        tv_version_info = $(R.id.tv_version_info);
        // The version name comes from AppUtils and is shown with a "V" prefix after the label.
        tv_version_info.setText("当前版本：V" + AppUtils.getVersionName(this));
        rl_version_jieshao = $(R.id.rl_version_jieshao);
        rl_version_pingfen = $(R.id.rl_version_pingfen);
    }

    void jupeAppStore() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        try {
            intent.setClassName("com.tencent.android.qqdownloader",
                    "com.tencent.pangu.link.LinkProxyActivity");
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListener() {
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlVersionJieshao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is opened only when the base class's isClickFast returns true.
                if (isClickFast()) {
                    jupeAppStore();
                }
            }
        });
        rlVersionPingfen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    jupeAppStore();
                }
            }
        });
        rlVersionUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void doBusiness(Context mContex) {
        // Both store rows and both dividers switch together in the same branch, so no divider is
        // shown without the rows.
        if (isMobile_spExist()) {
            rlVersionJieshao.setVisibility(View.VISIBLE);
            viewLine01.setVisibility(View.VISIBLE);
            rlVersionPingfen.setVisibility(View.VISIBLE);
            viewLine02.setVisibility(View.VISIBLE);
        } else {
            rlVersionJieshao.setVisibility(View.GONE);
            viewLine01.setVisibility(View.GONE);
            rlVersionPingfen.setVisibility(View.GONE);
            viewLine02.setVisibility(View.GONE);
        }
    }

    /**
     * Scans the installed packages in order and returns true on the first case-insensitive match
     * of the store package name. Returns false when nothing matches or the list is empty.
     */
    public boolean isMobile_spExist() {
        PackageManager manager = getPackageManager();
        List<PackageInfo> infoList = manager.getInstalledPackages(0);
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).packageName.equalsIgnoreCase("com.tencent.android.qqdownloader")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void widgetClick(View v) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg event) {
        PopupNoticeWindowMana(event, img_title_return);
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.version_info_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated fields below into this activity once the base onCreate has returned.
        ButterKnife.bind(this);
    }

    @Override
    public void initParms(Bundle parms) {
    }

    /**
     * Intents started through startActivity, including the store intent, reach this overload and
     * run only when checkDoubleClick returns true.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Populated by ButterKnife.bind through Version_Info_Activity_ViewBinding and set back to null
     * by its unbind.
     */
    @BindView(R.id.img_title_return)
    ImageView imgTitleReturn;
    @BindView(R.id.tv_title_name)
    TextView tvTitleName;
    @BindView(R.id.tv_title_right)
    TextView tvTitleRight;
    @BindView(R.id.img_title_bar_close)
    ImageView imgTitleBarClose;
    @BindView(R.id.relayout_backgroud)
    RelativeLayout relayoutBackgroud;
    @BindView(R.id.tv_version_info)
    TextView tvVersionInfo;
    @BindView(R.id.rl_version_jieshao)
    RelativeLayout rlVersionJieshao;
    @BindView(R.id.view_line01)
    View viewLine01;
    @BindView(R.id.edt_emergency_name)
    TextView edtEmergencyName;
    @BindView(R.id.rl_version_pingfen)
    RelativeLayout rlVersionPingfen;
    @BindView(R.id.view_line02)
    View viewLine02;
    @BindView(R.id.rl_version_update)
    RelativeLayout rlVersionUpdate;
}
