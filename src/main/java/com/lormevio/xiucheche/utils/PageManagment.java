/*
 * Tracks a one-based current page against a page count. next advances only while the current page
 * is below the count, setPages pulls the current page down to a new, smaller count, and isEndPages
 * reports the last page.
 */
package com.lormevio.xiucheche.utils;

public class PageManagment {
    int pages, current;

    public PageManagment(int pages) {
        this.pages = pages;
        this.current = 1;
    }

    public boolean next() {
        if (current >= pages)
            return false;
        current++;
        return true;
    }

    public void back() {
        current--;
    }

    public void setCurrent(int page) {
        this.current = page;
    }

    public int getCurrent() {
        return current;
    }

    public void setPages(int pages) {
        this.pages = pages;
        // For example, current 5 with pages reset to 3 leaves current at 3.
        if (current>pages)
            current = pages;
    }
    public boolean isEndPages(){
        return current>=pages;
    }
}
