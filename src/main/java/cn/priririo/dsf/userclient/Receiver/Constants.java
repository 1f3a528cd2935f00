/*
 * Holds the vendor push settings: a numeric business id for Xiaomi, Huawei and OPPO, which
 * ThirdPushTokenMgr pairs with the device token, plus app id, key and secret strings for the
 * vendor SDKs.
 */
package cn.priririo.dsf.userclient.Receiver;

/**
 * 厂商推送参数
 */
public class Constants {


    /**
     * 小米push 厂商推送参数
     */
    public static final long XM_PUSH_BUZID = 7872L;
    public static final String XM_PUSH_APPID = "YOUR_XM_PUSH_APPID";
    public static final String XM_PUSH_APPKEY = "YOUR_XM_PUSH_APPKEY";



    /**
     * 华为 push 厂商推送参数
     */
    public static final long HW_PUSH_BUZID = 7876L;
    public static final String HW_PUSH_APPID = "YOUR_HW_PUSH_APPID";

    /**
     * OPPO PUSH 厂商推送参数
     */
    public static final long OPPO_PUSH_BUZID = 7958L;

    public static final String OPPO_KEY = "YOUR_OPPO_KEY";
    public static final String OPPO_SECRET = "YOUR_OPPO_SECRET";
}
