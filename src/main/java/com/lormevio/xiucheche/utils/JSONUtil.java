/*
 * Converts between org.json arrays and Java lists of strings or integers, copying element by
 * element in order.
 */
package com.lormevio.xiucheche.utils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class JSONUtil {

    public static ArrayList<String> jsonArrayToStringArray(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optString does not throw for odd elements, so the result always has the same length
            // as the array.
            list.add(array.optString(i));
        }
        return list;
    }

    public static JSONArray IntArrayToJSONArray(List<Integer> list) {
        JSONArray array = new JSONArray();
        for (Integer i : list) {
            // Unboxing a null element throws NullPointerException.
            array.put(i.intValue());
        }
        return array;
    }

    public static JSONArray StringArrayToJSONArray(List<String> list) {
        JSONArray array = new JSONArray();
        for (String s : list) {
            array.put(s);
        }
        return array;
    }
}
