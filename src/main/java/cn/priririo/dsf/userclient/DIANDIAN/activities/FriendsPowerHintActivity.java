/*
 * Entry popup for the friends-help activity, showing the HTML tips passed under "tips" in the
 * launch bundle, with close and join buttons. Closing, or joining while logged in, stores
 * "activitiesWindowOpened" = "true" in shared preferences. Joining while logged out only opens
 * login, leaving this popup open and the flag unset.
 */
package cn.priririo.dsf.userclient.DIANDIAN.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.EmptyUtils;

/**
 * 活动入口
 */

public class FriendsPowerHintActivity extends BaseActivity {

    private TextView tv_friend_power_content;
    private ImageView iv_friend_power_join, iv_friend_power_close;
    private String tips;

    @Override
    public void initParms(Bundle parms) {
        if (EmptyUtils.isNotEmpty(parms)) {
            tips = parms.getString("tips");
        }
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.friends_power_activities;
    }

    @Override
    public void initView() {
        tv_friend_power_content = $(R.id.friend_power_content);
        iv_friend_power_join = $(R.id.friend_power_join);
        iv_friend_power_close = $(R.id.friend_power_close);

        tv_friend_power_content.getPaint().setFakeBoldText(true); //字体加粗

    }

    @Override
    public void setListener() {
        iv_friend_power_close.setOnClickListener(v -> {
            // The flag is written before finishing, so it is stored even though the screen goes
            // away.
            putSharedPreferences("activitiesWindowOpened", "true");
            finish();
        });

        iv_friend_power_join.setOnClickListener(v -> {
            // No flag and no finish here, so the user comes back to this popup after login.
            if (!isLogin()) {
                startActivity(DLoginActivity.class);
            } else {
                putSharedPreferences("activitiesWindowOpened", "true");
                finish();
                // finish() only schedules this screen's removal, so the share page still starts
                // after it.
                startActivity(FriendsPowerShareActivity.class);
            }

        });


    }

    @Override
    public void doBusiness(Context mContext) {

        // A missing tips value becomes an empty string, so the text is cleared instead of passing
        // null to Html.fromHtml.
        tv_friend_power_content.setText(Html.fromHtml(tips == null ? "" : tips));
    }

    @Override
    public void widgetClick(View v) {

    }
}
