package cn.priririo.dsf.userclient.Util;

/**
 * 全局常量与一次性标记
 */
public class KeyParams {

    //网络请求失败时的提示
    public static final String NotWork = "网络连接失败，请检查网络";

    /**
     * Delivery range of a shop in metres, compared with the distance from the shop to an address.
     */
    public static final int Distance = 5000;

    /**
     * Which home was shown last; each home sets it when it starts. Closing the login screen
     * reopens the shop home when it is 2, else the service home.
     */
    public static int Status = 0;

    // One-shot flags, consumed by the service home's first doBusiness after launch and set again
    // on exit. IsShow: ask for the float window and check notifications. IsLogin: open login when
    // logged out. IsUpdate: check for a new version.
    public static boolean IsShow = true;
    public static boolean IsLogin = true;
    public static boolean IsUpdate = true;
}
