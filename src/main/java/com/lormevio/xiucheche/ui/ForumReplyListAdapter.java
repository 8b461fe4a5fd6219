/*
 * Backs the list of top-level forum replies for one thread. Callers fill it through add() and
 * clear(). getView() builds each row with nickname, text, avatar, like and reply counts, and a
 * preview of at most two sub-replies. Tapping a row's like area posts the toggled state to a
 * server endpoint. On a code 200 answer, awesome_ref() writes the returned like count and flag
 * into the matching Reply and redraws the list through notifyDataSetChanged().
 */
package com.lormevio.xiucheche.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.ViewTool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumReplyListAdapter extends BaseAdapter {
    Activity context;
    ArrayList<Reply> list_reply;

    int tid;

    public ForumReplyListAdapter(Activity context, int tid) {
        this.context = context;
        list_reply = new ArrayList<>();
        this.tid = tid;
    }

    @Override
    public int getCount() {
        return list_reply.size();
    }

    @Override
    public Reply getItem(int i) {
        // An out-of-range position gives null rather than throwing. When the list is empty, every
        // position counts as out of range.
        if (i < 0 || i >= getCount()) {
            return null;
        }
        return list_reply.get(i);
    }

    /**
     * Unlike getItem, this has no bounds check, so a bad index throws IndexOutOfBoundsException
     * from ArrayList.get.
     */
    public int getRid(int i) {
        return list_reply.get(i).rid;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void clear() {
        list_reply.clear();
    }

    /**
     * islike marks whether the current user has already liked the reply. list_reply2 is held as
     * passed and drives the sub-reply preview; getView calls size() on it, so it must not be null.
     */
    public void add(int rid, String avatar_url,
                    String nickname, String info, String time,
                    int likes, int replys, ArrayList<Reply> list_reply2, boolean islike
    ) {
        Reply reply = new Reply();
        reply.rid = rid;
        reply.avatar_url = avatar_url;
        reply.nickname = nickname;
        reply.info = info;
        reply.time = time;
        reply.likes = likes;
        reply.replys = replys;
        reply.list_reply2 = list_reply2;
        reply.islike = islike;

        if (list_reply.contains(reply)) {
            list_reply.remove(replys);
        }
        // The new Reply goes to the end, so the order of add calls is the display order.
        list_reply.add(reply);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Because a new row is inflated on each call, layout_reply2 starts empty and the sub-reply
        // rows added below are never added twice through view reuse.
        LinearLayout layout_datajia = (LinearLayout) ViewTool.getView(context, R.layout.list_item_forum_data);

        Reply reply = list_reply.get(i);

        TextView text_user = (TextView) layout_datajia.findViewById(R.id.text_user);
        TextView text_info = (TextView) layout_datajia.findViewById(R.id.text_info);
        ImageView img_avatar = (ImageView) layout_datajia.findViewById(R.id.img_avatar);

        TextView text_likes = (TextView) layout_datajia.findViewById(R.id.text_likes);
        TextView text_replys = (TextView) layout_datajia.findViewById(R.id.text_replys);
        TextView text_replysize = (TextView) layout_datajia.findViewById(R.id.text_replysize);

        LinearLayout layout_awesome = (LinearLayout) layout_datajia.findViewById(R.id.layout_awesome);
        // The like icon is taken as the first child of layout_awesome, so the layout must keep its
        // ImageView in that position.
        ImageView img_awesome = (ImageView) layout_awesome.getChildAt(0);
        // Only the liked state swaps the drawable. Otherwise the layout's default icon stays.
        if (reply.islike) {
            img_awesome.setImageDrawable(ViewTool.getDrawable(context, R.drawable.like_light_yellow));
        }

        LinearLayout layout_reply2 = (LinearLayout) layout_datajia.findViewById(R.id.layout_reply2);

        // The Reply is stored as the like area's tag so the click listener reads this row's own
        // data when tapped.
        layout_awesome.setTag(reply);

        layout_awesome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Reply reply = (Reply) view.getTag();
                // Sends the opposite of the current like state. The local flag and count change
                // only after the server answers with code 200.
                awesome_reply(reply.rid, !reply.islike);
            }
        });

        // show at most two sub-replies, then a "more" line
        int reply2size = 0;
        for (int j = 0; j < reply.list_reply2.size(); j++) {
            TextView text_name = new TextView(context);
            TextView text_reply = new TextView(context);
            LinearLayout linear = new LinearLayout(context);
            linear.addView(text_name);
            text_name.setTextColor(0xff0066cb);
            linear.addView(text_reply);
            text_name.setText(reply.list_reply2.get(j).nickname + ":");
            text_reply.setText(reply.list_reply2.get(j).info);
            text_name.setTextSize(14);
            text_reply.setTextSize(14);
            text_reply.setTextColor(context.getResources().getColor(R.color.text_gray));
            layout_reply2.addView(linear);
            reply2size++;
            // Example with three sub-replies: at j=0 a row is added and reply2size becomes 1, so
            // the loop continues. At j=1 a second row is added and reply2size is 2, so a line with
            // the total of 3 is appended and the loop breaks. With exactly two sub-replies the
            // total line still appears; with one or none it does not.
            if (reply2size < 2) {
                continue;
            }
            TextView text_more = new TextView(context);
            layout_reply2.addView(text_more);
            text_more.setTextColor(0xff0066cb);
            text_more.setText("共" + reply.list_reply2.size() + "条回复>>");
            text_more.setTextSize(14);
            break;
        }

        text_user.setText(reply.nickname);
        text_info.setText(reply.info);

        text_likes.setText("" + reply.likes);
        text_replys.setText("" + reply.replys);
        // This total comes from reply.replys, not from the size of list_reply2, so it can differ
        // from the preview line above.
        text_replysize.setText("共" + reply.replys + "条回复>>");

        if (!context.isFinishing()) {
            Glide.with(context).load(reply.avatar_url)
                    .into(img_avatar);
        }

        return layout_datajia;
    }

    /**
     * Walks the whole list and updates every Reply with that rid, calling notifyDataSetChanged for
     * each match. With no match, nothing changes and nothing is redrawn.
     */
    private void awesome_ref(int rid, boolean isaw, int likes) {
        for (Reply reply : list_reply) {
            if (reply.rid == rid) {
                reply.islike = isaw;
                reply.likes = likes;
                notifyDataSetChanged();
            }
        }
    }


    private void toast(String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    /**
     * userType 1 selects a different endpoint name. Both endpoints receive the rid and
     * BaseConfig.phone as POST parameters, which are added before start() sends the request.
     */
    private void awesome_reply(final int id, final boolean isaw) {
        String url;
        String type;

        if (BaseConfig.userType == 1) {
            type = "rr_reply_zan";
        } else {
            type = "reply_zan";
        }
        url = "https://www.carapp.example/api/v1/" + type;

        XConnect connect = new XConnect(url, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {

                // An empty response shows a failure toast and leaves the like state as it was.
                if (text.length() == 0) {
                    toast("数据获取失败");
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(text);

                    int code = obj.getInt("code");
                    String msg = obj.getString("msg");

                    // Only code 200 applies the change. Any other code shows the server's msg, and
                    // a parse error is only logged, so the row stays unchanged in both cases.
                    if (code == 200) {
                        JSONObject data = obj.getJSONObject("data");
                        int likes = data.getInt("like_num");

                        awesome_ref(id, isaw, likes);
                    } else {
                        toast("" + msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        connect.addPostParmeter("rid", "" + id);
        connect.addPostParmeter("mobile", BaseConfig.phone);
        connect.start();
    }
}
