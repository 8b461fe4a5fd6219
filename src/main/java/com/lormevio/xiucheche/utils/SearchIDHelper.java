/*
 * Serializable map from display names to numeric ids, filled with add and read with getId.
 */
package com.lormevio.xiucheche.utils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 名称到id的对照（服务类型、车型、品牌），可以放进 Intent 传递
 */
public class SearchIDHelper implements Serializable {
    private HashMap<String, Integer> map = new HashMap<>();

    public SearchIDHelper() {
    }

    public void add(int id, String name) {
        // Adding a name a second time replaces its earlier id.
        map.put(name, id);
    }

    /**
     * 没有这个名称时返回 -1
     */
    public int getId(String name) {
        Integer id = map.get(name);
        return id == null ? -1 : id;
    }
}
