/*
 * Wraps the app's backend HTTP interface. Each instance method builds one OkGo request against the
 * base address in url and adds at least two headers: the cached login token and a random
 * per-process key. It then hands the asynchronous reply to the caller's callback without reading
 * it. A SharedPreferences file supplies the token, location and address, and getInstance reloads
 * the token from it on every call, so requests should be made through a freshly obtained instance
 * after login. imLogin separately signs the user into the Tencent IM SDK and relays new messages
 * over EventBus.
 */
package cn.priririo.dsf.userclient.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import cn.priririo.dsf.userclient.Base.BaseApplication;
import cn.priririo.dsf.userclient.Bean.Agent;
import cn.priririo.dsf.userclient.Bean.order.ConfirmCallDTO;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps no state of its own. The token, key, base address and preference handle are all static, so
 * every instance reads the same shared values and the singleton's own identity matters only as the
 * common request tag.
 */
public class AppApi {
    /**
     * Created lazily by getInstance and never reset, so once built it lives as long as the
     * process.
     */
    private static AppApi appApi;
    /**
     * Opened when the class is first loaded, so BaseApplication.instance() must already return the
     * running application at that moment. The same file holds the token and the mLatitude,
     * mLongtitude and mAddress keys read below; each falls back to an empty string when the key is
     * absent.
     */
    private static SharedPreferences sp = BaseApplication.instance().getSharedPreferences("load_cache", Context.MODE_PRIVATE);

    /**
     * Synchronized, so two threads calling at once cannot both see null and build separate
     * instances. The token reload also runs inside the lock, so it never interleaves with another
     * caller's reload.
     */
    public static synchronized AppApi getInstance() {
        if (appApi == null)
            appApi = new AppApi();
        // The reload happens only here. A token written to the preferences after login therefore
        // reaches the static field, and every request built afterwards, only once some code calls
        // getInstance again. A missing key leaves the token header as an empty string.
        token = sp.getString("token", "");//每次获取时从缓存中获取token
        return appApi;
    }

    /**
     * Returns the static field as last loaded, without reading the preferences again. It can lag
     * behind a token saved since the last getInstance call, and it is empty before that method has
     * ever run.
     */
    public static String getToken() {
        return AppApi.token;
    }


    //---------------------------- 基础配置 -------------------------------

    private static final int API_ENV = 3;

    /**
     * Generated once when the class loads and sent as the UNIQUE-KEY header on every request built
     * here. It stays constant for the life of the process and is replaced with a new random value
     * after the process restarts.
     */
    public static String UNIQUE = UUID.randomUUID().toString();

    /**
     * Only url is concatenated into request addresses in this class, and url is set from its own
     * literal rather than from this field. Editing this value alone therefore moves no request.
     */
    public static String url_release = "https://api.service.example";//正式url
    public static String url_debug = "http://192.168.3.250:83";

    public static String url_check = "https://api-dev.service.example";
    /**
     * Public, static and not final, so reassigning it at runtime changes the target of every
     * request built afterwards. Each method reads it at call time; requests already queued keep
     * the address they were built with.
     */
    public static String url = "https://api.service.example";

    //---------------------------- 基本配置 end -------------------------------


    //---------------------------- 全局变量（请勿随意修改） -------------------------------

    public static String token = "";
    public static String tokenDespire = "300";//token失效时间

    //---------------------------- 全局变量 end -------------------------------


    //---------------------------- 返回参数 -------------------------------

    public static final String RESPONSE_CODE = "code";
    /**
     * Key names for pulling the status code, payload and message out of the JSON text the
     * callbacks receive. Nothing in this class parses a response itself; callers do it with these
     * names.
     */
    public static final String RESPONSE_DATA = "data";
    public static final String RESPONSE_MSG = "msg";

    /**
     * Held as text, so callers should compare it with equals against the code value read as a
     * string, not against a number.
     */
    public static final String RESPONSE_CODE_SUCCESS = "0";
    public static final String RESPONSE_CODE_501 = "501";

    //==============================   接口  ================================

    /**
     * 店铺详情
     */
    public void storeDetail(String storeId, StringCallback stringCallback) {
        // Every network method wraps its call in this same try block. OkGo's execute only queues
        // the request, so the catch sees failures while the request is built. Timeouts, HTTP
        // errors and unreadable replies arrive later through the callback's onError instead.
        try {
            // Latitude and longitude are read from the preference cache at call time. If no
            // location was ever stored, both query parameters go out with empty values rather than
            // being left off.
            OkGo.<String>get(url + "/api/store/storeDetail")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("storeId", storeId)
                    .params("userLat", sp.getString("mLatitude", ""))
                    .params("userLon", sp.getString("mLongtitude", ""))
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            // If building the request throws, the exception is only printed. The callback is then
            // never invoked, so a caller waiting on it receives neither a success nor an error
            // call.
            e.printStackTrace();
        }
    }

