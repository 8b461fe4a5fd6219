/*
 * Shows one forum post with its replies, and lets the user like it, reply to it or delete it.
 * onCreate builds the header views and registers listeners, and onResume starts refreshList.
 * refreshList requests the post from the bbs API and fills the header, the nine-grid images and a
 * ForumReplyListAdapter from the JSON. The like, reply and delete actions post to endpoints chosen
 * by BaseConfig.userType, then redraw the affected views or reload the list. The header controls
 * and the bottom bar both hold a like icon, and their view tags carry the current like state
 * between refreshes and clicks.
 */
package com.lormevio.xiucheche;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.view.CircleImageView;
import com.lormevio.xiucheche.ui.ForumReplyListAdapter;
import com.lormevio.xiucheche.ui.Reply;
import com.lormevio.xiucheche.utils.PageManagment;
import com.lormevio.xiucheche.utils.XConnect;
import com.lormevio.xiucheche.view.NineGridLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.weixinninegridlayout.WeiChatImage;
import com.xl.game.math.Str;
import com.xl.game.tool.DisplayUtil;
import com.xl.game.tool.ViewTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the header avatar, like and delete controls and the bottom bar buttons, all
 * routed through one onClick switch on view id.
 */
public class ForumDataActivity extends ToolbarActivity implements View.OnClickListener{

    /**
     * Request code for the new-reply screen; onActivityResult reloads the post only when a result
     * comes back with this code and RESULT_OK.
     */
    public static final int RESULT_REPLY = 1001;

    /**
     * Post id from the "tid" intent extra; it is the path segment of the detail URL and is also
     * sent as "bid" for replies, likes and deletion.
     */
    private int tid;
    private TextView text_user, text_time, text_info, text_likes,text_usertypw;
    private CircleImageView img_avatar;
    LinearLayout layout_awesome, layout_head,layout_btn_awesomes,layout_btn_reply;
    ImageView img_awesome,img_awesome2;
    NineGridLayout nineGridlayout;
    private ListView list;
    ImageButton btn_delete;
    Button btn_reply;
    ForumReplyListAdapter adapter;
    TextView text_noreply;
    EditText edit_reply;
    Button btn_send;
    SmartRefreshLayout refreshLayout;
    ScrollView scrollView;
    /**
     * Created with 2 in onCreate and replaced with a new instance on every successful load, so
     * paging state comes from whichever instance is current.
     */
    PageManagment pageManagment;

    private static final String TAG = "ForumDataActivity";

