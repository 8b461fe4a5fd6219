/*
 * Shows one forum reply passed in by the caller, lists the second-level replies beneath it, and
 * lets the user post a new one. onCreate copies the thread id, reply id and header texts out of
 * the Intent, and initView fills the header and wires the input box and send button. refreshList
 * reloads the sub-replies on every onResume and again after a successful post, rebuilding the
 * adapter from the response each time. sendReply posts the text under the same ids and chooses the
 * endpoint by BaseConfig.userType.
 */
package com.lormevio.xiucheche;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.ui.ForumReply2ListAdapter;
import com.lormevio.xiucheche.utils.ListViewUtil;
import com.lormevio.xiucheche.utils.XConnect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumReply2Activity extends ToolbarActivity implements View.OnClickListener {
    private static final String TAG = "ForumReply2Activity";

    private ImageView img_avatar;
    private TextView text_user;
    private TextView text_time;
    private TextView text_info;
    EditText edit_reply;
    Button btn_send;
    String avatar_url;
    String nickname;
    String time;
    String info;
    private ListView list;
    private ForumReply2ListAdapter adapter;
    /**
     * Thread id and reply id from the Intent, 0 when an extra is missing. Both are sent with every
     * list and post request, and the thread id goes under the name "bid".
     */
    int tid,rid;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_forum_reply2);
        Intent intent =getIntent();
        tid = intent.getIntExtra("tid",0);
        rid = intent.getIntExtra("rid",0);
        avatar_url = intent.getStringExtra("avatar_url");
        nickname = intent.getStringExtra("nickname");
        info = intent.getStringExtra("info");
        time = intent.getStringExtra("time");
        initView();
    }

    private void initView() {
        img_avatar = (ImageView) findViewById(R.id.img_avatar);
        img_avatar.setOnClickListener(this);
        text_user = (TextView) findViewById(R.id.text_user);
        text_time = (TextView) findViewById(R.id.text_time);
        text_info = (TextView) findViewById(R.id.text_info);
        edit_reply = (EditText) findViewById(R.id.edit_reply);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);

        // Glide is tied to this Activity, so the avatar load is skipped once the Activity is
        // finishing.
        if(!isFinishing()) {
            Glide.with(this).load(avatar_url).into(img_avatar);
        }
        text_user.setText(nickname);
        text_info.setText(info);
        text_time.setText(time);

        list = (ListView) findViewById(R.id.list);
        adapter= new ForumReply2ListAdapter(this);

        // Only afterTextChanged changes state: the send button turns gray on empty text and yellow
        // otherwise. It follows every edit, including the reset after a post, while the other two
        // methods only log.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged: s = "+s+", start = "+start+", count = "+count+", after = "+after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: s = "+s+", start = "+start+", before = "+before+", count = "+count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0){
                    btn_send.setTextColor(getResources().getColor(R.color.text_gray));
                }else {
                    btn_send.setTextColor(getResources().getColor(R.color.text_yellow));
                }
                Log.d(TAG, "afterTextChanged: "+s);
            }
        };
        edit_reply.addTextChangedListener(watcher);
    }

    /**
     * Public, and called from onResume and after a successful post. Each call sends a fresh GET
     * with bid and rid.
     */
    public void refreshList(){
        XConnect connect = new XConnect("http://www.repairforum.example/api/v1/two_reply", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String info) {
                        try {
                            JSONObject data = json.getJSONObject("data");
                            JSONArray array = data.getJSONArray("towReplyList");
                            // A new adapter is built per response, so rows never pile up across
                            // refreshes, and an empty array leaves an empty list.
                            adapter = new ForumReply2ListAdapter(ForumReply2Activity.this);
                            // Every item must hold avatar, nickname, content, createtime and id.
                            // One missing key throws, skips the rest of the loop and shows a
                            // toast, leaving the previously installed adapter on the list.
                            for (int i=0;i<array.length();i++){
                                JSONObject object = array.getJSONObject(i);
                                String avatar = object.getString("avatar");
                                object.getString("nickname");
                                String content = object.getString("content");
                                String createtime = object.getString("createtime");
                                int id = object.getInt("id");
                                adapter.add(id,avatar,object.getString("nickname"),createtime,content);
                            }
                            adapter.notifyDataSetChanged();
                            list.setAdapter(adapter);
                            // Runs after setAdapter, so it works on the adapter just installed.
                            ListViewUtil.setListViewHeightBasedOnChildren(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String message) {
                        toast(""+message);
                    }

                    @Override
                    public void onJSONParseError(JSONException exception) {
                        toast(exception.toString());
                    }
                });
            }
        });
        connect.addGetParmeter("bid",""+tid);
        connect.addGetParmeter("rid",""+rid);
        connect.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Empty text returns before any request is made; text of only spaces is still sent.
     */
    private void sendReply(String info){
        if(info.length() == 0){
            return;
        }
        String request;
        // userType 1 posts to rr_reply, and any other value posts to reply. For example, userType
        // 2 takes the reply path.
        if(BaseConfig.userType == 1){
            request = "rr_reply";
        }else {
            request = "reply";
        }
        XConnect connect = new XConnect("http://www.repairforum.example/api/v1/"+request, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String info) {
                        toast("发表成功");
                        // Clearing the box also fires the watcher, which turns the send button
                        // gray again.
                        edit_reply.setText("");
                        // Reloads the list so the new reply appears without leaving the screen.
                        refreshList();
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    @Override
                    public void onMessageError(String message) {
                        toast(message);
                    }

                    @Override
                    public void onJSONParseError(JSONException exception) {
                        toast(exception.toString());
                    }
                });
            }
        });
        // The phone number from BaseConfig is sent with the text, and the two ids tie the reply to
        // this thread and its parent reply.
        connect.addPostParmeter("mobile",BaseConfig.phone);
        connect.addPostParmeter("bid",""+tid);
        connect.addPostParmeter("rid",""+rid);
        connect.addPostParmeter("content",info);
        connect.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send:
                // Passes the editor's current text, which may be empty; sendReply then ignores an
                // empty string.
                sendReply(edit_reply.getText().toString());
                break;
            default:
                break;
        }
    }
}
