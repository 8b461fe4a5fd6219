/*
 * Joins image addresses into one comma-separated string.
 */
package com.lormevio.xiucheche.utils;

import java.util.List;

public class ArrayUtil {

    /**
     * 图片地址用逗号连接："u1,u2"
     */
    public static String ArrayListToImgs(List<String> urls) {
        StringBuilder sb = new StringBuilder();
        for (String url : urls) {
            // Commas go only between items, so an empty list gives an empty string and one item
            // gives that item alone.
            if (sb.length() > 0) sb.append(',');
            sb.append(url);
        }
        return sb.toString();
    }
}
