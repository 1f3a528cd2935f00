/*
 * Shows the outcome of helping a friend in an activity, using a HelpResult passed as a JSON string
 * under "helpResult" in the launch bundle. A success status shows one headline saying the friend
 * received the cash amount or the goods. Any other status shows a title and subtitle with the
 * amount this user helped with, worded for cash or goods activities. The content line shows the
 * result's tips as HTML. Close finishes this screen; join opens login or the share page and then
 * also finishes.
 */
package cn.priririo.dsf.userclient.DIANDIAN.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.activities.HelpResult;
import cn.priririo.dsf.userclient.DIANDIAN.Login.DLoginActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;

/**
 * 活动助力成功
 */

public class FriendsPowerHelpedActivity extends BaseActivity {

    private ImageView iv_friend_power_close, iv_friend_power_join;
    private TextView tv_friend_power_title, tv_friend_power_head, tv_friend_power_subhead, tv_friend_power_content;

    private HelpResult helpResult = null;

    @Override
    public void initParms(Bundle parms) {
        if (EmptyUtils.isNotEmpty(parms)) {
            // The result arrives as JSON text, and initView and doBusiness read the parsed
            // HelpResult; an empty bundle leaves it null.
            helpResult = GsonUtil.parseJsonToBean(parms.getString("helpResult"), HelpResult.class);
        }
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.friends_power_activities_helped;
    }

    @Override
    public void initView() {
        tv_friend_power_title = $(R.id.friend_power_title);
        tv_friend_power_head = $(R.id.friend_power_head);
        tv_friend_power_subhead = $(R.id.friend_power_subhead);
        tv_friend_power_content = $(R.id.friend_power_content);
        iv_friend_power_join = $(R.id.friend_power_join);
        iv_friend_power_close = $(R.id.friend_power_close);
        tv_friend_power_title.getPaint().setFakeBoldText(true); //字体加粗
        tv_friend_power_content.getPaint().setFakeBoldText(true); //字体加粗

        // Only the success status uses the headline view; every other status falls to the
        // title/subtitle branch.
        if (helpResult.getStatus() == HelpResult.ACTIVITY_STATUS_SUCCESS) {
            StringBuilder sb = new StringBuilder();
            sb.append("您的好友已成功领取");
            // Cash and goods are tested separately, so a type matching neither gives the headline
            // "您的好友已成功领取！" with nothing in between.
            if (helpResult.getActivityType() == HelpResult.ACTIVITY_TYPE_CASH) {
                // The headline uses the activity's total money in integer form
                // (displayCashIntegerNumber), while the other branch uses this user's helpMoney
                // with displayCashNumber.
                sb.append(DisplayUtil.displayCashIntegerNumber(helpResult.getActivityMoney()));
                sb.append("元现金");
            }
            if (helpResult.getActivityType() == HelpResult.ACTIVITY_TYPE_GOODS) {
                sb.append(helpResult.getGoodsName());
            }
            sb.append("！");

            tv_friend_power_head.setText(sb.toString());
            // Only the views of the chosen branch are made visible; the others keep whatever
            // visibility the layout gives them.
            tv_friend_power_head.setVisibility(View.VISIBLE);
        } else {
            if (helpResult.getActivityType() == HelpResult.ACTIVITY_TYPE_CASH) {
                tv_friend_power_title.setText("助力成功！");
                String helpMoney = DisplayUtil.displayCashNumber(helpResult.getHelpMoney());
                tv_friend_power_subhead.setText("您已为好友成功助力" + helpMoney + "元！");
            }
            if (helpResult.getActivityType() == HelpResult.ACTIVITY_TYPE_GOODS) {
                tv_friend_power_title.setText("砍价成功！");
                String helpMoney = DisplayUtil.displayCashNumber(helpResult.getHelpMoney());
                tv_friend_power_subhead.setText("您已为好友成功砍价" + helpMoney + "元！");
            }

            // Both views are shown even when the type matches neither case, in which case they
            // keep their layout text.
            tv_friend_power_title.setVisibility(View.VISIBLE);
            tv_friend_power_subhead.setVisibility(View.VISIBLE);

        }


    }

    @Override
    public void setListener() {
        iv_friend_power_close.setOnClickListener(v -> {
            finish();
        });

        iv_friend_power_join.setOnClickListener(v -> {
            // A logged-out user goes to login and a logged-in user to the share page.
            if (!isLogin()) {
                startActivity(DLoginActivity.class);
            } else {
                startActivity(FriendsPowerShareActivity.class);
            }

            // Runs after either branch, so this screen never stays behind the page it opened.
            finish();
        });


    }

    @Override
    public void doBusiness(Context mContext) {
        // The tips are set only when a result was parsed and has non-empty tips; they are rendered
        // as HTML, so tags in them format the text.
        if (helpResult != null && EmptyUtils.isNotEmpty(helpResult.getTips())) {
            tv_friend_power_content.setText(Html.fromHtml(helpResult.getTips()));
        }
    }

    @Override
    public void widgetClick(View v) {

    }
}
