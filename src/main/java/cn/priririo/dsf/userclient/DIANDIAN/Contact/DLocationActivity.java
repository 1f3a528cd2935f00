/*
 * Shows a searchable, letter-indexed list of cities and hands the chosen city name back to the
 * caller through the activity result. initParms reads the current city and a type from the launch
 * bundle, and doBusiness loads the city list from the server. Each edit of the search box filters
 * the shared cityList into a fresh adapter. A pick comes back either from tapping the
 * current-location line or from a City event on the bus; both set RESULT_OK with a "city" extra
 * and finish.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Adapter.CityAdapter;
import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.City;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.MyQuickIndexBar;

import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DLocationActivity extends BaseActivity {
    private RecyclerView contactList;
    private LinearLayoutManager layoutManager;
    private MyQuickIndexBar letterView;
    CityAdapter adapter;
    private EditText et_search;
    private TextView tv_cancle;
    private TextView tv_dlocation;
    /**
     * Current city as passed in, or the fallback label when the bundle gave none; shown in
     * tv_dlocation and returned as-is when that line is tapped.
     */
    private String city;
    /**
     * Full list loaded from the server; the search filter reads from it without changing it, and
     * each successful load appends to it.
     */
    List<City> cityList = new ArrayList<>();
    /**
     * Selects which load runs in doBusiness; the empty default, or any value other than "1" or
     * "2", leaves the list unloaded.
     */
    String type = "";
    @Override
    public int bindLayout() {
        return R.layout.loaction_contact_activity;
    }

    @Override
    public void initParms(Bundle parms) {
        if (EmptyUtils.isNotEmpty(parms)) {
            city = parms.getString("city");
            type = parms.getString("type", "");
        }
        // Covers both a missing bundle and a bundle without "city", so city is never null or empty
        // when initView builds the label.
        if (EmptyUtils.isEmpty(city)) {
            city = "无法获取当前定位";
        }
    }


    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        contactList = (RecyclerView) $(R.id.contactList);
        et_search = (EditText) $(R.id.et_search);
        tv_dlocation = (TextView) $(R.id.tv_dlocation);
        tv_dlocation.setText("当前定位城市：" + city);
        tv_cancle = (TextView) $(R.id.tv_cancle);
        letterView = (MyQuickIndexBar) $(R.id.letter_view);
    }

    @Override
    public void setListener() {
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without calling setResult, so the caller receives RESULT_CANCELED and no
                // extra.
                finish();
                hideSoftInput(tv_cancle);
            }
        });
        tv_dlocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns whatever city holds, which is the fallback label when no city was
                // supplied.
                Intent intent = new Intent();
                intent.putExtra("city", city);
                setResult(RESULT_OK, intent);
                hideSoftInput(tv_cancle);
                finish();
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box restores the full list. Otherwise each city whose name contains the
                // typed text anywhere is kept, in the original order; for example, typing "州"
                // keeps every name with that character.
                if (EmptyUtils.isNotEmpty(et_search.getText().toString())) {
                    List<City> cityList2 = new ArrayList<>();
                    // Match the typed text literally so characters like "(" don't break the search
                    Pattern pattern = Pattern.compile(Pattern.quote(et_search.getText().toString()));
                    for (int i = 0; i < cityList.size(); i++) {
                        if (pattern.matcher(cityList.get(i).getName()).find()) {
                            cityList2.add(cityList.get(i));
                        }
                    }
                    // A new adapter replaces the field, and the letter-index listener reads the
                    // field at touch time, so letter lookups now resolve against the filtered
                    // list.
                    adapter = new CityAdapter(DLocationActivity.this, cityList2);
                    contactList.setAdapter(adapter);
                } else {
                    adapter = new CityAdapter(DLocationActivity.this, cityList);
                    contactList.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {

        // The layout manager has to be in place before data arrives, since the load callbacks
        // attach adapters and the index listener scrolls through this manager.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        contactList.setLayoutManager(layoutManager);
        // Both recognised types load the same level-city list.
        if (type.equals("1")) {
            getDijiData();
        } else if (type.equals("2")) {
            getDijiData();
        }

    }

    //全部城市数据
    private void getAllData() {
        AppApi.getInstance().getAllCity(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        cityList.addAll(GsonUtil.jsonToArrayList(data, City.class));
                        adapter = new CityAdapter(DLocationActivity.this, cityList);
                        contactList.setAdapter(adapter);
                        letterView.setOnTouchIndexListener(new MyQuickIndexBar.onTouchIndexListener() {
                            @Override
                            public void onTouchIndex(String letter) {
                                int scrollPosition = adapter.getScrollPosition(letter);
                                layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
                            }
                        });
                    }
                }
            }
        });
    }

    //地级城市
    private void getDijiData() {
        // Only a response whose "code" field is "0" and whose "data" is non-empty changes anything
        // here; other responses leave the list and the adapter untouched.
        AppApi.getInstance().getLevelCity(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        // Appends rather than replaces, so a second successful load would list
                        // each city twice.
                        cityList.addAll(GsonUtil.jsonToArrayList(data, City.class));
                        adapter = new CityAdapter(DLocationActivity.this, cityList);
                        contactList.setAdapter(adapter);
                        // The index bar is wired only once data exists, so before that, touching a
                        // letter does nothing here. A touched letter is mapped to a row by the
                        // current adapter, and that row is scrolled to the top with zero offset.
                        letterView.setOnTouchIndexListener(new MyQuickIndexBar.onTouchIndexListener() {
                            @Override
                            public void onTouchIndex(String letter) {
                                int scrollPosition = adapter.getScrollPosition(letter);
                                layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Any socket message posted while this activity is registered is shown, on the main thread, as
     * a popup notice anchored to the cancel view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        PopupNoticeWindowMana(msg, tv_cancle);
    }

    /**
     * Any City posted on the bus ends the screen with that city's name as the result, just as
     * tapping the current-location line does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(City city) {
        Intent intent = new Intent();
        intent.putExtra("city", city.getName());
        setResult(RESULT_OK, intent);
        hideSoftInput(tv_cancle);
        finish();
    }

}