    /**
     * 联系师傅列表
     */
    public void contactUserList(String Json,StringCallback stringCallback){
        try {
            // As in every method here, tag(this) marks the request with the singleton itself.
            // Cancelling by that tag through OkGo therefore stops every pending request from this
            // class at once, not just one screen's.
            OkGo.<String>post(url+"/api/broadcastServiceOrder/broadcastServiceOrderPageList")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取总客服电话
     */
    public void getServicePhone(String Json,StringCallback stringCallback){
        try {
            // The caller's JSON text is passed to upJson unchanged and sent as the request body
            // with a JSON content type. It must already be well-formed; no field is added or
            // checked here.
            OkGo.<String>post(url+"/api/proxyer/getServicePhone")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取取消原因列表
     */
    public void getUserCancelCause(String Json,StringCallback stringCallback){
        try {
            // Only the two standard headers are added; any filter the server expects for the
            // cancel causes has to be inside the caller's JSON.
            OkGo.<String>post(url+"/api/system/getUserCancelCause")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 用户查看广播信息分页
     */
    public void servicePageList(String Json,StringCallback stringCallback){
        try {
            // No paging fields are added here, unlike the GET list methods further down. Page
            // number and size for this list must be carried inside the JSON the caller passes.
            OkGo.<String>post(url+"/api/broadcastService/servicePageList")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 确认团队拆单结果
     */
    public void confirmGroupResult(String Json,StringCallback stringCallback){
        try {
            // Each call sends a new request and nothing here remembers earlier ones. Two quick
            // calls with the same JSON reach the server twice, so any guard against repeats lies
            // with the caller or the server.
            OkGo.<String>post(url+"/api/order/confirmGroupResult")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户下单
     */
    public void placeOrder(String Json,StringCallback stringCallback){
        try {
            // Unlike saveOrder, this path sends no Agent-Data header; only the token and key
            // headers accompany the JSON body.
            OkGo.<String>post(url+"/api/store/order/placeOrder")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户下单后结算
     */
    public void settleOrder(String Json,StringCallback stringCallback){
        try {
            // Nothing links this call to an earlier placeOrder. Any order identifier the server
            // needs must travel in this JSON, and calling the two in the right order is the
            // caller's job.
            OkGo.<String>post(url+"/api/store/order/settleOrder")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据店铺id查询商品分类列表(无分页)
     */
    public void findGoodsClassifyListByStoreId(String storeId,StringCallback stringCallback){
        try {
            // A GET, so storeId travels as a query parameter that OkGo encodes into the address;
            // no body is sent.
            OkGo.<String>get(url+"/api/storeGoodsClassify/findGoodsClassifyListByStoreId")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("storeId",storeId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  根据店铺id查询包含商品的分类列表
     */
    public void findGoodsListForClassifyByStoreId(String storeId,StringCallback stringCallback){
        try {
            // Takes the same storeId as findGoodsClassifyListByStoreId but calls a different path.
            // The two replies are not interchangeable even though their inputs match.
            OkGo.<String>get(url+"/api/storeGoodsClassify/findGoodsListForClassifyByStoreId")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("storeId",storeId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 评论标签列表（无分页）
     */
    public void findAllCommentLabelListNoPage(String Json,StringCallback stringCallback){
        try {
            // Posts the caller's JSON to fetch comment labels in one unpaged reply; no page fields
            // are added here.
            OkGo.<String>post(url+"/api/commentLabel/findAllCommentLabelListNoPage")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取多个具体订单的评论
     */
    public void selectCommentByOrderIdAndUserId(String Json,StringCallback stringCallback){
        try {
            // The user is not added from the token here. Both the order and user identifiers the
            // server matches on must be placed in the JSON by the caller.
            OkGo.<String>post(url+"/api/comment/selectCommentByOrderIdAndUserId")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户登录
     */
    public void userLogin(String Json,StringCallback stringCallback){
        try {
            // Before login the token header is sent as an empty string. This method does not store
            // the token the server returns; the caller must save it under the token key in
            // load_cache and call getInstance before later requests will carry it.
            OkGo.<String>post(url+"/user/userLogin")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信登录
     */
    public void wechatLogin(String Json,StringCallback stringCallback){
        try {
            // Like userLogin, the reply is passed on untouched. Persisting any returned token and
            // refreshing it through getInstance remains the caller's responsibility.
            OkGo.<String>post(url+"/user/wechatLogin")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信绑定手机号
     */
    public void bindWechat(String Json,StringCallback stringCallback){
        try {
            // Posts the caller's JSON with the current token header, so a token already loaded by
            // getInstance must be present if the server ties the binding to a logged-in session.
            OkGo.<String>post(url+"/user/bindWechat")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付宝绑定手机号
     */
    public void bindAli(String Json,StringCallback stringCallback){
        try {
            // Same request shape as bindWechat, differing only in the path it posts to.
            OkGo.<String>post(url+"/user/bindAli")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解绑微信
     */
    public void unbindWechat(StringCallback stringCallback){
        try {
            // A POST with no body at all. The account to unbind is identified only by the token
            // header, so this must run after a token has been loaded.
            OkGo.<String>post(url+"/user/unbindWechat")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 解绑支付宝
     */
    public void unbindAli(StringCallback stringCallback){
        try {
            // Mirrors unbindWechat: no body, and the account comes solely from the token header.
            OkGo.<String>post(url+"/user/unbindAli")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付宝登录
     */
    public void aliLogin(String Json,StringCallback stringCallback){
        try {
            // Like the other login calls, this only relays the reply and stores nothing from it.
            OkGo.<String>post(url+"/user/aliLogin")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 客户确定签署协议的结果
     */
    public void saveProtocolResult(String Json,StringCallback stringCallback){
        try {
            // Relays the caller's JSON describing the signing result; no local record of the
            // choice is kept here.
            OkGo.<String>post(url+"/user/saveProtocolResult")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付宝授权信息获取
     */
    public void alipayAuthInfo(StringCallback stringCallback){
        try {
            // A GET with no parameters; the only inputs are the two headers.
            OkGo.<String>get(url+"/user/alipayAuthInfo")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 批量评论
     */
    public void batchAddComment(String Json,StringCallback stringCallback){
        try {
            // The whole batch is one request, so a failure reaches the callback once for all
            // comments rather than once per comment.
            OkGo.<String>post(url+"/api/comment/batchAddComment")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆创建支付密码
     */
    public void savePassword(String Json,StringCallback stringCallback){
        try {
            // The JSON is sent exactly as given, with no field added, removed or transformed here.
            OkGo.<String>post(url+"/api/setup/password/savePassword")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询比价报价信息(决定发单还是拿订单基础信息，决策不同走不同得逻辑)
     */
    public void getOrder(String Json,StringCallback stringCallback){
        try {
            // Only relays the query. Branching on the reply to decide the next step happens in the
            // caller's callback, not in this method.
            OkGo.<String>post(url+"/api/order/getOrder")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取提现信息（支付密码/银行卡信息）
     */
    public void selectWithdraw(StringCallback stringCallback){
        try {
            // Calls the same path with the same headers as selectBeforeCash, so the two methods
            // send identical requests.
            OkGo.<String>get(url+"/api/user/wallet/selectBeforeCash")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取提现信息（支付密码/银行卡信息）
     */
    public void selectBeforeCash(StringCallback stringCallback){
        try {
            // Identical request to selectWithdraw; either method yields the same reply.
            OkGo.<String>get(url+"/api/user/wallet/selectBeforeCash")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 钱包信息
     */
    public void info(StringCallback stringCallback){
        try {
            // A parameterless GET, so the wallet returned is whichever account the token header
            // identifies.
            OkGo.<String>get(url+"/api/user/wallet/info")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最新的发单人取消申请信息(用户展示取消时间、进度等)
     */
    public void getLastCancelApplyDetails(String Json,StringCallback stringCallback){
        try {
            // upJson sits between the header calls here. The builder collects both, so the order
            // of these chained calls does not change the request sent.
            OkGo.<String>post(url+"/api/store/order/getLastCancelApplyDetails")
                    .headers("token",token)
                    .upJson(Json)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询店商订单
     */
    public void storeOrderDetails(String Json,StringCallback stringCallback){
        try {
            // Posts the caller's JSON to the store-order details path; the order to look up must
            // be named in that JSON.
            OkGo.<String>post(url+"/api/store/order/storeOrderDetails")
                    .headers("token",token)
                    .upJson(Json)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 店铺取消下单接口
     */
    public void cancelStoreOrder(String Json,StringCallback stringCallback){
        try {
            // One of three cancel calls in this class, each on its own path: this one, cancel and
            // cancelOrder. The caller picks the one that fits the order type.
            OkGo.<String>post(url+"/api/store/order/cancelStoreOrder")
                    .headers("token",token)
                    .upJson(Json)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拿用户详情
     */
    public void userDetail(StringCallback stringCallback){
        try {
            // A POST with no body. The user returned is the one the token header identifies, so
            // with an empty token there is no user to look up.
            OkGo.<String>post(url+"/user/userDetail")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询待运费支付的订单信息
     */
    public void getWaitPayOrder(StringCallback stringCallback){
        try {
            // A GET with no parameters, scoped only by the token header.
            OkGo.<String>get(url+"/api/order/getWaitPayOrder")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据银行卡获取银行信息
     */
    public void getBankNameByCardNo(String bankCardNo,StringCallback stringCallback){
        try {
            // The card number is placed in the query string of this GET, not in a body.
            OkGo.<String>get(url+"/api/dic/bank/getBankNameByCardNo")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("bankCardNo",bankCardNo)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *密码登录
     */
    public void passwordLogin(String Json,StringCallback stringCallback){
        try {
            // Like the other login calls, any token in the reply is neither stored nor applied
            // here.
            OkGo.<String>post(url+"/user/passwordLogin")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加银行卡
     */
    public void addBankCard(String Json,StringCallback stringCallback){
        try {
            // Posts the card details as the caller's JSON; no validation of the card number
            // happens in this method.
            OkGo.<String>post(url+"/api/user/wallet/addBankCard")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 校验验证码是否正确
     */
    public void checkCaptchaWithMobile(String Json,StringCallback stringCallback){
        try {
            // Checks the code on the server only; nothing here keeps the result for a later call.
            OkGo.<String>post(url+"/api/sms/checkCaptchaWithMobile")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 绑定手机号
     */
    public void bindMobile(String Json,StringCallback stringCallback){
        try {
            // Sends the caller's JSON to the bind path under the current token.
            OkGo.<String>post(url+"/user/bindMobile")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 领取临时的NCT-费用卡
     */
    public void receiveNCT(String Json,StringCallback stringCallback){
        try {
            // Sits under the sms path; the phone number and any code must be inside the caller's
            // JSON.
            OkGo.<String>post(url+"/api/sms/receiveNCT")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 联系师傅
     */
    public void callShifu(String Json,StringCallback stringCallback){
        try {
            // Shares its last path segment, contractToWorker, with contactMaster but lives under
            // broadcastServiceOrder. The two reach different services.
            OkGo.<String>post(url+"/api/broadcastServiceOrder/contractToWorker")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 详情
     */
    public void infoDetail(String Json,StringCallback stringCallback){
        try {
            // Fetches one broadcast service order's details; the identifier must be in the JSON
            // body.
            OkGo.<String>post(url+"/api/broadcastServiceOrder/broadcastServiceOrderDetail")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加寻人启事
     */
    public void addCalling(String Json,StringCallback stringCallback){
        try {
            // The older of two add paths. The caller chooses between this and addCallingNew; this
            // class does not pick one for it.
            OkGo.<String>post(url+"/api/user/calling/addCalling")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加寻人启事-新接口-需要身份核验
     */
    public void addCallingNew(String Json,StringCallback stringCallback){
        try {
            // A separate path from addCalling. Any identity data that path needs must already be
            // in the caller's JSON.
            OkGo.<String>post(url+"/api/user/calling/addCallingNew")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 结束寻人
     */
    public void stopCalling(String Json,StringCallback stringCallback){
        try {
            // The argument is spliced verbatim after the question mark in the address, not sent as
            // JSON. It must already be a query string such as key=value with any escaping done;
            // otherwise the text becomes part of the address as written.
            OkGo.<String>get(url+"/api/user/calling/stopCalling?"+Json)
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 意见反馈
     */
    public void addAdvice(String Json,StringCallback stringCallback){
        try {
            // Posts the feedback text and any other fields exactly as the caller's JSON holds
            // them.
            OkGo.<String>post(url+"/api/user/advice/addAdvice")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 订单列表
     */
    public void getOrderList(String status,String orderType,String searchTime,StringCallback stringCallback){
        try {
            // All three filters are sent as query parameters exactly as given, so their string
            // encodings must match what the server expects.
            OkGo.<String>get(url+"/api/order/getOrderList")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("status",status)
                    .params("orderType",orderType)
                    .params("searchTime",searchTime)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询提现信息
     */
    public void selectCash(String cashId,StringCallback stringCallback){
        try {
            // Looks up one cash record through the cashId query parameter of a GET.
            OkGo.<String>get(url+"/api/user/wallet/selectCash")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("cashId",cashId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 详细钱包信息
     */
    public void detailInfo(String detailId,StringCallback stringCallback){
        try {
            // Passes detailId as a query parameter; the reply covers that one wallet entry only.
            OkGo.<String>get(url+"/api/user/wallet/detailInfo")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("detailId",detailId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 银行卡列表（无分页）
     */
    public void getBankCardListNoPage(StringCallback stringCallback){
        try {
            // A parameterless GET; the cards returned belong to whichever account the token
            // identifies.
            OkGo.<String>get(url+"/api/user/wallet/getBankCardListNoPage")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据字典表_银行信息列表
     */
    public void list(StringCallback stringCallback){
        try {
            // Despite its generic name, this only fetches the bank dictionary list; it takes no
            // parameters beyond the headers.
            OkGo.<String>get(url+"/api/dic/bank/list")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 活动信息列表（分页）
     */
    public void getActivityMessageList(String pageNum,StringCallback stringCallback){
        try {
            // Page size is fixed at 10 and title at an empty string, so callers choose only
            // pageNum. A different size or a title filter means changing these lines.
            OkGo.<String>get(url+"/api/user/activity/getActivityMessageList")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("title","")
                    .params("pageSize","10")
                    .params("pageNum",pageNum)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 平台通知
     */
    public void findNoticeList(String pageNum,StringCallback stringCallback){
        try {
            // Same fixed page size of 10 as getActivityMessageList, but without a title parameter.
            OkGo.<String>get(url+"/api/comment/findNoticeList")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("pageSize","10")
                    .params("pageNum",pageNum)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询收支明细
     */
    public void detailListNew(String pageNum,String operationType,String detailType,StringCallback stringCallback){
        try {
            // Four query parameters: the fixed size of 10, plus pageNum, operationType and
            // detailType passed through unchanged.
            OkGo.<String>get(url+"/api/user/wallet/detailListNew")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("pageSize","10")
                    .params("pageNum",pageNum)
                    .params("operationType",operationType)
                    .params("detailType",detailType)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询常见问题布局
     */
    public void getQueryAnswerListForCommon(String Json,StringCallback stringCallback){
        try {
            // pageSize=200 is written into the address's query string and also added as a
            // parameter, while the caller's JSON forms the body.
            OkGo.<String>post(url+"/api/system/getQueryAnswerListForCommon?pageSize=200")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("pageSize","200")
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询多个整单的最近操作记录
     */
    public void selectOrderLogTimeByOrderId(String Json,StringCallback stringCallback){
        try {
            // Posts the caller's JSON, which carries the orders whose latest log times are wanted.
            OkGo.<String>post(url+"/api/order/log/selectOrderLogTimeByOrderId")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户实名认证接口
     */
    public void realNameAuth(String Json,StringCallback stringCallback){
        try {
            // The identity details travel only in the caller's JSON; nothing here adds or keeps
            // them.
            OkGo.<String>post(url+"/user/realNameAuth")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 您是否存在未完成的订单
     */
    public void hasNotCompleteOrder(String Json,StringCallback stringCallback){
        try {
            // Only relays the question. Whether an unfinished order exists is read from the reply
            // by the caller.
            OkGo.<String>post(url+"/api/order/hasNotCompleteOrder")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点赞
     */
    public void userAnswerPraiseAdd(String Json,StringCallback stringCallback){
        try {
            // Each call posts one more request; whether a second tap adds a second praise is
            // decided by the server.
            OkGo.<String>post(url+"/user/userAnswerPraiseAdd")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 订单图片列表（无分页）
     */
    public void getOrderImgListByWorkerIdNOPage(String Json,StringCallback stringCallback){
        try {
            // Posts the caller's JSON to fetch order images in one unpaged reply.
            OkGo.<String>post(url+"/api/order/getOrderImgListByWorkerIdNOPage")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除银行卡
     */
    public void removeBankCard(String cardId,StringCallback stringCallback){
        try {
            // Removal is done with a GET, with the card to remove named by the cardId query
            // parameter.
            OkGo.<String>get(url+"/api/user/wallet/removeBankCard")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("cardId",cardId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查赞
     */
    public void userAnswerPraiseSelect(String answerId,StringCallback stringCallback){
        try {
            // Reads the praise state for one answer through the answerId query parameter.
            OkGo.<String>get(url+"/user/userAnswerPraiseSelect")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("answerId",answerId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询支付方式支持列表
     */
    public void modeList(String Json,StringCallback stringCallback){
        try {
            // Posts the caller's JSON to list the payment modes the server offers for it.
            OkGo.<String>post(url+"/api/pay/modeList")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *支付 orderPay
     */
    public void orderPay(String Json,StringCallback stringCallback){
        try {
            // Sends the pay request as given. The callback receives the server's reply, not the
            // outcome of any payment app flow.
            OkGo.<String>post(url+"/api/pay/orderPay")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取支付参数
     */
    public void payParams(String Json,StringCallback stringCallback){
        try {
            // Returns the parameters a payment flow needs; using them is the caller's job.
            OkGo.<String>post(url+"/api/pay/payParams")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *店铺订单节点列表
     */
    public void getStoreOrderNodeList(String Json,StringCallback stringCallback){
        try {
            // Posts the caller's JSON, which must identify the store order whose nodes are listed.
            OkGo.<String>post(url+"/api/store/order/node/getStoreOrderNodeList")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *根据订单id查询订单记录列表（无分页）
     */
    public void getOrderNoteListByOrderId(String orderId,StringCallback stringCallback){
        try {
            // The method name lacks the NOPage suffix that the path carries; orderId goes in the
            // query string.
            OkGo.<String>get(url+"/api/order/getOrderNoteListByOrderIdNOPage")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("orderId",orderId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *根据证书id查找对应得分类
     */
    public void getCategoryListByCertifid(String certificateId,StringCallback stringCallback){
        try {
            // Passes certificateId as a query parameter and receives the matching categories.
            OkGo.<String>get(url+"/api/category/getCategoryListByCertifid")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("certificateId",certificateId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 订单操作节点列表（ 无分页）
     */
    public void findAllOrderLogListNOPage(String Json,StringCallback stringCallback){
        try {
            // Posts the caller's JSON for the full, unpaged list of order log entries.
            OkGo.<String>post(url+"/api/order/log/findAllOrderLogListNOPage")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 维修继续
     */
    public void continueOrder(String Json,StringCallback stringCallback){
        try {
            // Continue and pause below differ only in path. Which state the order is in before
            // either call is not checked here.
            OkGo.<String>post(url+"/api/order/continueOrder")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 维修暂停
     */
    public void pauseOrder(String Json,StringCallback stringCallback){
        try {
            // Sends the pause request with the caller's JSON; the pause is counterpart to
            // continueOrder above.
            OkGo.<String>post(url+"/api/order/pauseOrder")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑个人信息
     */
    public void editUserInfo(String Json,StringCallback stringCallback){
        try {
            // Posts the edited profile fields as the caller's JSON; nothing is cached locally
            // here.
            OkGo.<String>post(url+"/user/editUserInfo")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加紧急联系人
     */
    public void emergencyContactAdd(String Json,StringCallback stringCallback){
        try {
            // Add, update and delete of emergency contacts use three separate paths: POST, POST
            // and GET respectively.
            OkGo.<String>post(url+"/user/emergencyContactAdd")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码之后修改手机号
     */
    public void changeMobile(String Json,StringCallback stringCallback){
        try {
            // The verification code obtained beforehand must be inside this JSON; this method does
            // not request or hold it.
            OkGo.<String>post(url+"/api/setup/changeMobile")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找紧急联系人列表（无分页）
     */
    public void findEmergencyContactListNoPage(StringCallback stringCallback){
        try {
            // A parameterless GET returning the whole contact list for the token's user.
            OkGo.<String>get(url+"/user/findEmergencyContactListNoPage")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除紧急联系人
     */
    public void emergencyContactDel(String contactId,StringCallback stringCallback){
        try {
            // Deletion through a GET, with the contact chosen by the contactId query parameter.
            OkGo.<String>get(url+"/user/emergencyContactDel")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("contactId",contactId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑紧急联系人
     */
    public void emergencyContactUpdate(String Json,StringCallback stringCallback){
        try {
            // Posts the updated contact as the caller's JSON, which must identify the contact
            // being edited.
            OkGo.<String>post(url+"/user/emergencyContactUpdate")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 银行卡提现
     */
    public void cashApplyAdd(String Json,StringCallback stringCallback){
        try {
            // Two cash-apply paths exist, this one and cashApply; which one to call is decided by
            // the caller.
            OkGo.<String>post(url+"/api/user/wallet/cashApplyAdd")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cashApply
     */
    public void cashApply(String Json,StringCallback stringCallback){
        try {
            // Posts the caller's JSON to the shorter cashApply path, separate from cashApplyAdd.
            OkGo.<String>post(url+"/api/user/wallet/cashApply")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证短信验证码设置提现密码
     */
    public void saveCashPassword(String Json,StringCallback stringCallback){
        try {
            // The SMS code and the new password travel together in the caller's JSON.
            OkGo.<String>post(url+"/api/setup/password/saveCashPassword")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 注销账户
     */
    public void closeAccount(String Json,StringCallback stringCallback){
        try {
            // Only relays the request. The token cached in load_cache and in the static field is
            // left untouched here, so clearing it after a successful close is up to the caller.
            OkGo.<String>post(url+"/api/setup/closeAccount")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户实名认证状态校验
     */
    public void checkRealname(String Json,StringCallback stringCallback){
        try {
            // Relays the check; the status is read from the reply by the caller.
            OkGo.<String>post(url+"/user/checkRealname")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * checkOriginalPassword
     */
    public void checkOriginalPassword(String Json,StringCallback stringCallback){
        try {
            // Sends the current password for the server to compare, exactly as it appears in the
            // caller's JSON.
            OkGo.<String>post(url+"/api/setup/password/checkOriginalPassword")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 登录跟im通讯
     */
    public static void imLogin(String userId) {
        // The user signature is produced locally by GenerateTestUserSig from the same userId that
        // is passed to TUIKit.login.
        TUIKit.login(userId, GenerateTestUserSig.genTestUserSig(userId), new IUIKitCallBack() {

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // Failure is only logged, with the module's error code and message. There is no
                // retry, and the caller of imLogin is not notified.
                Log.e("immmmmmmmmm", "imLogin errorCode = " + errCode + ", errorInfo = " + errMsg);
            }

            @Override
            public void onSuccess(Object data) {
                Log.e("immmmmmmmmm", "IM登陆成功");
                // The message listener is registered only after a successful IM login, so no
                // message events are relayed before one.
                TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
                    @Override
                    public boolean onNewMessages(List<TIMMessage> msgs) {
                        // The event is the plain string hasNewImMsg, not an object. Subscribers
                        // must accept a String and compare its text, and the messages themselves
                        // are not passed along.
                        EventBus.getDefault().post("hasNewImMsg");
                        // Returning false leaves the messages to any other listeners registered
                        // with the IM SDK.
                        return false;
                    }
                });
            }
        });
    }

    /**
     * 根据位置id获取最新内容
     */
    public void selectNewest(String positionId, StringCallback stringCallback){
        try {
            // selectNewest and selectProtocol below take the same positionId parameter but hit
            // different paths.
            OkGo.<String>get(url+"/api/system/selectNewest")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("positionId",positionId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据位置id获取协议
     */
    public void selectProtocol(String positionId, StringCallback stringCallback){
        try {
            // Same parameter as selectNewest, sent to the protocol path instead.
            OkGo.<String>get(url+"/api/system/selectProtocol")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("positionId",positionId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定邀请码
     */
    public void bindInvitedCode(String Json,StringCallback stringCallback){
        try {
            // Posts the invite code inside the caller's JSON under the current token.
            OkGo.<String>post(url+"/user/bindInvitedCode")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取协议
     */
    public void selectNewestNew(String sourceId, StringCallback stringCallback){
        try {
            // Uses a sourceId parameter instead of the positionId taken by selectNewest.
            OkGo.<String>get(url+"/api/system/selectNewestNew")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("sourceId",sourceId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户发布定时服务
     */
    public void publishService(String Json,StringCallback stringCallback){
        try {
            // The method name differs from the path it posts to, releaseService.
            OkGo.<String>post(url+"/api/invokeService/releaseService")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询用户已发布的定时服务
     */
    public void queryPublishedService(String Json,StringCallback stringCallback){
        try {
            // Posts the caller's JSON for the list of services this user has released; any paging
            // fields go inside it.
            OkGo.<String>post(url+"/api/invokeService/releaseServiceList")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户关闭已发布的定时服务
     */
    public void closePublishedService(String Json,StringCallback stringCallback){
        try {
            // Posts to ceaseService; the service to close must be identified in the JSON.
            OkGo.<String>post(url+"/api/invokeService/ceaseService")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists workers who received a released service, with the service and any paging carried in
     * the caller's JSON.
     */
    public void getMasterList(String Json,StringCallback stringCallback){
        try {
            OkGo.<String>post(url+"/api/invokeService/receiveWorkerPageList")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the contractToWorker segment with callShifu but goes through invokeServiceOrder, so
     * it reaches the other service.
     */
    public void contactMaster(String Json,StringCallback stringCallback){
        try {
            OkGo.<String>post(url+"/api/invokeServiceOrder/contractToWorker")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, this posts to the invokeService serviceDetail path, not to an order path.
     */
    public void getOrderDetails(String Json,StringCallback stringCallback){
        try {
            OkGo.<String>post(url+"/api/invokeService/serviceDetail")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A POST with no body; the answer depends only on the token's user.
     */
    public void hasValidHelpActivity(StringCallback stringCallback){
        try {
            OkGo.<String>post(url+"/api/system/helpActivity/hasValidHelpActivity")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Another bodiless POST, scoped entirely by the token header.
     */
    public void helperHelpResult(StringCallback stringCallback){
        try {
            OkGo.<String>post(url+"/api/helpActivityReceive/helperHelpResult")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the caller's JSON after a completed help activity is shared.
     */
    public void shareCompletedHelpActivity(String Json,StringCallback stringCallback){
        try {
            OkGo.<String>post(url+"/api/helpActivityReceive/shareCompletedHelpActivity")
                    .headers("token",token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //批量上传图片
    public void batchUpload(List<File> files, StringCallback stringCallback) {
        try {
            // Sent as a multipart request in which every file goes under the same field name file.
            // The server sees them as one repeated field, in list order.
            OkGo.<String>post(url + "/common/batchUpload")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .addFileParams("file", files)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the caller's JSON; no location is read from the preferences here.
     */
    public void getWorkerPoint(String Json, StringCallback stringCallback) {
        try {
            OkGo.<String>post(url + "/api/worker/getWorkerPoint")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取附近的师傅信息
     *
     * @param stringCallback
     */
    public void getNearWorker(String Json, StringCallback stringCallback) {
        // Unlike storeDetail, the user's position is not taken from the preference cache. Any
        // coordinates used to find nearby workers must be inside the caller's JSON.
        try {
            OkGo.<String>post(url + "/api/worker/getNearWorker")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * invoiceId is added before the key header; OkGo collects both, so the order has no effect.
     */
    public void selectInvoice(String invoiceId, StringCallback stringCallback) {
        try {
            OkGo.<String>get(url + "/api/user/wallet/selectInvoice")
                    .headers("token", token)
                    .params("invoiceId", invoiceId)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A parameterless GET; the order returned is whichever one the server holds for the token's
     * user.
     */
    public void getServicingOrder(StringCallback stringCallback) {
        try {
            OkGo.<String>get(url + "/api/order/getServicingOrder")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as getServicingOrder, pointed at the assigning-order path.
     */
    public void getAssigningOrder(StringCallback stringCallback) {
        try {
            OkGo.<String>get(url + "/api/order/getAssigningOrder")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * /common/getImage
     * 根据fileId获取图片，宽高为空时不传
     *
     * @param fileId
     * @param callback
     */
    public void getImage(String fileId, String erweima_width, String erwima_height, BitmapCallback callback) {
        // fileId is always put in the map. Width and height are added only when EmptyUtils reports
        // them non-empty. For example, getImage(id, "200", "") sends fileId and width=200 and no
        // height.
        Map<String, String> map = new HashMap<>();
        map.put("fileId", fileId);
        if (EmptyUtils.isNotEmpty(erweima_width)) {
            map.put("width", erweima_width);
        }
        if (EmptyUtils.isNotEmpty(erwima_height)) {
            map.put("height", erwima_height);
        }
        try {
            // Typed to Bitmap and run with a BitmapCallback, so OkGo decodes the reply into a
            // Bitmap. Callers get an image object, not text.
            OkGo.<Bitmap>get(url + "/common/getImage")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params(map)
                    .tag(this)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The application parameter is a fixed literal; only versionNumber comes from the caller.
     */
    public void selectByVersionNumber(final String versionNumber, StringCallback callback) {
        try {
            OkGo.<String>get(url + "/api/system/selectByVersionNumber")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("application", "AZYF")
                    .params("versionNumber", versionNumber)
                    .tag(this)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * /api/category/getCategoryList?parentCategoryId=
     * 根据上级机构id获取机构列表
     *
     * @param parentCategoryId
     * @param stringCallback
     */
    public void getCategoryList(String parentCategoryId, StringCallback stringCallback) {
        // Shares its path with getCategoryListByName. This one filters by parentCategoryId, the
        // other by name.
        try {
            OkGo.<String>get(url + "/api/category/getCategoryList")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("parentCategoryId", parentCategoryId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * /api/user/activity/selectNewestActivity
     *
     * @param stringCallback
     */
    public void selectNewestActivity(StringCallback stringCallback) {
        try {
            // A parameterless GET for the newest activity.
            OkGo.<String>get(url + "/api/user/activity/selectNewestActivity")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * /api/comment/findNewNotice
     * 最新平台消息
     *
     * @param stringCallback
     */
    public void findNewNotice(StringCallback stringCallback) {
        try {
            // A parameterless GET for the newest platform notice; paged notices come from
            // findNoticeList.
            OkGo.<String>get(url + "/api/comment/findNewNotice")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * /api/pay/getSysUserRollForUse?orderId=2
     *
     * @param stringCallback
     */
    public void getSysUserRollForUse(String orderId, StringCallback stringCallback) {
        try {
            // useScope is fixed at 1; only the orderId comes from the caller.
            OkGo.<String>get(url + "/api/pay/getSysUserRollForUse")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("orderId", orderId)
                    .params("useScope", "1")
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * /api/category/getCategoryList?name=
     * 根据机构 name 获取机构列表
     *
     * @param name
     * @param stringCallback
     */
    public void getCategoryListByName(String name, StringCallback stringCallback) {
        try {
            // Same path as getCategoryList, but it sends name instead of parentCategoryId.
            OkGo.<String>get(url + "/api/category/getCategoryList")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("name", name)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * /api/category/getHotCategoryListNOPage
     * 查询热门分类
     *
     * @param stringCallback
     */
    public void getHotCategoryListNOPage(StringCallback stringCallback) {
        try {
            // A parameterless GET for hot categories in one unpaged reply.
            OkGo.<String>get(url + "/api/category/getHotCategoryListNOPage")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * /api/dic/industry/findAllIndustryListNoPage
     * 查询行业分类列表（无分页）
     *
     * @param stringCallback
     */
    public void findAllIndustryListNoPage(StringCallback stringCallback) {
        try {
            // A parameterless GET returning the full industry list without paging.
            OkGo.<String>get(url + "/api/dic/industry/findAllIndustryListNoPage")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存订单接口，设备信息以Base64放在Agent-Data头中
     */
    public void saveOrder(String Json, StringCallback stringCallback) {
        try {
            // Address and coordinates come from the preference cache and fall back to empty
            // strings. Brand, the getIMEI value, system version and local version name come from
            // SystemUtil at call time, alongside a fixed client label. If any of these calls
            // throws, the catch below runs and no order is sent.
            Agent agent = new Agent(sp.getString("mAddress", ""),
                    sp.getString("mLongtitude", ""),
                    sp.getString("mLatitude", ""),
                    SystemUtil.getDeviceBrand(),
                    SystemUtil.getIMEI(BaseApplication.instance()),
                    SystemUtil.getSystemVersion(),
                    "示例用户端",
                    SystemUtil.getLocalVersionName());
            // The Agent is turned into JSON and its bytes, in the platform's default charset
            // (UTF-8 on Android), are Base64-encoded. NO_WRAP stops Android's encoder from
            // inserting line breaks, which cannot appear inside a header value.
            String agentEncode = Base64.encodeToString(GsonUtil.parseBeanToJson(agent).getBytes(), Base64.NO_WRAP);
            // The only request in this class with a third header. Agent-Data travels alongside the
            // token and key while the order itself is the JSON body.
            OkGo.<String>post(url + "/api/order/submit/saveOrder")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .headers("Agent-Data", agentEncode)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重发接口
     */
    public void resendOrder(String Json, StringCallback stringCallback) {
        try {
            // Unlike saveOrder, no Agent-Data header is attached to a resend.
            OkGo.<String>post(url + "/api/order/submit/resendOrder")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消接口
     */
    public void cancel(String Json, StringCallback stringCallback) {
        try {
            // Posts to cancelOrder directly under order, while cancelOrder below uses the submit
            // path; the two methods are distinct.
            OkGo.<String>post(url + "/api/order/cancelOrder")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the invoice details as the caller's JSON to the wallet path.
     */
    public void openerInvoice(String Json, StringCallback stringCallback) {
        try {
            OkGo.<String>post(url + "/api/user/wallet/openerInvoice")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消下单接口
     */
    public void cancelOrder(String Json, StringCallback stringCallback) {
        try {
            // Cancels through the submit path used by saveOrder and resendOrder.
            OkGo.<String>post(url + "/api/order/submit/cancelOrder")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relays the user's confirmation of the service result as the caller's JSON.
     */
    public void confirmServiceResult(String Json, StringCallback stringCallback) {
        try {
            OkGo.<String>post(url + "/api/order/confirmServiceResult")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 比价接口
     */
    public void getPredictPrice(String Json, StringCallback stringCallback) {
        try {
            // Returns a predicted price for the caller's JSON; nothing here caches the quote.
            OkGo.<String>post(url + "/api/category/getPredictPrice")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据用户id查询优惠券
     */
    public void getUserRollListByUserId(String Json, StringCallback stringCallback) {
        try {
            // The user is named inside the JSON rather than taken from the token here.
            OkGo.<String>post(url + "/user/getUserRollListByUserId")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * /api/comment/findAllCommentListByWorkerId?pageNum=1&workerId=1
     * @param stringCallback
     */
    public void findAllCommentListByWorkerId(String workerId, StringCallback stringCallback){
        try {
            // Page 1 with a size of 1000 is hard-coded, so a single call returns up to 1000
            // comments. Any beyond that are never requested.
            OkGo.<String>get(url + "/api/comment/findAllCommentListByWorkerId")
                    .headers("token" , token)
                    .headers("UNIQUE-KEY" , UNIQUE)
                    .params("pageNum", 1)
                    .params("workerId", workerId)
                    .params("pageSize", 1000)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取师傅详情
     */
    public void getWorkerDetails(String Json, StringCallback stringCallback) {
        try {
            // Posts the caller's JSON, which must identify the worker.
            OkGo.<String>post(url + "/api/worker/getWorkerDetails")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * /api/comment/selectCommentByOrderIdForUser?orderId=72
     * @param orderId
     * @param stringCallback
     */
    public void selectCommentByOrderIdForUser(String orderId, StringCallback stringCallback){
        try {
            // Sends orderId as a query parameter to fetch the comment for that order.
            OkGo.<String>get(url + "/api/comment/selectCommentByOrderIdForUser")
                    .headers("token" , token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("orderId" , orderId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询可用城市列表
     */
    public void getLevelCity(StringCallback stringCallback) {
        try {
            // getLevelCity and getAllCity are both parameterless GETs on separate region paths.
            OkGo.<String>get(url + "/api/region/getLevelCity")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询所有可用城市列表
     */
    public void getAllCity(StringCallback stringCallback) {
        try {
            // A parameterless GET to the region path for the full city list.
            OkGo.<String>get(url + "/api/region/getAllCity")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //获取店铺列表
    public void storeList(String Json, StringCallback stringCallback) {
        try {
            // Posts the caller's JSON; any filters and paging for the store list live inside it.
            OkGo.<String>post(url + "/api/store/storeList")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询二级分类和热门分类列表
     */
    public void findTypeSecondAndTypeHotList(StringCallback stringCallback) {
        try {
            // A parameterless GET returning both second-level and hot store types in one reply.
            OkGo.<String>get(url + "/api/storeType/findTypeSecondAndTypeHotList")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 店铺二级分类直接返回相应分类下的店铺接口
     */
    public void findStoreTypeSecondListNoPage(StringCallback stringCallback) {
        try {
            // A parameterless GET whose reply groups stores under their second-level types.
            OkGo.<String>get(url + "/api/storeType/findStoreTypeSecondListNoPage")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取配送地址列表
     */
    public void findStoreDeliveryAddressList(String storeId, StringCallback stringCallback) {
        try {
            // Delivery addresses are fetched per store through the storeId query parameter.
            OkGo.<String>get(url + "/api/store/deliveryAddress/findStoreDeliveryAddressList")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("storeId", storeId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交配送地址
     */
    public void submitStoreDeliveryAddress(String Json, StringCallback stringCallback) {
        try {
            // Posts a new delivery address as the caller's JSON.
            OkGo.<String>post(url + "/api/store/deliveryAddress/submitStoreDeliveryAddress")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除配送地址
     */
    public void delStoreDeliveryAddress(String deliveryId, StringCallback stringCallback) {
        try {
            // Deletion through a GET, selected by the deliveryId query parameter.
            OkGo.<String>get(url + "/api/store/deliveryAddress/delStoreDeliveryAddress")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("deliveryId", deliveryId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 修改配送地址
     */
    public void editStoreGoods(String Json, StringCallback stringCallback) {
        try {
            // Posts to the editStoreGoods segment under the deliveryAddress path; the address to
            // change must be identified in the JSON.
            OkGo.<String>post(url + "/api/store/deliveryAddress/editStoreGoods")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 外卖评论标签展示列表
     */
    public void findSysCommentTagsList(StringCallback stringCallback) {
        try {
            // A parameterless GET for the tags offered when commenting on a store order.
            OkGo.<String>get(url + "/api/storeOrder/comment/findSysCommentTagsList")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 外卖评论列表
     */
    public void findstoreOrderCommentList(StringCallback stringCallback) {
        try {
            // A parameterless GET; no paging or filter is sent, so the scope is set by the server
            // and the token.
            OkGo.<String>get(url + "/api/storeOrder/comment/findstoreOrderCommentList")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 订单评论详情
     */
    public void storeOrderCommentDetail(String storeOrderId, StringCallback stringCallback) {
        try {
            // Fetches one order's comment through the storeOrderId query parameter.
            OkGo.<String>get(url + "/api/storeOrder/comment/storeOrderCommentDetail")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("storeOrderId", storeOrderId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交评论
     */
    public void submitStoreOrderComment(String Json,StringCallback stringCallback) {
        try {
            // Posts the comment as the caller's JSON; the tags chosen from findSysCommentTagsList
            // belong inside it.
            OkGo.<String>post(url + "/api/storeOrder/comment/submitStoreOrderComment")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取订单列表
     */
    public void storeOrderList(String Json,StringCallback stringCallback) {
        try {
            // Posts the caller's JSON, which carries any status filter and paging.
            OkGo.<String>post(url + "/api/store/order/storeOrderList")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 商家对用户的评价列表
     * @param storeId 2
     * @param page 1
     * @param stringCallback
     */
    public void findstoreOrderCommentListForMerchant(String storeId, int page, StringCallback stringCallback){
        try {
            // Page size is fixed at 10, and page is an int that OkGo turns into text, so page 2
            // goes out as pageNum=2.
            OkGo.<String>get(url + "/api/storeOrder/comment/findstoreOrderCommentListForMerchant")
                    .headers("token" , token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("storeId" , storeId)
                    .params("pageSize" , "10")
                    .params("pageNum" , page)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 骑手对用户的评价列表
     * @param pageNum 3
     * @param workerId 2
     * @param stringCallback
     */
    public void findstoreOrderCommentListForRider(int pageNum, String workerId, StringCallback stringCallback){
        try {
            // Same fixed size of 10 as the merchant variant, keyed by workerId instead of storeId.
            OkGo.<String>get(url + "/api/storeOrder/comment/findstoreOrderCommentListForRider")
                    .headers("token" , token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .params("pageNum" , pageNum)
                    .params("pageSize" , "10")
                    .params("workerId" , workerId)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *确定收货/完成订单接口
     */
    public void confirmReceipt(String Json,StringCallback stringCallback) {
        try {
            // Posts the caller's JSON to confirm receipt; nothing here guards against the request
            // being sent twice.
            OkGo.<String>post(url + "/api/store/order/confirmReceipt")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



//    查询系统优惠券
    public void getSysUserRoll(StringCallback stringCallback) {
        try {
            // A parameterless GET, unlike getSysUserRollForUse, which narrows the coupons by
            // orderId and scope.
            OkGo.<String>get(url + "/api/pay/getSysUserRoll")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认呼叫
     */
    public void confirmCall(ConfirmCallDTO dto, StringCallback stringCallback) {
        try {
            // The only method taking a typed object. GsonUtil serialises the DTO to JSON before
            // upJson, so a change to the DTO's fields changes the body sent.
            OkGo.<String>post(url + "/api/order/confirmCall")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(GsonUtil.parseBeanToJson(dto))
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同意改价
     */
    public void priceChangeAgree(String Json, StringCallback stringCallback) {
        try {
            // Agree and reject below share one request shape and differ only in path; the price
            // change to answer must be identified in the JSON.
            OkGo.<String>post(url + "/api/order/priceChangeAgree")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拒绝改价
     */
    public void priceChangeReject(String Json, StringCallback stringCallback) {
        try {
            // Mirrors priceChangeAgree on the reject path.
            OkGo.<String>post(url + "/api/order/priceChangeReject")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询订单列表
     */
    public void queryOrderList(String Json, StringCallback stringCallback) {
        try {
            // A POST list query whose filters travel in the caller's JSON, unlike the GET-based
            // getOrderList, which takes three separate parameters.
            OkGo.<String>post(url + "/api/order/queryOrderList")
                    .headers("token", token)
                    .headers("UNIQUE-KEY", UNIQUE)
                    .upJson(Json)
                    .tag(this)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
