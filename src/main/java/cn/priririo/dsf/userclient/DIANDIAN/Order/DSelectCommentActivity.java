/*
 * Shows a read-only view of the comment left on one order. initParms reads the order id, initView
 * finds the back button, star view and label list, and doBusiness attaches an adapter over the
 * shared Labels list before calling getData. The response sets the star rating and appends labels
 * to Labels, then refreshes the adapter. Socket messages arriving on the main thread are shown as
 * popup notices anchored to the back button.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.CommentLabel;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.FlowLayoutManager;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StarRatingView;

import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：查看评论
 */
public class DSelectCommentActivity extends BaseActivity {


    /**
     * Replaced in initParms; getData concatenates it into the request body, so it must be set
     * before doBusiness runs.
     */
    String orderId="";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        // iv_back is assigned in initView, so the popup has an anchor only once views are bound.
        PopupNoticeWindowMana(msg,iv_back);
    }



    @Override
    public int bindLayout() {
        return R.layout.d_ui_select_comment;
    }

    @Override
    public void initParms(Bundle parms) {
        // Assumes the launch bundle is non-null; a missing key yields null here.
        orderId=parms.getString("orderId");
    }

    @Override
    public View bindView() {
        return null;
    }

    ImageView iv_back;
    StarRatingView srv_ratable;
   RecyclerView rv_mylabel;

    @Override
    public void initView() {
        iv_back = (ImageView)$(R.id.iv_back);
        srv_ratable = (StarRatingView)$(R.id.srv_ratable);
        rv_mylabel = (RecyclerView)$(R.id.rv_mylabel);
    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    CommonAdapter<CommentLabel> adapterSelectlabel;
    @Override
    public void doBusiness(Context mContext) {
        rv_mylabel.setLayoutManager(new FlowLayoutManager(this, false));
         // The adapter wraps the Labels list itself, so items appended later in getData appear
         // after notifyDataSetChanged without building a new adapter.
         adapterSelectlabel = new CommonAdapter<CommentLabel>(this, R.layout.d_order_label_listitem, Labels) {
            @Override
            protected void convert(ViewHolder holder, CommentLabel item, int position) {
                holder.setText(R.id.tv_label, item.getCommentLabelName());
                // Every label gets the same gray background and text color because nothing on this
                // screen is selectable.
                holder.setBackgroundRes(R.id.tv_label, R.drawable.dbg_gray_white_37);
                holder.setTextColor(R.id.tv_label, Color.parseColor("#666666"));

            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales the item view before the base class handles the holder.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_mylabel.setAdapter(adapterSelectlabel);
        // Called last because onSuccess calls notifyDataSetChanged on adapterSelectlabel, which
        // must already exist.
        getData();
    }

    //获取数据
    public void getData(){
        // The JSON body is built by string concatenation with two leading spaces; orderComment is
        // sent empty and the user id comes from getUser_2.
        AppApi.getInstance().selectCommentByOrderIdAndUserId("  "+"{"+
                "\"orderComment\": \"\","+
                "\"orderId\": \""+orderId+"\","+
                "\"userId\": \""+getUser_2().getUserId()+"\""+
                "}", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String statusCode=GsonUtil.getFieldValue(s,"code");
                // A code of "0" is treated as success; the token-expiry code and server messages
                // are handled below.
                if(statusCode.equals("0")){
                    String Data= GsonUtil.getFieldValue(s,"data");
                    if(EmptyUtils.isNotEmpty(Data)){
                        String startNum=GsonUtil.getFieldValue(Data,"orderScore");
                        // Whole scores in either "4.0" or "4" form map to twice their value, e.g.
                        // "3.0" gives rate 6, so the view counts in half-stars.
                        if(startNum.equals("1.0")||startNum.equals("2.0")||startNum.equals("3.0")||startNum.equals("4.0")||startNum.equals("5.0")){
                            srv_ratable.setRate((int)(Double.parseDouble(startNum)*2));
                        }else if(startNum.equals("1")||startNum.equals("2")||startNum.equals("3")||startNum.equals("4")||startNum.equals("5")){
                            srv_ratable.setRate((int)(Double.parseDouble(startNum)*2));
                        }else {
                            // Other scores pass through star_Number; only 1.5 to 4.5 are matched,
                            // each to twice its value (e.g. "3.5" gives 7), and any other result
                            // leaves the rating untouched.
                            switch (star_Number(startNum)){
                                case "1.5":
                                    srv_ratable.setRate(3);
                                    break;
                                case "2.5":
                                    srv_ratable.setRate(5);
                                    break;
                                case "3.5":
                                    srv_ratable.setRate(7);
                                    break;
                                case "4.5":
                                    srv_ratable.setRate(9);
                                    break;
                            }
                        }
                        String labels=GsonUtil.getFieldValue(Data,"orderCommentLabelVOList");
                        if(EmptyUtils.isNotEmpty(labels)){
                            // Appends to Labels rather than replacing it.
                            Labels.addAll(GsonUtil.jsonToArrayList(labels,CommentLabel.class));
                            adapterSelectlabel.notifyDataSetChanged();
                        }
                    }
                }else if(statusCode.equals(AppApi.tokenDespire)){
                    // A token-expiry code logs the user out instead of showing a message.
                    ExitLogin();
                }else if(EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s,"msg"))){
                    // Any other failure code shows the server's msg, only when one is present.
                    showToast(GsonUtil.getFieldValue(s,"msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Network or HTTP failures show the fixed KeyParams.NotWork text.
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * Initialised at declaration so the list exists before doBusiness hands it to the adapter.
     */
    List<CommentLabel> Labels=new ArrayList<>();


    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The launch goes ahead only when checkDoubleClick accepts this intent; otherwise the call
        // is dropped silently.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Left empty because the only click, on iv_back, is wired in setListener.
     */
    @Override
    public void widgetClick(View v) {

    }
}
