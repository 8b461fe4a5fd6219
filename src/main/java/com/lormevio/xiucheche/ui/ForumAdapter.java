/*
 * Backs a list of forum posts: it holds ForumItem entries identified by post id and binds each one
 * to a newly inflated row showing the avatar, text, counters and an image grid. add and
 * addForunItem keep at most one entry per id by dropping an earlier entry with the same id before
 * appending, so a repeated post moves to the end. Tapping a row's like area posts a like toggle
 * through XConnect. A response with code 200 updates the item's like state and count through
 * setAwesomes, which redraws the list.
 */
package com.lormevio.xiucheche.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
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
import com.lormevio.xiucheche.view.NineGridLayout;
import com.weixinninegridlayout.WeiChatImage;
import com.xl.game.math.Str;
import com.xl.game.tool.ViewTool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumAdapter extends BaseAdapter {
    ArrayList<ForumItem> list_item;
    Activity context;

    public ForumAdapter(Activity context) {
        this.context = context;
        list_item = new ArrayList<>();
    }

    /**
     * equals compares only id, which is how addForunItem recognises two entries as the same post.
     */
    public class ForumItem {
        boolean isawesomes;
        int id;
        String name;//用户名、昵称
        String usertype;//用户类型
        String time;//时间
        String info;//内容
        int looks;//浏览量
        int replys;//回复量
        int awesomes;//点赞数
        String[] imgs;//照片
        String user_url;

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof ForumItem)) {
                return false;
            }
            ForumItem item=(ForumItem)object;
            return item.id==id?true:false;
        }
    }

    /**
     * Builds an item without adding it to the list, and leaves isawesomes false.
     */
    public ForumItem getForum(int id, String name, String usertype, String user_url, String time, String info, String[] imgs,
                              int looks, int replys, int awesomes) {
        ForumItem item = new ForumItem();
        item.id = id;
        item.user_url = user_url;
        item.name = name;
        item.usertype = usertype;
        item.time = time;
        item.info = info;
        item.imgs = imgs;
        item.looks = looks;
        item.replys = replys;
        item.awesomes = awesomes;
        return item;
    }

    public void clear() {
        list_item.clear();
    }

    public void addForunItem(ForumAdapter.ForumItem item_add){
        // Linear search that stops at the first match; adds always go through here, so at most one
        // entry per id exists.
        for (int i = 0; i < list_item.size(); i++) {
            ForumItem item = list_item.get(i);
            if (item.equals(item_add)) {
                list_item.remove(item);
                break;
            }
        }
        // Always appended at the end, so a post that is added again loses its old position.
        list_item.add(item_add);
    }

    public void add(int id,String name, String usertype, String user_url, String time, String info, String[] imgs,
                    int looks, int replys, int awesomes, boolean isawesomes) {

        ForumItem item_add = new ForumItem();
        item_add.user_url = user_url;
        item_add.id = id;
        item_add.name = name;
        item_add.usertype = usertype;
        item_add.time = time;
        item_add.info = info;
        item_add.imgs = imgs;
        item_add.looks = looks;
        item_add.replys = replys;
        item_add.awesomes = awesomes;
        item_add.isawesomes = isawesomes;

        addForunItem(item_add);
    }


    /**
     * Updates every entry with this id and notifies the list once per match; the count text is
     * converted with Str.atoi.
     */
    public void setAwesomes(int id, boolean isawesomes, String awesomes) {
        for (ForumItem item : list_item) {
            if (item.id == id) {
                item.isawesomes = isawesomes;
                item.awesomes=Str.atoi(awesomes);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Position is an index in list order; like ArrayList.get, it throws when out of range.
     */
    public int getPostId(int position) {
        return list_item.get(position).id;
    }

    @Override
    public int getCount() {
        return list_item.size();
    }

    @Override
    public ForumItem getItem(int position) {
        return list_item.get(position);
    }

    /**
     * Returns null when no entry has the given id.
     */
    public ForumItem getForumItemFormId(int id) {
        for (ForumItem forum : list_item) {
            if (forum.id == id) {
                return forum;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id, so ids change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each row is inflated fresh, so no recycled row keeps state
        // such as the liked icon from another post.
        convertView = ViewTool.getView(context, R.layout.list_item_layout_forum);
        final ForumItem item = list_item.get(position);


        ImageView img_head = (ImageView) convertView.findViewById(R.id.img_avatar);
        TextView text_name = (TextView) convertView.findViewById(R.id.text_username);
        TextView text_usertype = (TextView) convertView.findViewById(R.id.text_usertype);
        TextView text_time = (TextView) convertView.findViewById(R.id.text_time);
        TextView text_info = (TextView) convertView.findViewById(R.id.text_info);
        TextView text_looks = (TextView) convertView.findViewById(R.id.text_looks);
        TextView text_replys = (TextView) convertView.findViewById(R.id.text_replys);
        TextView text_awesomes = (TextView) convertView.findViewById(R.id.text_awesomes);
        NineGridLayout layout_img = (NineGridLayout) convertView.findViewById(R.id.ninegrid_layout);


        LinearLayout layout_reply = (LinearLayout) convertView.findViewById(R.id.layout_reply);
        final LinearLayout layout_awesome = (LinearLayout) convertView.findViewById(R.id.layout_awesome);
        // The first child of the like area must be the ImageView for the icon.
        ImageView img_awesome = (ImageView) layout_awesome.getChildAt(0);
        // Only the liked state sets an icon; unliked rows keep the layout's default drawable.
        if (item.isawesomes) {
            Drawable drawable_awesome = ViewTool.getDrawable(context, R.drawable.like_light_yellow);
            img_awesome.setImageDrawable(drawable_awesome);
        }


        layout_awesome.setTag(item + "");
        layout_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        layout_awesome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the current state; the row changes only after the
                // server confirms through setAwesomes.
                awesome(item.id, !item.isawesomes);
            }
        });


        text_name.setText(item.name);
        text_usertype.setText(item.usertype);
        text_time.setText(item.time);

        // Skips loading the avatar once the activity is finishing.
        if (!context.isFinishing()) {
            Glide.with(context).load(item.user_url).into(img_head);
        }


        text_info.setText(item.info);
        text_looks.setText(item.looks + "");
        text_replys.setText(item.replys + "");
        text_awesomes.setText(item.awesomes + "");


        ArrayList<WeiChatImage> img_url_list = new ArrayList<>();
        // Each image URL is shown in the grid at a fixed 200 by 200 size; imgs must be non-null.
        for (int i = 0; i < item.imgs.length; i++) {
            img_url_list.add(new WeiChatImage(item.imgs[i], 200, 200));
        }
        layout_img.setImagesData(img_url_list);
        return convertView;
    }

    /**
     * 点赞
     */
    private void awesome(int id, LinearLayout layout_item) {
        String action;
        // User type 1 uses the "rr_zan" action; every other type uses "zan".
        if (BaseConfig.userType == 1) {
            action = "rr_zan";
        } else {
            action = "zan";
        }

        XConnect connect = new XConnect("https://api.forum.example/api/v1/" + action, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {

                if (text.length() == 0) {
                    toast("获取数据失败");
                    return;
                }
                try {
                    JSONObject jsonRoot = new JSONObject(text);

                    int code = jsonRoot.getInt("code");

                    // On code 200 only the icon switches to the liked drawable; the count shown is
                    // not changed here.
                    if (code == 200) {
                        ImageView img = (ImageView) layout_item.getChildAt(0);
                        Drawable drawable_awesome = ViewTool.getDrawable(context, R.drawable.like_light_yellow);
                        img.setImageDrawable(drawable_awesome);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void toast(String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    private void awesome(final int id, final boolean isAwesome) {
        String action;

        if (BaseConfig.userType == 1) {
            action = "rr_zan";
        } else {
            action = "zan";
        }

        XConnect connect = new XConnect("https://api.forum.example/api/v1/" + action, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // An empty response text is treated as a failed connection.
                if (text.length() == 0) {
                    toast("数据连接出错");
                    return;
                }

                try {
                    JSONObject root = new JSONObject(text);

                    int code = root.getInt("code");
                    String message = root.getString("msg");
                    if (code == 200) {// success
                        JSONObject jsonData = root.getJSONObject("data");
                        int likenum = jsonData.getInt("like_num");
                        String likenum_str = likenum + "";
                        // The server's like_num replaces the local count rather than adding or
                        // subtracting one locally.
                        setAwesomes(id, isAwesome, likenum_str);

                    } else {
                        // Any code other than 200 shows the server's msg and leaves the item
                        // unchanged.
                        toast(message + "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // The post id and the user's phone are sent as POST parameters; they are added before
        // start() sends the request.
        connect.addPostParmeter("id", id + "");
        connect.addPostParmeter("mobile", BaseConfig.phone);
        connect.start();
    }
}
