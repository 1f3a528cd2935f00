/*
 * Shows the rating, date, text and labels of the comment on one order, fetched once by
 * selectCommentByOrderIdForUser with the "orderId" extra. getData turns orderScore into a rate for
 * the StarRatingView and fills the date and comment views. It also joins the returned comment
 * labels into one comma-separated line in tv_commentLabelName. orderList and stringBuilder are
 * filled inside the success callback and read only there. Token expiry leads to ExitLogin, other
 * error codes show the server message, and a network failure shows KeyParams.NotWork.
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
import cn.priririo.dsf.userclient.Bean.selectCommentByOrderIdForWorker;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StarRatingView;

import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DEvaluateActivity extends BaseActivity {
    private ImageView img_title_return;
    private StarRatingView start_devaluate;
    private TextView tv_createtime, tv_commentLabelName, tv_orderComment;
    private LinearLayout ll_devaluate;
    String LabelName = "";
    /**
     * Labels of the current comment, parsed from commentLabels.
     */
    List<selectCommentByOrderIdForWorker> orderList = new ArrayList<>();
    /**
     * Gets each label followed by a comma; the trailing comma is cut off when the text is set.
     */
    StringBuilder stringBuilder = new StringBuilder();


    private String orderId;

    @Override
    public void widgetClick(View view) {

    }

    @Override
    public int bindLayout() {
        return R.layout.devaluate_activity;
    }

    @Override
    public void initParms(Bundle parms) {
        // Without extras orderId stays null. getData then sends no request, and the views keep
        // what the layout defines.
        if (EmptyUtils.isNotEmpty(parms)) {
            orderId = parms.getString("orderId");
        }
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        img_title_return = $(R.id.img_title_return);
        start_devaluate = $(R.id.start_devaluate);
        tv_createtime = $(R.id.tv_createtime);
        tv_commentLabelName = $(R.id.tv_commentLabelName);
        tv_orderComment = $(R.id.tv_orderComment);
        ll_devaluate = $(R.id.ll_devaluate);
    }

    @Override
    public void setListener() {
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void doBusiness(Context mContext) {
        getData();
    }


    private void getData() {
        if (EmptyUtils.isNotEmpty(orderId)) {
            AppApi.getInstance().selectCommentByOrderIdForUser(orderId, new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    String code = GsonUtil.getFieldValue(s, "code");
                    if (code.equals("0")) {
                        String data = GsonUtil.getFieldValue(s, "data");
                        if (EmptyUtils.isNotEmpty(data)) {
                            // orderScore is matched as text, so "4" and "4.0" take the same
                            // whole-number path, while a value such as "4.00" matches neither
                            // whole-number list and falls to the switch.
                            if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(data, "orderScore"))) {
                                String start = GsonUtil.getFieldValue(data, "orderScore");
                                if (start.equals("1.0") || start.equals("2.0") || start.equals("3.0") || start.equals("4.0") || start.equals("5.0")) {
                                    // The rate counts half stars: "4.0" becomes 4.0 * 2 = 8, and
                                    // "5.0" gives 10.
                                    int number = (int) (Double.parseDouble(start) * 2);
                                    start_devaluate.setRate(number);
                                } else if (start.equals("1") || start.equals("2") || start.equals("3") || start.equals("4") || start.equals("5")) {
                                    int number = (int) (Double.parseDouble(start) * 2);
                                    start_devaluate.setRate(number);
                                } else {
                                    // half-star scores map to odd rates
                                    switch (star_Number(start)) {

                                        // The case is picked by the result of star_Number(start).
                                        // Any result other than these four strings sets no rate,
                                        // so the view keeps its current rating.
                                        case "1.5":
                                            start_devaluate.setRate(3);
                                            break;
                                        case "2.5":
                                            start_devaluate.setRate(5);
                                            break;
                                        case "3.5":
                                            start_devaluate.setRate(7);
                                            break;
                                        case "4.5":
                                            start_devaluate.setRate(9);
                                            break;
                                    }
                                }
                            }
                            String createTime = GsonUtil.getFieldValue(data, "createTime");
                            String orderComment = GsonUtil.getFieldValue(data, "orderComment");
                            // The date and the comment are each set only when present. An empty
                            // comment hides its view, while an empty date leaves the layout's
                            // text.
                            if (EmptyUtils.isNotEmpty(createTime)) {
                                tv_createtime.setText(createTime);
                            }
                            if (EmptyUtils.isNotEmpty(orderComment)) {
                                tv_orderComment.setText(orderComment);
                                tv_orderComment.setVisibility(View.VISIBLE);
                            } else {
                                tv_orderComment.setVisibility(View.GONE);
                            }
                            String commentLabels = GsonUtil.getFieldValue(data, "commentLabels");
                            // Cleared before refilling so the labels of a repeated response are
                            // not added twice.
                            if (EmptyUtils.isNotEmpty(orderList)) {
                                orderList.clear();
                            }
                            if (EmptyUtils.isNotEmpty(commentLabels)) {
                                orderList.addAll(GsonUtil.jsonToArrayList(commentLabels, selectCommentByOrderIdForWorker.class));
                            }
                            // Example: labels "Fast" and "Polite" build "Fast,Polite,", and the
                            // substring below drops the last character, giving "Fast,Polite".
                            for (int i = 0; i < orderList.size(); i++) {
                                LabelName = orderList.get(i).getCommentLabelName();
                                stringBuilder.append(LabelName + ",");
                            }
                            // With no labels the row becomes INVISIBLE and so keeps its space. One
                            // label sets the text but leaves the row's visibility as it was, and
                            // two or more set the text and make the row visible.
                            if (orderList.size() < 1) {
                                ll_devaluate.setVisibility(View.INVISIBLE);
                            } else if (orderList.size() == 1) {
                                tv_commentLabelName.setText(stringBuilder.toString().substring(0, stringBuilder.length() - 1));
                            } else {
                                tv_commentLabelName.setText(stringBuilder.toString().substring(0, stringBuilder.length() - 1));
                                ll_devaluate.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                        // An expired token ends the session here instead of showing the comment.
                        ExitLogin();
                    } else {
                        if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            showToast(GsonUtil.getFieldValue(s, "msg"));
                        }
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // A network failure only shows KeyParams.NotWork, and the views keep their
                    // layout defaults.
                    super.onError(call, response, e);
                    showToast(KeyParams.NotWork);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        // Socket messages arrive on the main thread and are passed to the base class together with
        // img_title_return.
        PopupNoticeWindowMana(msg, img_title_return);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The intent is started only when checkDoubleClick returns true for it; otherwise the
        // start is dropped.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
