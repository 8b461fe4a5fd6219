// Stand-in for the sortlistviewdemo module (not served): orders SortModels A to Z by pinyin, "#" last.
package com.dy.ustc.sortlistviewdemo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

    private final CharacterParser parser = new CharacterParser();

    @Override
    public int compare(SortModel a, SortModel b) {
        String la = parser.sortLetter(a), lb = parser.sortLetter(b);
        boolean ha = la.equals("#"), hb = lb.equals("#");
        if (ha != hb) return ha ? 1 : -1;
        int c = la.compareTo(lb);
        if (c == 0) c = parser.getSelling(a.getName()).compareToIgnoreCase(parser.getSelling(b.getName()));
        if (c == 0) c = a.getName().compareTo(b.getName());
        return c;
    }
}
