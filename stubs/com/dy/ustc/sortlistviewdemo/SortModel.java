// Stand-in for the sortlistviewdemo module (not served): one row of a letter-sorted list, a name and its section letter.
package com.dy.ustc.sortlistviewdemo;

public class SortModel {

    private String name;
    private String sortLetters;

    public SortModel() {
    }

    public SortModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
