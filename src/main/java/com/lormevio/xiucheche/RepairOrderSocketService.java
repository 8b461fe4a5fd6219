/*
 * A bound service that keeps one websocket open for the shop and turns each socket event into an
 * in-app broadcast. The first bind opens the socket and returns a binder whose getService lets a
 * bound client call connect() again later. connect() builds the URL from BaseConfig.id_repair and
 * does nothing while a client exists that is not closed. Every socket callback goes through
 * broadcast(), which adds a payload only for messages. onDestroy closes the current client.
 */
package com.lormevio.xiucheche;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lormevio.xiucheche.utils.LogList;
import com.lormevio.xiucheche.utils.UrlFactory;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The shop's order listener: a websocket on ws://www.repairshop.example:9501 that relays the open-order
 * counters as the in-app (local) broadcast "RepairOrderSocketService" (action onOpen|onConnect|onClose|onError|onMessage).
 */
public class RepairOrderSocketService extends Service {
    private static final String TAG = "RepairOrderSocketService";

    public static final String LOCAL_BROADCAST_SERVICE = "RepairOrderSocketService";

    /**
     * Created once in onCreate and returned for every bind, so all bound clients reach the same
     * service instance.
     */
    private SendBinder sendBinder;

    /**
     * Replaced on each new connect; only the latest client is closed in onDestroy.
     */
    private WebSocketClient client;

    UrlFactory factory;

    public class SendBinder extends Binder {
        public RepairOrderSocketService getService() {
            return RepairOrderSocketService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sendBinder = new SendBinder();
        Log.i(TAG, "onCreate: ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // 绑定时即开始监听，之后每次界面恢复再调用connect()
        connect();
        return sendBinder;
    }

    /**
     * Opens the socket unless one is open or still opening.
     */
    public void connect() {
        // A client that exists and is not closed is either connected or still connecting, so a
        // second call returns early. Once the socket has closed, the next call builds a new
        // client.
        if (client != null && !client.isClosed()) {
            return;
        }
        factory = new UrlFactory("ws://www.repairshop.example:9501");
        factory.addGetParameter("user_type", "2");
        // rid is read from BaseConfig when connect runs, so the shop id must already be set by
        // then.
        factory.addGetParameter("rid", BaseConfig.id_repair);
        Log.i(TAG, "connect: " + factory.getUrl());
        client = new WebSocketClient(URI.create(factory.getUrl())) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                Log.i(TAG, "onOpen: ");
                broadcast("onOpen", null);
            }

            @Override
            public void onMessage(String message) {
                Log.i(TAG, "onMessage: " + message);
                LogList.add("onMessage" + message);
                broadcast("onMessage", message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.i(TAG, "onClose: ");
                broadcast("onClose", null);
            }

            @Override
            public void onError(Exception ex) {
                Log.i(TAG, "onError: " + ex);
                broadcast("onError", null);
            }
        };
        // onConnect is sent before connect() is called, so listeners hear that an attempt has
        // begun before any onOpen, onError or onClose from this client.
        broadcast("onConnect", null);
        client.connect();
    }

    private void broadcast(String action, String message) {
        Intent intent = new Intent(LOCAL_BROADCAST_SERVICE);
        intent.putExtra("action", action);
        if (message != null) {
            intent.putExtra("message", message);
        }
        // LocalBroadcastManager delivers the intent only inside the app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is created only by connect(), so it is null if that never ran.
        if (client != null) {
            client.close();
        }
        Log.i(TAG, "onDestroy: ");
    }
}
