/*
 * Shows a vertical list of industries loaded from the server and hands the tapped one back to the
 * calling screen as an activity result. initView looks up the list and title views, and
 * doBusiness, which needs those views, builds a CommonAdapter over the listFind field and then
 * calls getIndustry. getIndustry clears listFind, fills it from the response and tells the adapter
 * to redraw, so the adapter and the request share that one list. A tap puts the row's industry
 * name and id into the result Intent under the keys "industryName" and "id", sets RESULT_OK and
 * finishes the screen.
 */
package cn.priririo.dsf.userclient.DIANDIAN.User;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.FindAllIndustryListNoPage;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;

import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DIndustryActivity extends BaseActivity {

    private RecyclerView rv_dindustry_list;
    private ImageView img_title_return;
    private TextView tv_title_name;
    /**
     * Backing list shared with adapterOrder; the adapter reads this same instance, so rows appear
     * only after getIndustry adds to it and calls notifyDataSetChanged.
     */
    private ArrayList<FindAllIndustryListNoPage> listFind = new ArrayList<>();
    CommonAdapter<FindAllIndustryListNoPage> adapterOrder;

    @Override
    public int bindLayout() {
        return R.layout.dindustry_activity;
    }

    @Override
    public void initView() {
        rv_dindustry_list = $(R.id.rv_dindustry_list);
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);

        tv_title_name.setText("选择行业");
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
        rv_dindustry_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each row reuses the rv_clause_item layout: it shows only the industry name and hides
        // that layout's image.
        adapterOrder = new CommonAdapter<FindAllIndustryListNoPage>(this, R.layout.rv_clause_item, listFind) {
            @Override
            protected void convert(ViewHolder holder, final FindAllIndustryListNoPage findAllIndustryListNoPage,
                                   final int position) {

                holder.setText(R.id.tv_clause_item_name, findAllIndustryListNoPage.getIndustryName());
                holder.setVisible(R.id.img_rv_clause, false);

                // The listener captures the position from this bind, so a tap returns the entry at
                // that index of listFind.
                holder.setOnClickListener(R.id.rl_layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (EmptyUtils.isNotEmpty(listFind)) {
                            // The Intent serves only as the result data passed to setResult; the
                            // caller reads the two extras from it.
                            Intent i = new Intent(DIndustryActivity.this, DEditInfoActivity.class);
                            if (EmptyUtils.isNotEmpty(listFind)) {
                                i.putExtra("industryName", listFind.get(position).getIndustryName());
                                i.putExtra("id", listFind.get(position).getId());
                                setResult(Activity.RESULT_OK, i);
                                DIndustryActivity.this.finish();
                            }
                        }
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales the row view with AutoUtils before the base class finishes setting up the
                // holder.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_dindustry_list.setAdapter(adapterOrder);

        //获取行业
        getIndustry();

    }

    @Override
    public void widgetClick(View v) {

    }


    @Override

    public View bindView() {

        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    private void getIndustry() {
        // Clearing first keeps a repeated call from appending a second copy of the list.
        listFind.clear();
        showProgressDialog();
        AppApi.getInstance().findAllIndustryListNoPage(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Code "0" means success; a success whose data is empty leaves the list empty and
                // shows no message.
                if (GsonUtil.getFieldValue(s, "code").equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        listFind.addAll(GsonUtil.jsonToArrayList(data, FindAllIndustryListNoPage.class));
                        adapterOrder.notifyDataSetChanged();
                    }
                } else if (GsonUtil.getFieldValue(s, "code").equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                // Reached after every success-path branch, so the dialog opened above is closed
                // whatever the code was.
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network failure shows the generic KeyParams.NotWork message and leaves the
                // list as cleared.
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Any launch from this screen goes ahead only when CheckDoubleUtil accepts the intent;
        // otherwise it is dropped silently.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent))
            super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Server push messages arriving while this screen is open are shown as a popup anchored on the
     * list view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg message) {
        PopupNoticeWindowMana(message, rv_dindustry_list);
    }
}
