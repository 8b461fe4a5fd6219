// Stand-in for the weixinninegridlayout demo module (not served): an image URL with its size.
package com.weixinninegridlayout;

public class WeiChatImage {

    private final String url;
    private final int width;
    private final int height;

    public WeiChatImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
