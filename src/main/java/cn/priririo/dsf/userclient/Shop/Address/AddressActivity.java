/*
 * Lets the user add, edit or delete a delivery address. initParms reads any existing address from
 * the launch Bundle, and initView fills the form and shows either the add-mode or the edit-mode
 * buttons, depending on whether a contact name arrived. The click listeners validate the form and
 * then call getData to create, updateAddress to edit, or getDataDelet to delete. Picking a
 * location opens ChooiseAddressActivity2, and the pick comes back as a chooiseAddress event that
 * replaces the address text and latitude/longitude; the sticky latLon event supplies lat/lon, the
 * point each distance check measures from. On server code "0" every request posts a pop_address
 * event and finishes the screen, and saves also store the id under "checked".
 */
package cn.priririo.dsf.userclient.Shop.Address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.chooiseAddress;
import cn.priririo.dsf.userclient.Bean.pop_address;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Bean.latLon;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.ToastDialogTileInfo;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity {

    /**
     * edt_lianxi holds the contact name, edt_call_phone the phone (exactly 11 characters are
     * accepted) and edt_home_number the optional house detail, which is trimmed before sending.
     */
    private EditText edt_call_phone, edt_lianxi, edt_home_number;
    private RelativeLayout rl_address_new;
    private TextView tv_address, tv_confirm_address_new, tv_confirm_address_ok, tv_title_name, tv_confirm_address_result;

    private ImageView img_title_return, img_title_bar_close;
    /**
     * Reference point set only by the sticky latLon event; both stay 0.0 until such an event is
     * delivered, and every distance check measures from here.
     */
    private double lat;
    private double lon;

    /**
     * Filled from the launch Bundle; a non-empty AddName alone switches the screen into edit mode,
     * and deliveryId identifies the record for edit and delete and is replaced by the server id
     * after a create.
     */
    private String AddName, AddRess, AddPhone, AddHomeNumber, deliveryId;
    /**
     * Coordinates of the address being saved: taken from the Bundle strings, replaced by each
     * chooiseAddress event, and left at 0.0 when neither supplied them.
     */
    private double latitude, longitude;

    @Override
    public int bindLayout() {
        return R.layout.address_aty;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // With an empty Bundle every String field stays null and both coordinates stay 0.0, which
        // gives the add-mode form.
        if (EmptyUtils.isNotEmpty(parms)) {
            deliveryId = parms.getString("deliveryId");
            AddName = parms.getString("AddName");
            AddPhone = parms.getString("AddPhone");
            AddRess = parms.getString("AddRess");
            AddHomeNumber = parms.getString("AddHomeNumber");
            // The coordinate is parsed only when the string is non-empty, so an absent key keeps
            // the default 0.0 instead of reaching parseDouble.
            if (EmptyUtils.isNotEmpty(parms.getString("Latitude"))) {
                latitude = Double.parseDouble(parms.getString("Latitude"));
            }
            if (EmptyUtils.isNotEmpty(parms.getString("Longitude"))) {
                longitude = Double.parseDouble(parms.getString("Longitude"));
            }
        }
    }

    @Override
    public void initView() {
        img_title_return = $(R.id.img_title_return);
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("新增收货地址");
        rl_address_new = $(R.id.rl_address_new);
        tv_confirm_address_new = $(R.id.tv_confirm_address_new);
        tv_confirm_address_ok = $(R.id.tv_confirm_address_ok);
        edt_lianxi = $(R.id.edt_lianxi);
        edt_call_phone = $(R.id.edt_call_phone);
        tv_address = $(R.id.tv_address);
        edt_home_number = $(R.id.edt_home_number);
        img_title_bar_close = $(R.id.img_title_bar_close);
        tv_confirm_address_result = $(R.id.tv_confirm_address_result);
        if (EmptyUtils.isNotEmpty(AddPhone)) {
            edt_call_phone.setText(AddPhone);
        }
        if (EmptyUtils.isNotEmpty(AddRess)) {
            tv_address.setText(AddRess);
        }
        if (EmptyUtils.isNotEmpty(AddName)) {
            edt_lianxi.setText(AddName);
        }
        if (EmptyUtils.isNotEmpty(AddHomeNumber)) {
            edt_home_number.setText(AddHomeNumber);
        }
        // Edit mode shows the delete icon, the range-checked save (tv_confirm_address_result) and
        // the plain save (tv_confirm_address_ok); add mode shows only tv_confirm_address_new and
        // keeps the "新增" title set above.
        if (EmptyUtils.isNotEmpty(AddName)) {
            tv_confirm_address_new.setVisibility(View.GONE);
            img_title_bar_close.setVisibility(View.VISIBLE);
            tv_confirm_address_result.setVisibility(View.VISIBLE);
            tv_confirm_address_ok.setVisibility(View.VISIBLE);
            tv_title_name.setText("编辑收货地址");
        } else {
            tv_confirm_address_new.setVisibility(View.VISIBLE);
            tv_confirm_address_result.setVisibility(View.GONE);
            tv_confirm_address_ok.setVisibility(View.GONE);
            img_title_bar_close.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        // Edit-mode save with a range check. Because the empty check runs first, the length test
        // can only reject names over 11 characters, for example a 12-character name. The phone
        // must then be exactly 11 characters. The AMap straight-line distance in metres from
        // lat/lon to latitude/longitude decides the next step: inside KeyParams.Distance it saves
        // with SelectAddress true, and otherwise it shows a dialog.
        tv_confirm_address_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmptyUtils.isEmpty(edt_lianxi.getText().toString())) {
                    showToast("请填写联系人");
                } else if (edt_lianxi.getText().toString().length() < 1 || edt_lianxi.getText().toString().length() > 11) {
                    showToast("联系人请输入1-11个字符");
                } else if (EmptyUtils.isEmpty(edt_call_phone.getText().toString())) {
                    showToast("请填写电话");
                } else if (EmptyUtils.isEmpty(tv_address.getText().toString())) {
                    showToast("请选择地址");
                } else {
                    float Distance = AMapUtils.calculateLineDistance(new LatLng(lat, lon), new LatLng(latitude, longitude));
                    if (edt_call_phone.getText().toString().length() == 11) {
                        if (Distance < KeyParams.Distance) {
                            // The keyboard is hidden even when isClickFast() returns false and no
                            // request is sent.
                            if (isClickFast()) {
                                updateAddress(tv_address.getText().toString(), edt_home_number.getText().toString().trim(), edt_lianxi.getText().toString(), edt_call_phone.getText().toString(), "" + deliveryId, String.valueOf(latitude), String.valueOf(longitude), true);
                            }
                            hideSoftInput(edt_call_phone);
                        } else {
                            // The left button only closes the keyboard so the user can change the
                            // address; the right button saves anyway with SelectAddress false.
                            new ToastDialogTileInfo(AddressActivity.this, "超出配送范围", "您新增的地址超出该商家配送范围", "调整地址", "仍然保存", new ToastDialogTileInfo.LeftListener() {
                                @Override
                                public void onClick1(View view) {
                                    hideSoftInput(edt_call_phone);
                                }
                            }, new ToastDialogTileInfo.RightListener() {
                                @Override
                                public void onClick2(View view) {
                                    if (isClickFast()) {
                                        // Passing false sends the success handler in updateAddress
                                        // to its branch that measures the distance again.
                                        updateAddress(tv_address.getText().toString(), edt_home_number.getText().toString().trim(), edt_lianxi.getText().toString(), edt_call_phone.getText().toString(), "" + deliveryId, String.valueOf(latitude), String.valueOf(longitude), false);
                                    }
                                    hideSoftInput(edt_call_phone);
                                }
                            }).show();
                        }
                    } else {
                        showToast("格式错误");
                    }
                }
            }
        });

        // Deletion needs the isClickFast() gate and a confirmation. Confirming does nothing when
        // deliveryId is empty, as in add mode.
        img_title_bar_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                删除地址
                if (isClickFast()) {
                    new ToastDialogTileInfo(AddressActivity.this, "删除地址", "确定要删除该收货地址吗？", "取消", "确定", new ToastDialogTileInfo.LeftListener() {
                        @Override
                        public void onClick1(View view) {

                        }
                    }, new ToastDialogTileInfo.RightListener() {
                        @Override
                        public void onClick2(View view) {
                            if (EmptyUtils.isNotEmpty(deliveryId)) {
                                getDataDelet(deliveryId);
                            }
                        }
                    }).show();
                }

            }
        });

        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The current coordinates go to the picker both as the extras "mLatitude"/"mLongtitude"
        // and as the shared preferences "Mlat"/"Mlon"; the chosen place returns through
        // onEvent(chooiseAddress), not an activity result.
        rl_address_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickFast()) {
                    Intent mIntent = new Intent(AddressActivity.this, ChooiseAddressActivity2.class);
                    mIntent.putExtra("mLatitude", latitude);
                    mIntent.putExtra("mLongtitude", longitude);
                    putSharedPreferences("Mlat", String.valueOf(latitude));
                    putSharedPreferences("Mlon", String.valueOf(longitude));
                    startActivity(mIntent);
                }
            }
        });

        // Plain edit save: it runs the same form checks but no range check, always passes
        // SelectAddress false, and shows a different message for a wrong phone length.
        tv_confirm_address_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmptyUtils.isEmpty(edt_lianxi.getText().toString())) {
                    showToast("请填写联系人");
                } else if (edt_lianxi.getText().toString().length() < 1 || edt_lianxi.getText().toString().length() > 11) {
                    showToast("联系人请输入1-11个字符");
                } else if (EmptyUtils.isEmpty(edt_call_phone.getText().toString())) {
                    showToast("请填写电话");
                } else if (EmptyUtils.isEmpty(tv_address.getText().toString())) {
                    showToast("请选择地址");
                } else {
                    if (edt_call_phone.getText().toString().length() == 11) {
                        if (isClickFast()) {
                            updateAddress(tv_address.getText().toString(), edt_home_number.getText().toString().trim(), edt_lianxi.getText().toString(), edt_call_phone.getText().toString(), "" + deliveryId, String.valueOf(latitude), String.valueOf(longitude), false);
                        }
                        hideSoftInput(edt_call_phone);
                    } else {
                        showToast("请输入正确手机号");
                    }
                }
            }
        });
        // Add-mode save: it mirrors the edit range check above but calls getData, and it hides the
        // keyboard before validating as well as after.
        tv_confirm_address_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(tv_confirm_address_new);
