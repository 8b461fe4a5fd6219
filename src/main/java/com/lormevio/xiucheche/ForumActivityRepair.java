/*
 * Forum screen with one tab per board. At start it fetches the board list, builds a ForumFragment
 * for each entry, tags that fragment with the entry's tid, and binds them to a ViewPager and
 * TabLayout through a FragmentAdapter. Selecting a tab asks that tab's fragment to refresh. The
 * post button opens PostActivity with the selected tab's title and its fragment's tid.
 * fragmentAdapter and forumlistData are filled only by the board-list callback, and the tab
 * listener and post button read them afterwards.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.lormevio.xiucheche.ui.ForumFragment;
import com.lormevio.xiucheche.ui.FragmentAdapter;
import com.lormevio.xiucheche.utils.XConnect;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumActivityRepair extends BaseActivity implements View.OnClickListener{

    ViewPager viewPager;
    private TabLayout tabLayout_forum;
    private LinearLayout toolbar_back, img_post;
    FragmentAdapter fragmentAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_repair);
        initView();
    }

    private void initView(){

        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);
        tabLayout_forum =  findViewById(R.id.handle);
        viewPager = findViewById(R.id.content);
        //发帖按钮
        img_post = (LinearLayout) findViewById(R.id.img_post);
        img_post.setOnClickListener(this);

        // Finds the index of the selected tab, then refreshes the fragment at that same index in
        // the adapter. This relies on tabs and adapter items being in the same order, which
        // setupWithViewPager provides.
        tabLayout_forum.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                for (int i = 0; i < tabLayout_forum.getTabCount(); i++) {
                    if(tabLayout_forum.getTabAt(i).equals(tab)){
                        ForumFragment fragment = (ForumFragment) fragmentAdapter.getItem(i);
                        if (fragment!=null){
                            fragment.refreshForum();
                        }
                    }
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // No progress dialog is shown for this request, and failures only produce a toast.
        XConnect xConnect = new XConnect("http://www.service.example/api/v1/bbs/type", new XConnect.PostGetInfoListener() {

            @Override
            public void onPostGetText(String jsonString) {
                parseJson(jsonString, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject object, String message) {
                        ArrayList<String> mTitle = new ArrayList<String>();
                        ArrayList<Fragment> mFragment = new ArrayList<Fragment>();
                        JSONArray array = null;
                        try {
                            // Each entry must have a name and an int tid. If either is missing,
                            // getString or getInt throws, the catch block shows a toast, and no
                            // adapter is installed.
                            array = object.getJSONArray("data");
                            // skip rebuilding the tabs when the board list has not changed
                            if (forumlistData == null) {
                                // The first list received is stored. A later list whose text is
                                // identical returns early, leaving the existing tabs and fragments
                                // in place.
                                forumlistData = array;
                            } else if (forumlistData.toString().equals(array.toString())) {
                                return;
                            }
                            // Titles and fragments are added at the same index, so tab i shows
                            // entry i's name and its fragment holds entry i's tid. For example,
                            // two entries give two tabs, with the tids in list order.
                            for (int i = 0; i < array.length(); i++) {
                                mTitle.add(array.getJSONObject(i).getString("name"));
                                ForumFragment f = installFragment();
                                f.setTid(array.getJSONObject(i).getInt("tid"));
                                mFragment.add(f);
                            }
                            fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),ForumActivityRepair.this,mFragment,mTitle);
                            viewPager.setAdapter(fragmentAdapter);
                            // Links the tabs to the pager, so tab titles come from the adapter's
                            // title list.
                            tabLayout_forum.setupWithViewPager(viewPager);
                            fragmentAdapter.notifyDataSetChanged();
                            // Refreshes the initially selected tab's fragment here because
                            // building the tabs does not go through onTabSelected for that tab.
                            if(tabLayout_forum.getTabCount()>=1){
                                ForumFragment fragment = (ForumFragment) fragmentAdapter.getItem(tabLayout_forum.getSelectedTabPosition());
                                if (fragment!=null){
                                    fragment.refreshForum();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }

                    }

                    @Override
                    public void onMessageError(String message) {
                        toast("加载板块失败："+message);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });


            }
        });
        xConnect.start();


    }

    /**
     * The last board list applied, compared as text to detect an unchanged list.
     */
    JSONArray forumlistData;
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    private ForumFragment installFragment(){
            return new ForumFragment();
    }

    /**
     * Passes the board name and tid to PostActivity under the keys bbsname and tid.
     */
    private void gotoPostActivity(String bbsname,int tid){
        Intent intent = new Intent(this, PostActivity.class);
        intent.putExtra("bbsname", bbsname);
        intent.putExtra("tid", tid);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default: break;
            case R.id.img_post:
                // Posting needs at least one tab; until then a toast is shown instead. The board
                // name is taken from the selected tab's text, and the tid from the adapter
                // fragment at the same position.
                if(tabLayout_forum.getTabCount()>=1){
                    ForumFragment fragment = (ForumFragment) fragmentAdapter.getItem(tabLayout_forum.getSelectedTabPosition());
                    String bbsname = tabLayout_forum.getTabAt(tabLayout_forum.getSelectedTabPosition()).getText().toString();
                    int tid = fragment.getTid();
                    gotoPostActivity(bbsname,tid);
                }else{
                    toast("论坛加载数据未完成");
                }
                break;
            case R.id.toolbar_back:
                // The back button follows the normal back-press path rather than calling finish
                // directly.
                this.onBackPressed();
                break;
        }
    }
}