    /**
     * initView runs before tid, pageManagment and adapter are set; this works because the
     * listeners it registers only fire after onCreate returns. A missing "tid" extra leaves
     * getExtras() null and fails here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_forum_data);
        initView();
        setTitle("正文");
        tid = getIntent().getExtras().getInt("tid");

        pageManagment = new PageManagment(2);
        adapter = new ForumReplyListAdapter(this, tid);
    }

    /**
     * Inflates the post header and the empty-reply footer, wires them into the ListView, and
     * registers the refresh, load-more, text and click listeners. No network work happens here.
     */
    private void initView() {
        layout_head = (LinearLayout) ViewTool.getView(this, R.layout.list_head_forum_data);
        // Built in code rather than inflated; it is added as the list footer and toggled between
        // VISIBLE and GONE after each load.
        text_noreply = new TextView(this);
        text_noreply.setTextSize(14);
        text_noreply.setText("还没有回复哦，快来回复一下吧。");
        text_noreply.setMinHeight(DisplayUtil.dip2px(ForumDataActivity.this, 120));
        text_noreply.setTextColor(getResources().getColor(R.color.text_gray));
        text_noreply.setGravity(Gravity.CENTER);

        img_avatar = (CircleImageView) layout_head.findViewById(R.id.img_avatar);
        img_avatar.setOnClickListener(this);
        text_user = (TextView) layout_head.findViewById(R.id.text_user);
        text_usertypw = (TextView) layout_head.findViewById(R.id.text_usertypw);
        text_time = (TextView) layout_head.findViewById(R.id.text_time);
        text_info = (TextView) layout_head.findViewById(R.id.text_info);
        text_likes = (TextView) layout_head.findViewById(R.id.text_likes);
        btn_delete = (ImageButton) layout_head.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        list =  findViewById(R.id.list);
        layout_awesome =  layout_head.findViewById(R.id.layout_awesome);
        layout_awesome.setOnClickListener(this);
        list.addFooterView(text_noreply);
        nineGridlayout = (NineGridLayout)layout_head.findViewById(R.id.ninegrid_layout);
        layout_btn_reply = findViewById(R.id.btn_replys_new);
        layout_btn_awesomes = findViewById(R.id.btn_awesome_new);
        layout_btn_reply.setOnClickListener(this);
        layout_btn_awesomes.setOnClickListener(this);
        // Each like icon is taken as child 0 of its container, so the like layouts must keep the
        // ImageView first.
        img_awesome = (ImageView) layout_awesome.getChildAt(0);
        img_awesome2 = (ImageView) layout_btn_awesomes.getChildAt(0);
        // Adding the header shifts adapter positions by one, which is why the click handler
        // subtracts 1.
        list.addHeaderView(layout_head);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                Reply reply = adapter.getItem(position-1);
                // When the adapter gives no reply for the tapped position, opens PostReplyActivity
                // for a top-level reply with rid "0"; tid is sent as a string under both "tid" and
                // "bid".
                if(reply == null) {
                    Intent intent = new Intent(ForumDataActivity.this, PostReplyActivity.class);
                    intent.putExtra("tid", ""+tid); // tid
                    intent.putExtra("bid", ""+tid);  // bid
                    intent.putExtra("rid","0");
                    ForumDataActivity.this.startActivity(intent);
                }else {
                    // A real reply opens the second-level reply screen, passing the reply's own
                    // fields plus tid as an int under both "tid" and "bid".
                    Intent intent = new Intent(ForumDataActivity.this, ForumReply2Activity.class);
                    intent.putExtra("avatar_url",reply.avatar_url);
                    intent.putExtra("nickname",reply.nickname);
                    intent.putExtra("time",reply.time);
                    intent.putExtra("tid", tid);
                    intent.putExtra("bid",tid);
                    intent.putExtra("rid",reply.rid);
                    intent.putExtra("info", reply.info);
                    ForumDataActivity.this.startActivity(intent);
                }
            }
        });

        btn_reply = (Button) findViewById(R.id.btn_replys);
        btn_reply.setOnClickListener(this);

        edit_reply = (EditText) findViewById(R.id.edit_reply);
        // The send button is tinted gray while the box is empty and yellow once it holds text,
        // e.g. typing "a" turns it yellow and deleting it turns it gray again.
        edit_reply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged: s = "+s+", start = "+start+", count = "+count+", after = "+after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: s = "+s+", start = "+start+", before = "+before+", count = "+count);
            }
            // btn_send is assigned only after this watcher is registered; that is fine because
            // text changes cannot happen before initView finishes.
            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() == 0){
                    btn_send.setTextColor(getResources().getColor(R.color.text_gray));
                }else {
                    btn_send.setTextColor(getResources().getColor(R.color.text_yellow));
                }
                Log.d(TAG, "afterTextChanged: "+editable);
            }
        });

        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh always goes back to page 1 and reloads the post and its replies.
                pageManagment.setCurrent(1);
                refreshList(pageManagment.getCurrent());
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // When next() reports no further page, the footer is closed with the no-more-data
                // state and no request is sent; otherwise the new current page is loaded.
                if (!pageManagment.next()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                refreshList(pageManagment.getCurrent());
            }
        });
    }

    /**
     * Reloads on every resume, so coming back from the reply screens or from the background shows
     * fresh data without a manual refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshList(pageManagment.getCurrent());
    }

    private void showDelete(){
        btn_delete.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the post with a "mobile" GET parameter and redraws the whole screen from the
     * response. page is used only to decide which refresh-layout indicator to close, refresh for 1
     * and load-more for any other page; the URL itself carries only tid.
     */
    private void refreshList(final int page) {
        XConnect connect = new XConnect("http://www.carservice.example/api/v1/bbs/" + tid, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String t) {
                parseJson(t, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String msg) {
                        Log.i(TAG, "onParseSuccess: "+json);
                        try {
                            // The end-of-pages checks below read this newly built instance, not
                            // the one that supplied page.
                            pageManagment = new PageManagment(1);
                            JSONObject data = json.getJSONObject("data");
                            // Type 1 labels the author a car owner and type 2 a repair shop; any
                            // other value leaves the label's previous text.
                            int type = data.getInt("type");
                            if(type==1){
                                text_usertypw.setText("车主");
                            }
                            if(type==2){
                                text_usertypw.setText("修理厂");
                            }
                            String name = data.getString("nickname");
                            String ptime = data.getString("createtime");
                            String avatar_url = data.getString("avatar");
                            String info = data.getString("content");
                            int likes = data.getInt("like_num");
                            JSONArray bimages = data.getJSONArray("bimages");
                            int has_like = data.getInt("has_like");
                            // The delete button appears only when "is_oneself" is present and
                            // nonzero. Nothing here hides it again, so it stays visible after a
                            // later load.
                            if (data.has("is_oneself")){
                                if (data.getInt("is_oneself") != 0){
                                    showDelete();
                                }
                            }

                            // The like state is stored as the string tag "0" or "1" on both icons;
                            // onClick later reads it back to decide whether the tap likes or
                            // unlikes.
                            img_awesome.setTag("" + has_like);
                            img_awesome2.setTag("" + has_like);
                            if (has_like == 0){
                                img_awesome.setImageDrawable(ViewTool.getDrawable(ForumDataActivity.this, R.drawable.like_black));
                                img_awesome2.setImageDrawable(ViewTool.getDrawable(ForumDataActivity.this, R.drawable.like_black));
                            }else{
                                img_awesome.setImageDrawable(ViewTool.getDrawable(ForumDataActivity.this, R.drawable.like_light_yellow));
                                img_awesome2.setImageDrawable(ViewTool.getDrawable(ForumDataActivity.this, R.drawable.like_light_yellow));
                            }

                            JSONArray replys = data.getJSONArray("reply");
                            List<String> imgList = new ArrayList<>();
                            List<WeiChatImage> imgDatas = new ArrayList<>();

                            // Each image URL becomes a 200 by 200 WeiChatImage for the nine-grid;
                            // an empty "bimages" array gives the grid an empty list.
                            for (int i = 0; i < bimages.length(); ++i) {
                                imgList.add(bimages.getString(i));
                                imgDatas.add(new WeiChatImage(bimages.getString(i),200,200));
                            }
                            nineGridlayout.setImagesData(imgDatas);

                            // The avatar load is skipped once the activity is finishing, because
                            // the response can arrive after the user has left the screen.
                            if (!isFinishing()) {
                                Glide.with(ForumDataActivity.this).load(avatar_url).into(img_avatar);
                            }
                            text_user.setText(name);
                            text_info.setText(info);
                            text_time.setText(ptime);
                            text_likes.setText(""+likes);
                            // The reply button shows the top-level reply count, e.g. three entries
                            // in "reply" give "回复(3)".
                            btn_reply.setText("回复("+replys.length()+")");
                            // The adapter is emptied before refilling, so each load replaces the
                            // reply list instead of appending to it.
                            adapter.clear();

                            for (int i = 0; i < replys.length(); i++) {
                                JSONObject reply = replys.getJSONObject(i);
                                String avatar = reply.getString("avatar");
                                String n = reply.getString("nickname");
                                String pt = reply.getString("createtime");
                                String c = reply.getString("content");
                                int id = reply.getInt("rid");
                                int likes2 = reply.getInt("like_num");
                                // For a reply with two "reply_son" entries, the count is 2 and the
                                // list holds two Reply objects with only nickname and info set.
                                int reply_son = reply.getJSONArray("reply_son").length();
                                int has_like2 = reply.getInt("has_like");
                                JSONArray jsonArray = reply.getJSONArray("reply_son");
                                ArrayList<Reply> reply_son_listls = new ArrayList<>();
                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i1);
                                    Reply reply_son_list = new Reply();
                                    reply_son_list.nickname = jsonObject.getString("nickname");
                                    reply_son_list.info = jsonObject.getString("content");
                                    reply_son_listls.add(reply_son_list);
                                }
                                // The adapter gets the reply id, author, content, time, like
                                // count, child count and preview list, plus whether the user has
                                // liked it (nonzero has_like gives true).
                                adapter.add( id, avatar, n, c, pt,likes2,reply_son,reply_son_listls,has_like2!=0 );
                            }


                            // The same adapter is set again on each load.
                            list.setAdapter(adapter);
                            // With no replies the footer shows the prompt to reply; otherwise it
                            // is hidden so it takes no space.
                            if(adapter.getCount()==0){
                                text_noreply.setVisibility(View.VISIBLE);
                            }else{
                                text_noreply.setVisibility(View.GONE);
                            }

                            // Closes only the indicator that started this request; a load-more on
                            // the last page is closed with the no-more-data state.
                            if (page == 1) {
                                refreshLayout.finishRefresh();
                            } else {
                                if (pageManagment.isEndPages()) {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                            }
                            // Marking no-more-data here also covers the page 1 case, which the
                            // branch above only closes as a refresh.
                            if (pageManagment.isEndPages()) {
                                refreshLayout.setNoMoreData(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    // On an error message or bad JSON, the active indicator is closed with failure
                    // so the user can pull again.
                    @Override
                    public void onMessageError(String msg) {
                        toast("加载出错：" + msg);
                        if (page == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            refreshLayout.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                        if (page == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            refreshLayout.finishLoadMore(false);
                        }
                    }
                });
            }
        });
        connect.addGetParmeter("mobile", BaseConfig.phone);
        connect.start();
    }

    /**
     * Likes when aw is true and unlikes when false; id is the post id. User type 1 uses the "rr_"
     * endpoint and every other type uses the plain one.
     */
    private void awesome(int id, final boolean aw){
        String url_cmd = "";
        if (BaseConfig.userType == 1)
            url_cmd = "rr_zan";
        else
            url_cmd = "zan";

        XConnect connect = new XConnect("http://www.carservice.example/api/v1/" +url_cmd, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String t) {
                // An empty response body is shown as a connection error and nothing is changed.
                if (t.length() == 0){
                    toast("数据连接出错");
                    return;
                }
                try{
                    JSONObject json = new JSONObject(t);
                    int code = json.getInt("code");
                    String msg = json.getString("msg");
                    // Only code 200 updates the screen: the count text takes the server's
                    // like_num, and both icons and tags switch together, e.g. aw true gives the
                    // yellow icon and tag "1". Any other code shows the server message.
                    if(code ==  200){
                        JSONObject jsonObject = json.getJSONObject("data");
                        String likes = ""+jsonObject.getInt("like_num");
                        text_likes.setText(likes);

                        // Both icons are fetched again from their containers rather than using the
                        // fields, so they stay in step with what the click handlers read.
                        ImageView img = (ImageView) layout_awesome.getChildAt(0);
                        if (aw) {
                            img.setImageDrawable(ViewTool.getDrawable(ForumDataActivity.this, R.drawable.like_light_yellow));
                            img.setTag("1");
                        }else {
                            img.setImageDrawable(ViewTool.getDrawable(ForumDataActivity.this, R.drawable.like_black));
                            img.setTag("0");
                        }
                        img = (ImageView) layout_btn_awesomes.getChildAt(0);
                        if (aw) {
                            img.setImageDrawable(ViewTool.getDrawable(ForumDataActivity.this, R.drawable.like_light_yellow));
                            img.setTag("1");
                        }else {
                            img.setImageDrawable(ViewTool.getDrawable(ForumDataActivity.this, R.drawable.like_black));
                            img.setTag("0");
                        }

                    }else{
                        toast("" + msg);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    toast(e.toString());
                }
            }
        });
        connect.addPostParmeter("id", "" + id);
        connect.addPostParmeter("mobile", BaseConfig.phone);
        connect.start();
    }

    /**
     * An empty string is ignored, so tapping send with nothing typed sends no request. The reply
     * goes to the post with rid "0", using the "rr_" endpoint for user type 1.
     */
    private void sendReply(String content){
        if (content.length() == 0)
            return;

        String url_cmd = "";
        if (BaseConfig.userType == 1)
            url_cmd = "rr_reply";
        else
            url_cmd = "reply";
        XConnect connect = new XConnect("http://www.carservice.example/api/v1/" + url_cmd, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String t) {
                parseJson(t, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String msg) {
                        toast("发表成功");
                        // After success the box is cleared, which turns the send button gray
                        // through the watcher.
                        edit_reply.setText("");
                        // Jumps back to page 1 so the reload shows the new reply.
                        pageManagment.setCurrent(1);
                        refreshList(pageManagment.getCurrent());
                        // Hides the keyboard from the view that currently has focus.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    @Override
                    public void onMessageError(String msg) {
                        toast(msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });

        connect.addPostParmeter("mobile", BaseConfig.phone);
        connect.addPostParmeter("bid",""+tid);
        connect.addPostParmeter("rid","0");
        connect.addPostParmeter("content",content);
        connect.start();
    }

    /**
     * Reloads the current page only for the new-reply request code with RESULT_OK; a cancelled
     * reply screen triggers no extra load here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if ((requestCode==RESULT_REPLY)&&(resultCode==RESULT_OK)){
            refreshList(pageManagment.getCurrent());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The parameter shadows the field, so the id given by the caller is the one deleted.
     * Confirming calls bbs_delete, and cancelling only closes the dialog.
     */
    private void bbs_deleteDialog(final int tid){
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("你确定要删除当前贴子吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                bbs_delete(tid);
                            }
                        }
                ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * Deletes the post by sending only its id as "bid", using the "rr_" endpoint for user type 1.
     */
    private void bbs_delete(int bid){
        String url_cmd = "";
        if (BaseConfig.userType == 1)
            url_cmd = "rr_bbs_del";
        else
            url_cmd = "bbs_del";
        XConnect connect = new XConnect("http://www.carservice.example/api/v1/" + url_cmd, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String t) {
                parseJson(t, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String msg) {
                        // On success the server message is shown and the activity finishes, since
                        // the deleted post can no longer be displayed.
                        toast(msg);
                        finish();
                    }

                    @Override
                    public void onMessageError(String msg) {
                        // Failures show a dialog and keep the screen open so the user can read the
                        // reason.
                        showInfoDialog("删除失败", msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        showInfoDialog("删除失败", e.toString());
                    }
                });
            }
        });

        connect.addPostParmeter("bid",bid);
        connect.start();
    }


    /**
     * Routes taps by view id to like, send, new reply or delete.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_awesome:
                // A null tag means no load has succeeded yet, so the current like state is unknown
                // and the user is told the post has not refreshed.
                if (img_awesome.getTag() != null) {
                    String tag = (String) img_awesome.getTag();
                    // The tag holds the current state, so it is inverted: tag "0" gives
                    // awesome(tid, true) to like, and tag "1" gives false to unlike.
                    int aw = Str.atoi(tag);
                    awesome(tid, aw == 0);
                }else{
                    toast("贴子未刷新");
                }
                break;

            case R.id.btn_send:
                sendReply(edit_reply.getText().toString());
                break;

            case R.id.btn_awesome_new:
                // The bottom-bar like mirrors the header like and uses its own icon's tag, which
                // every successful load or like request keeps equal to the header's.
                if (img_awesome2.getTag() != null) {
                    String tag = (String) img_awesome2.getTag();
                    int aw = Str.atoi(tag);
                    awesome(tid, aw == 0);
                }else{
                    toast("贴子未刷新");
                }
                break;

            // Opens the reply screen for a result, so a successful post comes back through
            // onActivityResult and reloads the list.
            case R.id.btn_replys_new:
                Intent intent = new Intent(v.getContext(), PostReplyActivity.class);
                intent.putExtra("bid", ""+tid);  // bid
                intent.putExtra("rid","0");
                startActivityForResult(intent,RESULT_REPLY);
                break;
            case R.id.btn_delete:
                bbs_deleteDialog(tid);
                break;
        }
    }

}
