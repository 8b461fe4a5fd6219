/*
 * Repair-side order screen with four status tabs: not arrived, repairing, repair complete and
 * order complete. Fragments and titles are kept in parallel lists, MyPagerAdapter serves the
 * pre-built fragment for each position, and the TabLayout mirrors the ViewPager. The visible tab's
 * fragment is refreshed through OnRefreshListener whenever a page is selected and whenever the
 * activity resumes, so its list reloads after returning from another screen.
 */
package com.lormevio.xiucheche;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.lormevio.xiucheche.ui.RepairMyOrderNotArrivedFragment;
import com.lormevio.xiucheche.ui.RepairMyOrderOrderComppletedFragment;
import com.lormevio.xiucheche.ui.RepairMyOrderRepairComppletedFragment;
import com.lormevio.xiucheche.ui.RepairMyOrderRepairingFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivityRepair extends ToolbarActivity {


    private static final String TAG = "MyOrderActivityRepair";
    private ViewPager viewpager;
    private TabLayout tablayout;
    ArrayList<String> list_Title;
    MyPagerAdapter adapter;
    ArrayList<Fragment> fragmentList;
    int index;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        index = getIntent().getIntExtra("index", 0);

        setView(R.layout.activity_myorder);

        setTitle("订单");

        initView();

    }


    private void initView() {
        tablayout = (TabLayout) findViewById(R.id.tablayout);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        fragmentList = new ArrayList<>();
        list_Title = new ArrayList<>();

        // Each position in this list must line up with the title at the same position below.
        // getCount is taken from the title list, so a shorter fragment list would fail in getItem.
        fragmentList.add(new RepairMyOrderNotArrivedFragment());
        fragmentList.add(new RepairMyOrderRepairingFragment());
        fragmentList.add(new RepairMyOrderRepairComppletedFragment());
        fragmentList.add(new RepairMyOrderOrderComppletedFragment());

        list_Title.add("未到店");
        list_Title.add("修理中");
        list_Title.add("修理完成");
        list_Title.add("订单完成");

        adapter = new MyPagerAdapter(getSupportFragmentManager(), this, fragmentList, list_Title);

        viewpager.setAdapter(adapter);

        tablayout.setupWithViewPager(viewpager);
        tablayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.circle_yellow));

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "onPageSelected: ");
                Fragment fragment = adapter.getItem(position);
                // Only fragments that implement OnRefreshListener reload on selection; others are
                // left as they are.
                if (fragment != null && fragment instanceof OnRefreshListener) {
                    ((OnRefreshListener) fragment).onRefresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");

        // setupWithViewPager keeps the TabLayout's selected position in step with the ViewPager's
        // current page, so this is the page on screen.
        int tabposition = tablayout.getSelectedTabPosition();
        Fragment fragment = adapter.getItem(tabposition);
        if (fragment != null && fragment instanceof OnRefreshListener) {
            ((OnRefreshListener) fragment).onRefresh();
            Log.i(TAG, "onResume: refreshList" + tabposition);
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Holds the caller's lists by reference rather than copying them, so changes to fragmentList
     * or list_Title after construction change what the pager shows.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragmentList;
        private List<String> list_Title;

        private Context context;


        public MyPagerAdapter(FragmentManager fm, Context context, List<Fragment> list, List<String> list_Title) {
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
            return list_Title.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list_Title.get(position);
        }
    }
}
