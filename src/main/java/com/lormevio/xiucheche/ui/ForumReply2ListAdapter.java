/*
 * Builds list rows for second-level forum replies. Callers fill the adapter through add(), and
 * getView() inflates list_item_forum_reply2 for each position and fills it with the avatar,
 * nickname, time and text of the stored Reply.
 */
package com.lormevio.xiucheche.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.R;
import com.xl.game.tool.ViewTool;

import java.util.ArrayList;

public class ForumReply2ListAdapter extends BaseAdapter {
    Activity context;
    ArrayList<Reply> list_reply;

    public ForumReply2ListAdapter(Activity context) {
        this.context = context;
        list_reply = new ArrayList<>();

    }

    /**
     * Appends to the end with no duplicate check, so repeated calls with the same rid give
     * repeated rows. Nothing here calls notifyDataSetChanged, so the caller must refresh the list
     * after adding.
     */
    public void add(int rid, String avatar_url,
                    String nickname, String time, String info
    ) {
        Reply reply = new Reply();
        reply.rid = rid;
        reply.avatar_url = avatar_url;
        reply.nickname = nickname;
        reply.time = time;
        reply.info = info;

        list_reply.add(reply);
    }


    @Override
    public int getCount() {
        return list_reply.size();
    }

    @Override
    public Reply getItem(int i) {
        return list_reply.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the recycled view argument is ignored.
        LinearLayout layout_reply2 = (LinearLayout) ViewTool.getView(context, R.layout.list_item_forum_reply2);

        Reply reply = list_reply.get(i);

        ImageView img_avatar = (ImageView) layout_reply2.findViewById(R.id.img_avatar);
        TextView text_user = (TextView) layout_reply2.findViewById(R.id.text_user);
        TextView text_time = (TextView) layout_reply2.findViewById(R.id.text_time);
        TextView text_info = (TextView) layout_reply2.findViewById(R.id.text_info);

        // The avatar load is skipped once the activity is finishing, so Glide is not started for
        // an activity that is going away. The text fields are still filled.
        if (!context.isFinishing()) {
            Glide.with(context).load(reply.avatar_url)
                    .into(img_avatar);
        }

        text_user.setText(reply.nickname);
        text_time.setText(reply.time);
        text_info.setText(reply.info);

        return layout_reply2;
    }
}
