/*
 * Keeps a shared static log of at most the 30 newest strings: adding a 31st removes the oldest,
 * and getList returns that same list object.
 */
package com.lormevio.xiucheche.utils;

import java.util.ArrayList;

public class LogList {

    public static ArrayList<String> list_log = new ArrayList<>();

    public static void add(String info){
        list_log.add(info);
        if (list_log.size()>30){
            list_log.remove(0);
        }
    }
    public static ArrayList<String> getList(){
        return list_log;
    }
}
