package com.lormevio.xiucheche.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lormevio.xiucheche.BaseConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 不带 token 的联网（登陆用）：有 post 参数时 POST 表单，否则 GET。
 * 结果文本在UI线程交给 PostGetInfoListener，失败时为 ""。
 */
public class OConnect {
    private static final String TAG = "OConnect";

    public interface PostGetInfoListener {
        void onPostGetText(String text);
    }

    private String url;
    private PostGetInfoListener listener;
    private LinkedHashMap<String, String> postParmeters = new LinkedHashMap<>();

    public OConnect(String url, PostGetInfoListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public void addPostParmeter(String key, String value) {
        postParmeters.put(key, value);
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = request();
                if (BaseConfig.isShowConnect) {
                    Log.i(TAG, url + "\n" + text);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPostGetText(text);
                        }
                    }
                });
            }
        }).start();
    }

    private String request() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(UrlFactory.local(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (!postParmeters.isEmpty()) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> e : postParmeters.entrySet()) {
                    body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            Log.w(TAG, url + " " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
