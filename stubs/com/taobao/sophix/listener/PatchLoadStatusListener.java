// Stand-in for Sophix's PatchLoadStatusListener (com.taobao.sophix.listener), written from this
// project's callers.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
