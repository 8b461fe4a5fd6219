/*
 * Pager adapter that serves fragments and tab titles from two parallel lists given to the
 * constructor. Position n shows fragmentList[n] under list_Title[n]. The lists are kept by
 * reference, so later changes to them are seen by the adapter.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragmentList;
    private ArrayList<String> list_Title;

    private Context context;

    public FragmentAdapter(FragmentManager fm, Context context, ArrayList<Fragment> list, ArrayList<String> list_Title) {
        super(fm);
        this.context = context;
        this.fragmentList = list;
        this.list_Title = list_Title;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the title list alone, so both lists must be the same length;
        // with more titles than fragments, getItem throws IndexOutOfBoundsException for the extra
        // positions.
        return list_Title.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list_Title.get(position);
    }
}
