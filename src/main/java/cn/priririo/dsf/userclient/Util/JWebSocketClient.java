/*
 * Receives push messages over a WebSocket, turns each text frame into a SocketMsg with GsonUtil
 * and posts it on the default EventBus for subscribers. Open, close and error events are only
 * logged at error level.
 */
package cn.priririo.dsf.userclient.Util;

import cn.priririo.dsf.userclient.Bean.SocketMsg;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * 推送长连接：收到的每条消息解析成SocketMsg后通过EventBus分发
 */
public class JWebSocketClient extends WebSocketClient {

    public JWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        LogUtil.e("JWebSocketClient", "onOpen()");
    }

    @Override
    public void onMessage(String message) {
        SocketMsg msg = GsonUtil.parseJsonToBean(message, SocketMsg.class);
        // parseJsonToBean gives null for empty or non-JSON text, so such frames are skipped here;
        // only a parsed message with a code reaches EventBus.
        if (EmptyUtils.isNotEmpty(msg) && EmptyUtils.isNotEmpty(msg.getCode())) {
            EventBus.getDefault().post(msg);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtil.e("JWebSocketClient", "onClose() " + reason);
    }

    @Override
    public void onError(Exception ex) {
        LogUtil.e("JWebSocketClient", "onError() " + ex);
    }
}
