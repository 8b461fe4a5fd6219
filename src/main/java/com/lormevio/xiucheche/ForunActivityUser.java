/*
 * Hosts a ForumFragment for the board given by the "tid" extra, plus a floating button that opens
 * PostActivity for the same board. onCreate sets the optional title, inflates the layout and
 * places the fragment in layout_forum. onResume then asks the fragment to refresh, so coming back
 * from a post reloads the list.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.lormevio.xiucheche.ui.ForumFragment;

public class ForunActivityUser extends ToolbarActivity {

    private LinearLayout layout_forum;
    ForumFragment forumFragment;
    FloatingActionButton btn_add;
    String title;int tid;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is the field's own value, which is still 0 at this point.
        tid = getIntent().getIntExtra("tid",tid);
        title = getIntent().getStringExtra("title");
        // Without a title extra, the toolbar keeps its default title.
        if(title !=null){
            setTitle(title);
        }
        setView(R.layout.acrivity_forum_user);
        FragmentManager fm =getSupportFragmentManager();
        forumFragment = new ForumFragment();
        // The board id is set before the fragment is committed.
        forumFragment.setTid(tid);
        fm.beginTransaction().replace(R.id.layout_forum,forumFragment).commit();
        initView();
    }

    // 不恢复保存的状态
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        forumFragment.refreshForum();
    }

    // 所有状态使用同一颜色
    private ColorStateList getColorStateListTest(int color) {
        // States are matched in order and the first match wins: an enabled button matches the
        // first entry and a disabled one the second. All four entries map to c, so the tint is the
        // same color in every state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed}
        };
        // Resolves the color resource id to an actual color value.
        int c = ContextCompat.getColor(getActivity(),color);
        int[] colors = new int[]{c, c, c, c};
        return new ColorStateList(states, colors);
    }

    private void initView() {
        layout_forum = (LinearLayout) findViewById(R.id.layout_forum);
        btn_add = (FloatingActionButton) findViewById(R.id.btn_add);
        btn_add.setBackgroundTintList(getColorStateListTest(R.color.button_color_yellow));
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PostActivity.class);
                // Passes the same tid, so PostActivity receives this board's id.
                intent.putExtra("tid",tid);
                startActivity(intent);
            }
        });
    }
}
