// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), written from this project's callers.
// No sharing client is installed here, so isClientValid() is always false.
package cn.sharesdk.framework;

public abstract class Platform {
    public abstract String getName();

    public boolean isClientValid() {
        return false;
    }
}
