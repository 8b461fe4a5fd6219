/*
 * Stacks page views in one FrameLayout and treats the first visible child as the current page.
 * setPage shows one child and sets all others to GONE, and upPage and nextPage step from getPage
 * through setPage.
 */
package com.lormevio.xiucheche.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.xl.game.tool.ViewTool;

public class PageLayout extends FrameLayout {
    public PageLayout(Context context) {
        super(context);
    }

    public void addPage(int layoutId){
        addView(ViewTool.getView(getContext(), layoutId));
    }

    public void deletePage(int pos){
        if (pos < getChildCount()){
            removeViewAt(pos);
        }
    }

    public int getPages(){
        return getChildCount();
    }

    public View getPageView(int pos){
        if (pos < getChildCount()){
            return getChildAt(pos);
        }
        return null;
    }

    /**
     * Returns the index of the first visible child, or -1 when no child is visible or there are no
     * pages.
     */
    public int getPage(){
        for (int i = 0; i < getPages(); i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE){
                return i;
            }
        }
        return -1;
    }

    public void setPage(int pos){
        // Positions outside 0..getPages()-1 change nothing.
        if (pos < getPages() && pos >= 0){
            for (int i = 0; i < getPages(); i++) {
                if (pos == i){
                    getChildAt(i).setVisibility(VISIBLE);
                    continue;
                }
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    public boolean upPage(){
        int page = getPage();
        if (page > 0){
            setPage(page - 1);
            return true;
        }
        return false;
    }

    public boolean nextPage(){
        int page = getPage();
        // When getPage returns -1, this test holds whenever at least one page exists, so the first
        // page is shown; e.g. with one page, -1 < 0 gives setPage(0).
        if (page < getPages() - 1){
            setPage(page + 1);
            return true;
        }
        return false;
    }

    public void clearPage(){
        removeAllViews();
    }

    /**
     * Empty override, so an animation passed here is not stored.
     */
    @Override
    public void setAnimation(Animation animation) {
    }

    public void setNoneText(String none_tips){
    }
}
