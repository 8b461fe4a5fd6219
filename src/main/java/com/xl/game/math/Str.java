/*
 * Parses leading numbers in the manner of C's atoi and atof, with both parsers sharing skipSpace,
 * and adds small list, array and character helpers.
 */
package com.xl.game.math;

import java.util.ArrayList;
import java.util.List;

/**
 * C风格的字符串工具
 */
public class Str {

    /**
     * 读取开头的整数（可有空白和正负号），没有数字时返回0，例如 "99+" 得 99
     */
    public static int atoi(String s) {
        if (s == null) return 0;
        // One optional sign is read. "  -42px" gives -42, a lone "-" gives 0, and more digits than
        // an int can hold wrap around silently.
        int i = skipSpace(s, 0), sign = 1, n = 0;
        if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
            if (s.charAt(i) == '-') sign = -1;
            i++;
        }
        while (i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
            n = n * 10 + (s.charAt(i) - '0');
            i++;
        }
        return sign * n;
    }

    /**
     * 读取开头的小数（可有空白、正负号和指数），没有数字时返回0
     */
    public static double atodouble(String s) {
        if (s == null) return 0;
        int start = skipSpace(s, 0), i = start;
        if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) i++;
        // Digits before and after the point are counted together, so "-.5" parses while "." and
        // "-." return 0.
        int digits = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) { i++; digits++; }
        if (i < s.length() && s.charAt(i) == '.') {
            i++;
            while (i < s.length() && Character.isDigit(s.charAt(i))) { i++; digits++; }
        }
        if (digits == 0) return 0;
        // end stops before an exponent unless digits follow it, so "1.5e" parses as 1.5 and
        // "2e-3x" as 0.002.
        int end = i;
        if (i < s.length() && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
            i++;
            if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) i++;
            if (i < s.length() && Character.isDigit(s.charAt(i))) {
                while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
                end = i;
            }
        }
        // The slice keeps its sign and a bare point, forms Double.parseDouble accepts, such as
        // "-.5" or "5.".
        return Double.parseDouble(s.substring(start, end));
    }

    private static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    public static String[] ArrayListToArray(List<String> list) {
        return list.toArray(new String[list.size()]);
    }

    public static ArrayList<String> ArrayToArrayList(String[] array) {
        ArrayList<String> list = new ArrayList<>();
        // A null array gives an empty list.
        if (array != null) {
            for (String s : array) list.add(s);
        }
        return list;
    }

    /**
     * 字符c最后一次出现的位置，没有时返回-1
     */
    public static int strrchr(char[] s, char c) {
        for (int i = s.length - 1; i >= 0; i--) {
            if (s[i] == c) return i;
        }
        return -1;
    }

    /**
     * 是否含有中文字符
     */
    public static boolean checkCh(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only the 0x4E00–0x9FA5 ideograph range counts, so a string of full-width punctuation
            // alone returns false.
            if (c >= 0x4e00 && c <= 0x9fa5) return true;
        }
        return false;
    }
}
