/*
 * Keeps a WebSocket connection to the server open while an order is in progress and relays its
 * events to the rest of the app as local broadcasts. The static isHaveOrder flag is the switch:
 * startCheck sets it, and stopCheck, onDestroy and a close or error on the current socket clear
 * it. Each onStartCommand builds a fresh client with the user type and user id as query
 * parameters. The client connects only if the flag is already set, and a watcher thread closes it
 * within about a second of the flag going false. Bound components send status messages through
 * SendBinder.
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
 * Receivers register for the action LOCAL_BROADCAST_SERVICE; each broadcast carries an "action"
 * extra of onOpen, onMessage, onClose or onError, and onMessage also carries the raw text as
 * "message".
 */
public class SocketService extends Service {
    private static final String TAG = "SocketService";

    private SendBinder sendBinder;

    private WebSocketClient client;

    private boolean isRun;

    private Thread thread;

    /**
     * Static, so it is shared across starts and can be flipped by callers with no reference to the
     * service.
     */
    private static boolean isHaveOrder;

    private LocalBroadcastManager localBroadcastManager;

    public static final String LOCAL_BROADCAST_SERVICE = "SocketService";

    UrlFactory factory;


    @Override
    public IBinder onBind(Intent intent) {
        return sendBinder;
    }

    /**
     * Handed out from onBind; it works on whichever client onStartCommand created last.
     */
    class SendBinder extends Binder {
        public void startDownload() {
            Log.d("MyService", "startDownload executed");

        }

        public int getProgress() {
            Log.d("MyService", "getProgress executed");
            return 0;
        }

        /**
         * 发送消息，格式为 1-状态-工人id
         *
         * @param uvd
         * @param status
         */
        public void sendRepairRecord(int uvd, int status) {
            // For example, status 3 and id 42 give "1-3-42". If the socket is missing or not open,
            // the message is dropped without any error.
            String str = "1-" + status + "-" + uvd;
            if (client != null && client.isOpen()) {
                client.send(str);
            }
        }

        /**
         * 发送消息，格式为 2-状态-工人id
         *
         * @param uvd
         * @param status
         */
        public void sendRepairList(int uvd, int status) {
            // Same format with a leading 2: status 3 and id 42 give "2-3-42". It is dropped the
            // same way when the socket is not open.
            String str = "2-" + status + "-" + uvd;
            if (client != null && client.isOpen()) {
                client.send(str);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRun = true;
        sendBinder = new SendBinder();
        Log.i(TAG, "onCreate: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: ");
        isRun = true;
        // an earlier socket is closed once the new one stands in its place, so that its onClose leaves the order alone
        WebSocketClient old = client;
        factory = new UrlFactory("ws://api.carservice.example:9502");
        factory.addGetParameter("user_type", "1");
        // The user id is read from BaseConfig at each start, so a restart picks up the current
        // user.
        factory.addGetParameter("uid", BaseConfig.id_user);
        Log.i(TAG, "onCreate: " + factory.getUrl());

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        client = new WebSocketClient(URI.create(factory.getUrl())) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                Log.i(TAG, "onOpen: onOpen");
                Intent intent = new Intent(LOCAL_BROADCAST_SERVICE);
                intent.putExtra("action", "onOpen");
                localBroadcastManager.sendBroadcast(intent);
            }

            @Override
            public void onMessage(String message) {
                Log.i(TAG, "onMessage: " + message);
                LogList.add("onMessage" + message);
                Intent intent = new Intent(LOCAL_BROADCAST_SERVICE);
                intent.putExtra("action", "onMessage");
                intent.putExtra("message", message);
                localBroadcastManager.sendBroadcast(intent);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.i(TAG, "onClose: ");
                // a client closed because the service started again leaves the new one's order alone
                if (client == this) {
                    isHaveOrder = false;
                }
                Intent intent = new Intent(LOCAL_BROADCAST_SERVICE);
                intent.putExtra("action", "onClose");
                localBroadcastManager.sendBroadcast(intent);
            }

            @Override
            public void onError(Exception ex) {
                Log.i(TAG, "onError: ");
                if (client == this) {
                    isHaveOrder = false;
                }
                Intent intent = new Intent(LOCAL_BROADCAST_SERVICE);
                intent.putExtra("action", "onError");

                localBroadcastManager.sendBroadcast(intent);
            }
        };
        if (old != null) {
            old.close();
        }
        // Polls the flag once a second. When the flag is false it closes whatever client the field
        // holds at that moment and ends the loop by clearing isRun.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isHaveOrder) {
                        client.close();
                        isRun = false;
                        break;
                    }
                }
            }
        });
        thread.start();
        // Without a prior startCheck the client is never connected, and the watcher closes it on
        // its first pass.
        if (isHaveOrder) {
            client.connect();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public static void stopCheck() {
        isHaveOrder = false;
    }

    public static void startCheck() {
        isHaveOrder = true;
    }

    public static boolean isIsHaveOrder() {
        return isHaveOrder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.i(TAG, "onRebind: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag here makes a running watcher close the socket on its next tick.
        isHaveOrder = false;
        Log.i(TAG, "onDestroy: ");
    }
}