//                新增地址保存
                if (EmptyUtils.isEmpty(edt_lianxi.getText().toString())) {
                    showToast("请填写联系人");
                } else if (edt_lianxi.getText().toString().length() < 1 || edt_lianxi.getText().toString().length() > 11) {
                    showToast("联系人请输入1-11个字符");
                } else if (EmptyUtils.isEmpty(edt_call_phone.getText().toString())) {
                    showToast("请填写电话");
                } else if (EmptyUtils.isEmpty(tv_address.getText().toString())) {
                    showToast("请选择地址");
                } else {
                    float Distance = AMapUtils.calculateLineDistance(new LatLng(lat, lon), new LatLng(latitude, longitude));
                    if (edt_call_phone.getText().toString().length() == 11) {
                        if (Distance < KeyParams.Distance) {
                            if (isClickFast()) {
                                getData(tv_address.getText().toString(), edt_home_number.getText().toString().trim(), edt_lianxi.getText().toString(), edt_call_phone.getText().toString(), String.valueOf(latitude), String.valueOf(longitude), true);
                            }
                            hideSoftInput(edt_call_phone);
                        } else {
                            new ToastDialogTileInfo(AddressActivity.this, "超出配送范围", "您新增的地址超出该商家配送范围", "调整地址", "仍然保存", new ToastDialogTileInfo.LeftListener() {
                                @Override
                                public void onClick1(View view) {
                                    hideSoftInput(edt_call_phone);
                                }
                            }, new ToastDialogTileInfo.RightListener() {
                                @Override
                                public void onClick2(View view) {
                                    if (isClickFast()) {
                                        getData(tv_address.getText().toString(), edt_home_number.getText().toString().trim(), edt_lianxi.getText().toString(), edt_call_phone.getText().toString(), String.valueOf(latitude), String.valueOf(longitude), false);
                                    }
                                    hideSoftInput(edt_call_phone);
                                }
                            }).show();
                        }
                    } else {
                        showToast("请输入正确手机号");
                    }
                }
            }
        });
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        // JSONObject.quote escapes the value and wraps it in double quotes, and substring removes
        // the two wrapping quotes; for example a"b is quoted as "a\"b" and returned as a\"b, ready
        // to sit between quotes the caller adds.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Shows the server msg. When code is "0" it then tells subscribers which id was deleted
     * and closes the screen.
     */
    private void getDataDelet(String deliveryId) {
        // The progress dialog is closed on both the success and the error path.
        showProgressDialog();
        AppApi.getInstance().delStoreDeliveryAddress(deliveryId, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                    pop_address info = new pop_address();
                    // Reads the field, which holds the same value as the parameter here because
                    // the only caller passes the field.
                    info.setId(AddressActivity.this.deliveryId);
                    info.setType("delectAddress");
                    EventBus.getDefault().post(info);
                    finish();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                dismissProgressDialog();
                showToast(KeyParams.NotWork);
            }

        });
    }

    /**
     * Creates an address. SelectAddress is true when the point was inside KeyParams.Distance and
     * false when the user chose to save an out-of-range address from the dialog.
     */
    private void getData(String ChooiseAddess, String HomeNumber, String LianxiName, String CallPhone, String latitude, String longtitu, final boolean SelectAddress) {
        showProgressDialog();
        // The body is built by concatenation: the four text fields go through escapeJson, while
        // the coordinates are inserted as produced by String.valueOf(double), for example "31.23".
        AppApi.getInstance().submitStoreDeliveryAddress(" {\"contactAddress\": \"" + escapeJson(ChooiseAddess) + "\"," +
                "\"contactHouse\": \"" + escapeJson(HomeNumber) + "\"," +
                "\"contactName\": \"" + escapeJson(LianxiName) + "\"," +
                "\"contactPhone\": \"" + escapeJson(CallPhone) + "\"," +
                "\"latitude\": \"" + latitude + "\", \"longitude\": \"" + longtitu + "\"} ", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Code "0" means success, a code equal to AppApi.tokenDespire triggers ExitLogin,
                // and any other code shows the server msg only when it is non-empty.
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                    finish();

                    // The new record's id is read from the nested "data" object and overwrites the
                    // field, so the "checked" preference and the event carry the server-assigned
                    // id.
                    String dataString = GsonUtil.getFieldValue(s, "data");
                    deliveryId = GsonUtil.getFieldValue(dataString, "id");

                    pop_address info = new pop_address();
                    info.setId(deliveryId);
                    info.setLat(latitude);
                    info.setLon(longtitu);
                    // An in-range save posts "addresstype" with the full address, contact and
                    // house detail; an out-of-range save posts "resstype" with only the id and
                    // coordinates.
                    if (SelectAddress) {
                        info.setAddress_name(tv_address.getText().toString().trim());
                        info.setAddress_detail(edt_home_number.getText().toString().trim());
                        info.setName(edt_lianxi.getText().toString());
                        info.setPhone(edt_call_phone.getText().toString());
                        info.setType("addresstype");
                    } else {
                        info.setType("resstype");
                    }
                    putSharedPreferences("checked", deliveryId);
                    EventBus.getDefault().post(info);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();

            }
        });
    }

    /**
     * Edits the record deliveryId. It sends the same body as getData plus "id" and uses the same
     * code handling.
     */
    private void updateAddress(String ChooiseAddess, String HomeNumber, String LianxiName, String CallPhone, String id, String latitude, String longtitu, final boolean SelectAddress) {
        showProgressDialog();
        AppApi.getInstance().editStoreGoods(" {\"contactAddress\": \"" + escapeJson(ChooiseAddess) + "\"," +
                "\"contactHouse\": \"" + escapeJson(HomeNumber) + "\"," +
                "\"contactName\": \"" + escapeJson(LianxiName) + "\"," +
                "\"contactPhone\": \"" + escapeJson(CallPhone) + "\"," +
                "\"id\":\"" + id + "\"," +
                "\"latitude\": \"" + latitude + "\", \"longitude\": \"" + longtitu + "\"} ", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                    finish();
                    // True comes only from an in-range save on tv_confirm_address_result, so the
                    // full details are posted as "addresstype" without measuring again.
                    if (SelectAddress) {
                        pop_address info = new pop_address();
                        info.setId(deliveryId);
                        info.setLat(latitude);
                        info.setLon(longtitu);
                        info.setAddress_name(tv_address.getText().toString().trim());
                        info.setName(edt_lianxi.getText().toString());
                        info.setPhone(edt_call_phone.getText().toString());
                        info.setAddress_detail(edt_home_number.getText().toString().trim());
                        info.setType("addresstype");
                        EventBus.getDefault().post(info);

                    } else {
//                        计算出来的距离，与商家配送范围做对比
                        float Distance = AMapUtils.calculateLineDistance(new LatLng(lat, lon), new LatLng(Double.parseDouble(latitude), Double.parseDouble(longtitu)));
                        pop_address info = new pop_address();
                        // Within range the event carries all details as "resstype"; beyond range
                        // it carries only the type "resstypeThree", with no id or address.
                        if (Distance < KeyParams.Distance) {
                            info.setId(deliveryId);
                            info.setLat(latitude);
                            info.setLon(longtitu);
                            info.setAddress_name(tv_address.getText().toString().trim());
                            info.setName(edt_lianxi.getText().toString());
                            info.setPhone(edt_call_phone.getText().toString());
                            info.setAddress_detail(edt_home_number.getText().toString().trim());
                            info.setType("resstype");
                        } else {
                            info.setType("resstypeThree");
                        }
                        EventBus.getDefault().post(info);
                    }
                    // Both branches record the edited id as "checked".
                    putSharedPreferences("checked", deliveryId);
                } else if (code.equals(AppApi.tokenDespire)) {
                    ExitLogin();
                } else {
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public void widgetClick(View v) {
    }

    /**
     * Activity.startActivity routes through startActivityForResult, so this single gate also
     * covers the picker launch above: an intent is started only when CheckDoubleUtil accepts it.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Runs on the main thread because it updates tv_address. The new coordinates feed the next
     * distance check and save.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(chooiseAddress info) {
        tv_address.setText(info.getAddress());
        latitude = info.getLat();
        longitude = info.getLon();
    }

    /**
     * As a sticky subscriber it can receive the last latLon posted before this screen subscribed.
     * It uses EventBus's default posting-thread delivery and only assigns the two doubles parsed
     * from the event's strings.
     */
    @Subscribe(sticky = true)
    public void onEvent(latLon info) {
        lat = Double.parseDouble(info.getLat());
        lon = Double.parseDouble(info.getLon());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg info) {
        // Hands socket messages to the base-class popup, anchored on the title view.
        PopupNoticeWindowMana(info, tv_title_name);
    }

}
