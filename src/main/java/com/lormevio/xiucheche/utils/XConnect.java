/*
 * Sends one HTTP request per start() on a new thread and hands the response body to the listener
 * on the main thread. Query parameters go into a UrlFactory as they are added, while form fields
 * and file paths collect in two ordered maps. request() reads all of these on the worker thread,
 * so every add call must come before start(). request() chooses multipart when a file was added, a
 * URL-encoded POST when postInfo or a field is present, and otherwise a plain GET.
 */
package com.lormevio.xiucheche.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lormevio.xiucheche.BaseConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 联网：start() 在后台线程请求，结果文本在UI线程交给 PostGetInfoListener，失败时为 ""（不会是 null）。
 * addGetParmeter 加在地址后面；有 post 参数或文件时用 POST 表单（有文件时为 multipart）。
 * post 参数的键和值在表单正文里做URL编码（multipart 时原样）。已登陆时在请求头 token 里带上 BaseConfig.token。
 */
public class XConnect {
    private static final String TAG = "XConnect";

    /**
     * Called once per start(), on the main thread, so it may update views directly.
     */
    public interface PostGetInfoListener {
        void onPostGetText(String text);
    }

    /**
     * Used only in log lines; the request goes to factory.getUrl(), which also carries the query
     * parameters.
     */
    private String url;
    /**
     * A non-null value alone makes the request a POST; the multipart branch never reads it, so it
     * is not sent once a file is added.
     */
    private String postInfo;
    private PostGetInfoListener listener;
    private UrlFactory factory;
    /**
     * Insertion order is body order; adding a key again replaces its value but keeps its first
     * position.
     */
    private LinkedHashMap<String, String> postParmeters = new LinkedHashMap<>();
    /**
     * Files are opened only when the request runs, so a path that is missing then sends the whole
     * request into the catch.
     */
    private LinkedHashMap<String, String> postFiles = new LinkedHashMap<>();

    public XConnect(String url, PostGetInfoListener listener) {
        this.url = url;
        this.listener = listener;
        factory = new UrlFactory(url);
    }

    /**
     * @param postInfo 已编码好的表单正文，例如 UrlFactory.postInfo()
     */
    public XConnect(String url, String postInfo, PostGetInfoListener listener) {
        this(url, listener);
        this.postInfo = postInfo;
    }

    public void addGetParmeter(String key, String value) {
        factory.addGetParameter(key, value);
    }

    public void addGetParmeter(String key, int value) {
        factory.addGetParameter(key, String.valueOf(value));
    }

    public void addPostParmeter(String key, String value) {
        postParmeters.put(key, value);
    }

    public void addPostParmeter(String key, int value) {
        postParmeters.put(key, String.valueOf(value));
    }

    public void addPostFile(String key, String filePath) {
        postFiles.put(key, filePath);
    }

    /**
     * Each call starts its own thread and request, so two calls send twice and notify the listener
     * twice.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Kept off the main thread, where Android rejects network I/O.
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
            connection = (HttpURLConnection) new URL(factory.getUrl()).openConnection();
            // A connect taking over 10 s, or a read taking over 30 s, throws and ends in the
            // catch.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (BaseConfig.token != null) {
                connection.setRequestProperty("token", BaseConfig.token);
            }
            if (!postFiles.isEmpty()) {
                // Each part opens with "--" plus this boundary, and the body ends with "--", the
                // boundary and "--"; the millisecond clock makes it differ per request.
                String boundary = "----XConnect" + System.currentTimeMillis();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = connection.getOutputStream();
                // Field values are written raw in UTF-8, one form-data part each.
                for (Map.Entry<String, String> e : postParmeters.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                }
                for (Map.Entry<String, String> e : postFiles.entrySet()) {
                    File file = new File(e.getValue());
                    // The filename is the last segment of the path, and every file is typed
                    // application/octet-stream.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    copy(in, out);
                    in.close();
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.close();
            } else if (postInfo != null || !postParmeters.isEmpty()) {
                // A field gets a leading "&" only when something is already in the body, so with
                // no postInfo, fields a and b give "a=…&b=…".
                StringBuilder body = new StringBuilder(postInfo == null ? "" : postInfo);
                for (Map.Entry<String, String> e : postParmeters.entrySet()) {
                    body.append(body.length() == 0 ? "" : "&").append(UrlFactory.encode(e.getKey())).append('=').append(UrlFactory.encode(e.getValue()));
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // When there is no body, getResponseCode() inside read() is what sends the GET.
            return read(connection);
        } catch (Exception e) {
            Log.w(TAG, url + " " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 读取回复正文（出错状态码时读错误正文），没有正文时为 ""
     */
    private static String read(HttpURLConnection connection) throws java.io.IOException {
        // For status 400 and up, getInputStream() would throw, so the error body is read instead;
        // getErrorStream() may return null.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes);
        in.close();
        return bytes.toString("UTF-8");
    }

    /**
     * Copies 8 KB at a time until read returns -1; the callers close both streams.
     */
    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
