/*
 * Shows whether the user has passed real-name verification and routes tv_confirm to match. Each
 * onResume reloads the user detail, so the screen refreshes when the user returns from the
 * verification or phone screen. The reply sets verified only when both idCard and userName are
 * non-empty, and that flag picks both the masked texts and the next screen.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting.Payment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DRealNameActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 实名认证状态：已认证时显示打码后的姓名和身份证号，并可验证手机号重设支付密码；未认证时可去认证
 */
public class Verification_Status_Activity extends BaseActivity {
    ImageView iv_back;
    TextView tv_status, tv_name, tv_idcard, tv_confirm;
    /**
     * Starts false and is set by each successful getData, so a click before the first reply uses
     * false and opens DRealNameActivity.
     */
    boolean verified;

    @Override
    public int bindLayout() {
        return R.layout.verification_status;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public void initView() {
        iv_back = $(R.id.iv_back);
        tv_status = $(R.id.tv_status);
        tv_name = $(R.id.tv_name);
        tv_idcard = $(R.id.tv_idcard);
        tv_confirm = $(R.id.tv_confirm);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public void widgetClick(View v) {
        if (v == iv_back) {
            finish();
        } else if (v == tv_confirm) {
            // Verified users go to VerificationPhone_Activity; all others go to DRealNameActivity.
            startActivity(verified ? VerificationPhone_Activity.class : DRealNameActivity.class);
        }
    }

    public void getData() {
        AppApi.getInstance().userDetail(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    String idCard = GsonUtil.getFieldValue(data, "idCard");
                    String userName = GsonUtil.getFieldValue(data, "userName");
                    // Both fields must be non-empty; a user with only one of them counts as
                    // unverified.
                    verified = EmptyUtils.isNotEmpty(idCard) && EmptyUtils.isNotEmpty(userName);
                    tv_status.setText(verified ? "已实名认证" : "未实名认证");
                    // 姓名只显示最后一个字，身份证号只显示首尾各一位
                    tv_name.setText(verified ? "*" + userName.substring(userName.length() - 1) : "");
                    // Sixteen asterisks sit between the first and last characters, so for an
                    // 18-character number the masked text is also 18 characters long.
                    tv_idcard.setText(verified ? idCard.charAt(0) + "****************" + idCard.charAt(idCard.length() - 1) : "");
                    tv_confirm.setText(verified ? "验证手机号" : "去认证");
                    // Made visible on a successful reply, after its text has been set to match
                    // verified.
                    tv_confirm.setVisibility(View.VISIBLE);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network failure leaves the previous texts and the verified value unchanged.
                showToast(KeyParams.NotWork);
            }
        });
    }
}
