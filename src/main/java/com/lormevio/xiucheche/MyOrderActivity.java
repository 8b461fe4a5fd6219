/*
 * Hosts four order-status tabs for the user's orders and refreshes whichever tab is visible.
 * initView builds parallel lists of fragments and titles, wraps them in MyPagerAdapter and links
 * the TabLayout to the ViewPager. The "index" extra, default 0, picks the starting tab. Whenever a
 * page is selected or the activity resumes, the fragment at that position is refreshed if it
 * implements OnRefreshListener. Results for coupon requests are forwarded to the repair-complete
 * fragment.
 */
package com.lormevio.xiucheche;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.lormevio.xiucheche.ui.UserOrderComppletedFragment;
import com.lormevio.xiucheche.ui.UserRepairCompletedFragment;
import com.lormevio.xiucheche.ui.UserRepairingFragment;
import com.lormevio.xiucheche.ui.UserWaitRepairFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends ToolbarActivity {


    private static final String TAG = "MyOrderActivity";
    private ViewPager viewpager;
    private TabLayout tablayout;
    ArrayList<String> list_Title;
    MyPagerAdapter adapter;
    ArrayList<Fragment> fragmentList;
    /**
     * Kept as a field so onActivityResult can reach this tab's instance directly.
     */
    UserRepairCompletedFragment fragment_repairComplete;
    private int index;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_myorder);

        setTitle("我的订单");

        index = getIntent().getIntExtra("index", 0);

        initView();

    }


    private void initView() {
        tablayout = (TabLayout) findViewById(R.id.tablayout);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        fragmentList = new ArrayList<>();
        list_Title = new ArrayList<>();

        // The order here must match the titles added below position by position. The adapter takes
        // the page count from the title list and the fragment from the same index in this list.
        fragmentList.add(new UserWaitRepairFragment());
        fragmentList.add(new UserRepairingFragment());

        fragmentList.add(fragment_repairComplete = new UserRepairCompletedFragment());
        fragmentList.add(new UserOrderComppletedFragment());

        list_Title.add("待修理");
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
                Fragment fragment = adapter.getItem(position);
                if (fragment instanceof OnRefreshListener) {
                    ((OnRefreshListener) fragment).onRefresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is registered before this call, so a start index other than 0 also goes
        // through onPageSelected and refreshes that tab.
        viewpager.setCurrentItem(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes only the tab currently shown, which covers returning from another screen,
        // where onPageSelected does not fire.
        int tabposition = tablayout.getSelectedTabPosition();
        Fragment fragment = adapter.getItem(tabposition);
        if (fragment instanceof OnRefreshListener) {
            ((OnRefreshListener) fragment).onRefresh();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    /**
     * getItem returns the same pre-built instance from the list on every call rather than creating
     * one, which lets the activity call methods on the tab fragments directly.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        // Only coupon results are routed, and only to the repair-complete tab; other request codes
        // stop after the super call.
        if (requestCode == UserRepairCompletedFragment.RESULT_COUPON) {
            fragment_repairComplete.onActivityResult(requestCode, resultCode, data);
        }

    }
}
