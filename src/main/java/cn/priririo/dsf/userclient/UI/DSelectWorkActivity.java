/*
 * Lets the user pick a work category, either from a hot list or by searching by name, and returns
 * the choice to the caller as an activity result. The listeners and adapters use the views that
 * initView looks up. doBusiness builds one adapter over workData and one over searchData, then
 * loads the hot list once. Each text change stores the text in key; when the text is not empty it
 * calls Search, which refills searchData and shows or hides the no-data view. A tap on an item in
 * either list ends the screen with RESULT_OK and the extras "id" and "name".
 */
package cn.priririo.dsf.userclient.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.HotWork;
import cn.priririo.dsf.userclient.Bean.Work;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.FlowLayoutManager;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastUtil;

import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DSelectWorkActivity extends BaseActivity {
    RecyclerView rv_work;
    TextView tv_cancle;
    RecyclerView rv_search;
    EditText et_work;
    LinearLayout ll_nodata;

    CommonAdapter<HotWork> adapterWork;
    CommonAdapter<Work> adapterSearch;

    /**
     * adapterWork holds this same list. getData only appends to it, so each call adds to the
     * entries already shown.
     */
    List<HotWork> workData = new ArrayList<>();
    /**
     * Holds the latest typed text. Search sends it, and the search adapter's convert highlights
     * it. Both read the value current when they run, not the value at the moment a request went
     * out.
     */
    String key = "";
    /**
     * adapterSearch holds this exact list instance, so Search clears and refills it in place;
     * replacing the reference would leave the adapter showing the old list.
     */
    List<Work> searchData = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.d_ui_selectwork;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle params) {
    }

    @Override
    public void initView() {
        rv_work = (RecyclerView) $(R.id.rv_work);
        tv_cancle = (TextView) $(R.id.tv_cancle);
        rv_search = (RecyclerView) $(R.id.rv_search);
        et_work = (EditText) $(R.id.et_work);
        ll_nodata = (LinearLayout) $(R.id.ll_nodata);
    }

    @Override
    public void setListener() {
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finish so it does not stay open over the previous
                // screen.
                hideSoftInput(tv_cancle);
                finish();
            }
        });

        et_work.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Converts the CharSequence to a String so it can be sent in the request and
                // searched with indexOf.
                key = s + "";
                // Any non-empty text sends a search request. Clearing the field hides both the
                // result list and the no-data view and sends no request.
                if (s.length() > 0) {
                    rv_search.setVisibility(View.VISIBLE);
                    Search();
                } else {
                    ll_nodata.setVisibility(View.GONE);
                    rv_search.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void doBusiness(Context mContext) {
        rv_work.setLayoutManager(new FlowLayoutManager(this, false));
        adapterWork = new CommonAdapter<HotWork>(this, R.layout.d_ui_hotwork_listitem, workData) {
            @Override
            protected void convert(ViewHolder holder, HotWork results, int position) {
                holder.setText(R.id.tv_work, results.getName());
                holder.setOnClickListener(R.id.tv_work, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent dataIntent = new Intent();
                        dataIntent.putExtra("id", results.getId());
                        dataIntent.putExtra("name", results.getName());
                        // The result is set before finish so the caller receives RESULT_OK
                        // together with the id and name extras.
                        setResult(RESULT_OK, dataIntent);
                        hideSoftInput(tv_cancle);
                        finish();
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Scales each item view once, when its holder is created, rather than on every
                // bind.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_work.setAdapter(adapterWork);

        rv_search.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapterSearch = new CommonAdapter<Work>(this, R.layout.d_ui_worksearch_listitem, searchData) {
            @Override
            protected void convert(ViewHolder holder, Work results, int position) {
                TextView tv_name = holder.getView(R.id.tv_work);
                // highlight the typed text as a literal, not as a regular expression
                String name = results.getName();
                // indexOf matches the first literal occurrence of key. For example, name "水电维修"
                // with key "电" gives at = 1, and the html becomes "水<font
                // color='#aaaaaa'>电</font>维修". Each piece is HTML-escaped, so markup characters in
                // the name or key display as text. When key is not in the name, the whole name is
                // shown without a highlight.
                int at = name.indexOf(key);
                String html = at < 0 ? TextUtils.htmlEncode(name) : TextUtils.htmlEncode(name.substring(0, at)) + "<font color='#aaaaaa'>" + TextUtils.htmlEncode(key) + "</font>" + TextUtils.htmlEncode(name.substring(at + key.length()));
                tv_name.setText(Html.fromHtml(html));
                // Here the whole row (rl_click) takes the tap, while in the hot list only the
                // tv_work text does.
                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent dataIntent = new Intent();
                        dataIntent.putExtra("id", results.getId());
                        dataIntent.putExtra("name", results.getName());
                        setResult(RESULT_OK, dataIntent);
                        hideSoftInput(tv_cancle);
                        finish();
                    }
                });
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_search.setAdapter(adapterSearch);
        // The hot list is requested once per doBusiness call; searches are driven only by the text
        // watcher.
        getData();
    }

    public void getData() {
        AppApi.getInstance()
                .getHotCategoryListNOPage(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Code "0" means success. Any other code shows the server's msg as a
                        // toast, if there is one, and leaves the list unchanged.
                        String code = GsonUtil.getFieldValue(s, "code");
                        if (code.equals("0")) {
                            String data = GsonUtil.getFieldValue(s, "data");
                            if (EmptyUtils.isNotEmpty(data)) {
                                // The parsed HotWork items are appended, and then the adapter is
                                // told to redraw all rows.
                                workData.addAll(GsonUtil.jsonToArrayList(data, HotWork.class));
                                adapterWork.notifyDataSetChanged();
                            }
                        } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        showToast(KeyParams.NotWork);
                    }
                });
    }

    public void Search() {
        AppApi.getInstance()
                .getCategoryListByName(key, new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String code = GsonUtil.getFieldValue(s, "code");
                        if (code.equals("0")) {
                            String data = GsonUtil.getFieldValue(s, "data");
                            // Old results are cleared before the new ones are added, so the list
                            // shows only this response. A successful reply with empty data
                            // therefore empties the list.
                            if (EmptyUtils.isNotEmpty(searchData)) {
                                searchData.clear();
                            }
                            if (EmptyUtils.isNotEmpty(data)) {
                                searchData.addAll(GsonUtil.jsonToArrayList(data, Work.class));
                            }

                            // The adapter is notified in both branches, so old rows disappear even
                            // when the new result is empty. ll_nodata is shown only when nothing
                            // matched.
                            if (searchData.size() > 0) {
                                ll_nodata.setVisibility(View.GONE);
                                adapterSearch.notifyDataSetChanged();
                            } else {
                                ll_nodata.setVisibility(View.VISIBLE);
                                adapterSearch.notifyDataSetChanged();
                            }
                        } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                            ToastUtil.showToastShort(GsonUtil.getFieldValue(s, "msg"));
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        showToast(KeyParams.NotWork);
                    }
                });
    }

    /**
     * 规避快速触发事件
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // When checkDoubleClick returns false, the launch is dropped without notice.
        // Activity.startActivity also passes through this method, so plain starts are gated too.
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
