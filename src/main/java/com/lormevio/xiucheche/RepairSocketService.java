/*
 * A started service that opens a websocket for the shop only while the static isHaveOrder flag is
 * true, and relays socket events as local broadcasts. Callers set the flag with startCheck()
 * before starting the service; onStartCommand then builds a client and connects only if the flag
 * is set. A watchdog thread checks the flag once a second and closes the client when the flag is
 * false. The flag can be cleared by stopCheck(), by onClose or onError, or by onDestroy.
 */
package com.lormevio.xiucheche;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lormevio.xiucheche.utils.LogList;
import com.lormevio.xiucheche.utils.UrlFactory;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The shop's twin of SocketService: while startCheck() holds, a websocket on
 * ws://www.repairshop.example:9501 relays the owners' answers as the broadcast "RepairSocketService".
 */
public class RepairSocketService extends Service {
    private static final String TAG = "RepairSocketService";

    private WebSocketClient client;

    /**
     * Set by onStartCommand and cleared by the watchdog thread when it closes the client and
     * leaves its loop.
     */
    private boolean isRun;

    private Thread thread;

    /**
     * The field is static, so startCheck() and stopCheck() work without a service instance, and
     * the value is shared by every instance in the process.
     */
    private static boolean isHaveOrder;

    public static final String LOCAL_BROADCAST_SERVICE = "RepairSocketService";

    UrlFactory factory;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: ");
        isRun = true;
        factory = new UrlFactory("ws://www.repairshop.example:9501");
        factory.addGetParameter("user_type", "2");
        // rid is read from BaseConfig each time a start command arrives.
        factory.addGetParameter("rid", BaseConfig.id_repair);

        client = new WebSocketClient(URI.create(factory.getUrl())) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                Log.i(TAG, "onOpen: onOpen");
                Intent intent = new Intent(LOCAL_BROADCAST_SERVICE);
                intent.putExtra("action", "onOpen");
                LocalBroadcastManager.getInstance(RepairSocketService.this).sendBroadcast(intent);
            }

            @Override
            public void onMessage(String message) {
                Log.i(TAG, "onMessage: " + message);
                LogList.add("onMessage" + message);
                Intent intent = new Intent(LOCAL_BROADCAST_SERVICE);
                intent.putExtra("action", "onMessage");
                intent.putExtra("message", message);
                LocalBroadcastManager.getInstance(RepairSocketService.this).sendBroadcast(intent);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.i(TAG, "onClose: ");
                // A dropped connection clears the flag, so the watchdog closes this client and
                // ends. Reconnecting then needs another startCheck() followed by another start
                // command.
                isHaveOrder = false;
                Intent intent = new Intent(LOCAL_BROADCAST_SERVICE);
                intent.putExtra("action", "onClose");
                LocalBroadcastManager.getInstance(RepairSocketService.this).sendBroadcast(intent);
            }

            @Override
            public void onError(Exception ex) {
                Log.i(TAG, "onError: ");
                // Errors clear the flag the same way a close does, which ends the watchdog.
                isHaveOrder = false;
                Intent intent = new Intent(LOCAL_BROADCAST_SERVICE);
                intent.putExtra("action", "onError");
                LocalBroadcastManager.getInstance(RepairSocketService.this).sendBroadcast(intent);
            }
        };
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // For example, after stopCheck() the loop sees the false flag within about one
                // second, closes the client and exits.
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
        // If the flag is false at this point, the client never connects, and the watchdog closes
        // it after its first one-second sleep.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets a watchdog that is still running close the client and stop.
        isHaveOrder = false;
        Log.i(TAG, "onDestroy: ");
    }
}
