/*
 * Thin wrapper that forwards the URL, the post parameters and start to an XConnect and passes its
 * result text to this class's own listener type.
 */
package com.lormevio.xiucheche.utils;

/**
 * 登陆用的联网，是 XConnect 的一部分：有 post 参数时 POST 表单，否则 GET。
 * 结果文本在UI线程交给 PostGetInfoListener，失败时为 ""。
 */
public class OConnect {

    public interface PostGetInfoListener {
        void onPostGetText(String text);
    }

    private XConnect connect;

    public OConnect(String url, final PostGetInfoListener listener) {
        connect = new XConnect(url, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // The listener is not checked for null, so passing null fails only when the reply
                // arrives.
                listener.onPostGetText(text);
            }
        });
    }

    public void addPostParmeter(String key, String value) {
        connect.addPostParmeter(key, value);
    }

    public void start() {
        connect.start();
    }
}
