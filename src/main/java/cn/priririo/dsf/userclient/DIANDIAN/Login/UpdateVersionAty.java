/*
 * Full-screen prompt that tells the user a newer app version exists and links to the download. The
 * incoming bundle supplies the update text and the isRenewal flag, which initParms stores.
 * initView then picks one of two layouts and fills in the text, and setListener wires the buttons.
 * The back key is swallowed, so in this code the screen closes only through the dismiss button's
 * finish call.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;

public class UpdateVersionAty extends BaseActivity {


    @BindView(R.id.dialog_img_top)
    ImageView dialogImgTop;
    @BindView(R.id.dialog_tv_version)
    TextView dialogTvVersion;
    @BindView(R.id.dialog_btn_dismiss)
    TextView dialogBtnDismiss;
    @BindView(R.id.dialog_btn_update)
    TextView dialogBtnUpdate;
    @BindView(R.id.ll_update01)
    LinearLayout llUpdate01;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_update_ok)
    TextView tvUpdateOk;
    @BindView(R.id.ll_update02)
    LinearLayout llUpdate02;
    @BindView(R.id.ll_update_bg)
    LinearLayout llUpdateBg;
    /**
     * Update text shown in both the version line and the content line. It stays empty when no
     * bundle arrives.
     */
    private String update = "";
    /**
     * True shows llUpdate02 and hides llUpdate01; false does the reverse.
     */
    private boolean isRenewal;

    @Override
    public void initParms(Bundle parms) {
        // Missing keys leave update null and isRenewal false, because those are the Bundle
        // getters' defaults.
        if (EmptyUtils.isNotEmpty(parms)) {
            update = parms.getString("update");
            isRenewal = parms.getBoolean("isRenewal");
        }
    }


    @Override
    public int bindLayout() {
        return R.layout.update_version_aty;
    }

    @Override
    public View bindView() {
        return null;
    }


    @Override
    public void initView() {
        if (EmptyUtils.isNotEmpty(isRenewal)) {
            if (isRenewal) {
                llUpdate01.setVisibility(View.GONE);
                llUpdate02.setVisibility(View.VISIBLE);
            } else {
                llUpdate01.setVisibility(View.VISIBLE);
                llUpdate02.setVisibility(View.GONE);
            }
        }
        // Text is only replaced when update is non-empty, so otherwise the layout's own text
        // remains.
        if (EmptyUtils.isNotEmpty(update)) {
            dialogTvVersion.setText(update);
            tvContent.setText(update);
        }
    }

    @Override
    public void setListener() {
        dialogBtnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(dialogBtnDismiss);
                finish();
            }
        });
        dialogBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both update buttons open the same download URL. They differ only in the last
                // argument to openBrowser: false here, true from tvUpdateOk.
                openBrowser(UpdateVersionAty.this, "https://app.example/download/client-latest.apk", false);
                hideSoftInput(dialogBtnUpdate);
            }
        });
        tvUpdateOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowser(UpdateVersionAty.this, "https://app.example/download/client-latest.apk", true);
                hideSoftInput(tvUpdateOk);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming KEYCODE_BACK stops the system back button from closing this screen. All other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity also routes through this method, so every launch from this
        // activity starts only when checkDoubleClick returns true for the intent.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the BindView fields, which stay null until this call.
        ButterKnife.bind(this);
    }
}
