/*
 * Builds request URLs and form bodies from parameters kept in insertion order and URL-encodes
 * every key and value as UTF-8. getUrl also passes its result through local, which redirects http,
 * https and ws addresses to the backend in the app.backend system property when that property is
 * set. postInfo returns only the encoded body and is not redirected.
 */
package com.lormevio.xiucheche.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 拼接地址和参数：getUrl() 得到 base?k=v&k2=v2，postInfo() 得到表单正文 k=v&k2=v2（都做了URL编码）
 */
public class UrlFactory {
    private String baseUrl;
    /**
     * Insertion order fixes the parameter order; putting a key again changes its value but keeps
     * its first position.
     */
    private LinkedHashMap<String, String> getParameters = new LinkedHashMap<>();
    private LinkedHashMap<String, String> postParameters = new LinkedHashMap<>();

    public UrlFactory(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void addGetParameter(String key, String value) {
        getParameters.put(key, value);
    }

    public void addPostParmeter(String key, String value) {
        postParameters.put(key, value);
    }

    public String getUrl() {
        String query = join(getParameters);
        if (query.length() == 0) {
            return local(baseUrl);
        }
        return local(baseUrl + (baseUrl.indexOf('?') == -1 ? "?" : "&") + query);
    }

    public String postInfo() {
        return join(postParameters);
    }

    private static String join(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    static String encode(String s) {
        try {
            // String.valueOf turns a null key or value into the text "null" before encoding.
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }

    /**
     * 设置了系统属性 app.backend（例如 http://127.0.0.1:8080）时，把后台地址改到这里：
     * http(s)://任意主机/api/v1/x?q 变成 <backend>/api/v1/x?q，
     * ws://任意主机:任意端口/path?q 变成 ws://<backend主机>:<backend端口+1>/path?q。没有设置时原样返回。
     */
    public static String local(String url) {
        String backend = System.getProperty("app.backend");
        if (backend == null || backend.length() == 0 || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd == -1) {
            return url;
        }
        int restStart = url.length();
        // Finds where the host and port end: the first /, ? or # after the scheme, or the end of
        // the string.
        for (int i = schemeEnd + 3; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                restStart = i;
                break;
            }
        }
        String rest = url.substring(restStart);
        String scheme = url.substring(0, schemeEnd).toLowerCase();
        URI b = URI.create(backend);
        if (scheme.startsWith("ws")) {
            int port = b.getPort() != -1 ? b.getPort() : ("https".equals(b.getScheme()) ? 443 : 80);
            return "ws://" + b.getHost() + ":" + (port + 1) + rest;
        }
        if (backend.endsWith("/")) {
            backend = backend.substring(0, backend.length() - 1);
        }
        return backend + rest;
    }
}
