/*
 * Keeps a push WebSocket alive for screens bound to it. Binding opens a connection carrying the
 * current token and starts a ten-second heartbeat on the main looper. On each beat the service
 * reconnects when the client is missing or closed, and otherwise sends the stored message if the
 * socket is open. Screens reach the service through the binder to set message, and onDestroy stops
 * the heartbeat before closing the socket.
 */
package cn.priririo.dsf.userclient.Util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.net.URI;

/**
 * 保持推送长连接：绑定时以当前token连接，心跳时发送初始化消息，断开后重连
 */
public class JWebSocketClientService extends Service {
    // 推送地址，连接时附带 ?token=
    public static String wsUrl = AppApi.url.replaceFirst("^http", "ws") + "/websocket";
    private static final long HEART_BEAT_RATE = 10 * 1000;

    public JWebSocketClient client;
    // 登录后由首页设置的初始化消息，连接上后随心跳发送
    public String message;
    private final JWebSocketClientBinder mBinder = new JWebSocketClientBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public class JWebSocketClientBinder extends Binder {
        public JWebSocketClientService getService() {
            return JWebSocketClientService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        connect();
        // The first beat runs ten seconds after the connect attempt, giving the handshake time to
        // finish.
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
        return mBinder;
    }

    private void connect() {
        // The token is read again on every connect, so a reconnect uses whatever token is current
        // then.
        client = new JWebSocketClient(URI.create(wsUrl + "?token=" + AppApi.token));
        client.connect();
    }

    // 心跳检测：连接已断开则重连
    private final Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (client == null || client.isClosed()) {
                connect();
            } else if (client.isOpen() && message != null) {
                client.send(message);
            }
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(heartBeatRunnable);
        if (client != null) {
            client.close();
        }
        super.onDestroy();
    }
}
