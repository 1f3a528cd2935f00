// Stand-in for ShareSDK's entry class (cn.sharesdk.framework), written from this project's callers.
// Knows only the WeChat platform, whose client is reported as not installed.
package cn.sharesdk.framework;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return Wechat.NAME.equals(name) ? new Wechat() : null;
    }
}
