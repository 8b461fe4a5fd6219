/*
 * Shows the user's messages fetched from the server, reloads them on every resume, and lets the
 * user open or delete each one. getMessage picks the list endpoint from BaseConfig.userType,
 * builds a fresh ItemAdapter from the response's "data" array and shows or hides the empty-list
 * text. Tapping a row goes through joinMessageInfo, which opens one of two detail screens with the
 * row's id. Swiping a row to the left reveals a delete button: deleteMessageDialog asks for
 * confirmation, deleteMessage posts the id, and a successful delete calls getMessage again so the
 * list is rebuilt.
 */
package com.lormevio.xiucheche;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.Log;
import com.xl.game.tool.ViewTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends ToolbarActivity{

    /**
     * Log tag used when the raw list response is logged in getMessage.
     */
    private static final String TAG = "MessageActivity";
    private ListView list_message;
    /**
     * Replaced by a new instance on every successful list load, so the open-row tracking in
     * ItemAdapter starts over after each refresh.
     */
    ItemAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_message);
        setTitle("消息");
        initView();
    }

    /**
     * Reads the id stored as a string by ItemAdapter.add at this position. A userType of 0 opens
     * MessageInfoActivityNew, and any other value opens MessageInfoActivity, each with the id in
     * the "id" extra.
     */
    public void joinMessageInfo(int position){
        HashMap<String,String> map = adapter.getItem(position);
        String id = map.get("id");
        if (BaseConfig.userType == 0){
            Intent intent = new Intent(MessageActivity.this, MessageInfoActivityNew.class);
            intent.putExtra("id",id);
            startActivity(intent);
        }else{
            Intent intent = new Intent(MessageActivity.this, MessageInfoActivity.class);
            intent.putExtra("id",id);
            startActivity(intent);
        }
    }

    private void initView() {
        list_message = (ListView)findViewById(R.id.list_message);
        // Whole-row clicks also open the detail screen. The adapter sets its own click listeners
        // on each row view as well.
        list_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                joinMessageInfo(position);
            }
        });
    }

    /**
     * The id comes from the row's map when its delete button is pressed. Only the positive button
     * acts; "取消" closes the dialog without doing anything else.
     */
    private void deleteMessageDialog(final String id) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("你确定要删除这条消息吗？")
                .setPositiveButton("删除",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMessage(id);

                    }
                }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        alertDialog.show();

    }

    /**
     * A userType of 0 posts to news_del, and every other value posts to rr_news_del.
     */
    private void deleteMessage(String id) {
        String action = "rr_news_del";
        if (BaseConfig.userType == 0){
            action = "news_del";
        }
        XConnect connect = new XConnect("http://www.autorepair.example/api/v1/" + action, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String json) {
                dismissDialog();
                // parseJson sends the response to one of three callbacks. Only success refreshes
                // the list; a server message or a JSON error is shown as a toast.
                parseJson(json, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String msg) {
                        toast("删除成功");
                        // Fetches the whole list again instead of removing the row locally, so the
                        // screen reflects what the server now holds.
                        getMessage();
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
        connect.addPostParmeter("id",id);
        connect.start();
        // The progress dialog is shown after the request starts and is closed by dismissDialog in
        // the response callback.
        showProgressDialog("请稍候。。。");
    }

    private void getMessageInfo(String id) {
        String action = "rr_news_detail";
        if (BaseConfig.userType == 0){
            action = "news_detail";
        }
        XConnect connect = new XConnect("http://www.autorepair.example/api/v1/" + action, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                if (text.length() == 0){
                    toast("获取数据失败");
                    return;
                }
                Intent intent = new Intent(MessageActivity.this, MessageInfoActivity.class);
                intent.putExtra("json",text);
                startActivity(intent);
            }
        });
        connect.addGetParmeter("id",id);
        connect.start();
        showProgressDialog("加载中。。。");
    }

    /**
     * Reloading here means the list is refreshed on first show and again whenever the user comes
     * back from a detail screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMessage();
    }

    /**
     * Shows the empty-list text when true and removes it from the layout when false.
     */
    private void setMessageInfo(boolean show){
        TextView text_info = (TextView)findViewById(R.id.text_info);
        if (show){
            text_info.setVisibility(View.VISIBLE);
        }else{
            text_info.setVisibility(View.GONE);
        }

    }

    /**
     * The branch here is the reverse of deleteMessage's: userType 1 uses rr_news, and any other
     * value uses news. The user is identified by the "mobile" GET parameter.
     */
    private void getMessage() {
        String action = "news";
        if (BaseConfig.userType == 1){
            action = "rr_news";
        }
        XConnect connect = new XConnect("http://www.autorepair.example/api/v1/" + action, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String json) {
                Log.i(TAG, json);
                dismissDialog();
                parseJson(json, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String msg) {
                        try {
                            // Any missing key or wrong type in the array or its items throws
                            // JSONException. That skips setting the adapter and shows the
                            // exception text as a toast.
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            // A new adapter per response means the list never keeps stale rows
                            // from an earlier load.
                            adapter = new ItemAdapter(MessageActivity.this);
                            for (int i = 0; i < dataArray.length();i++){
                                JSONObject data = dataArray.getJSONObject(i);
                                String title = data.getString("type");
                                String info = data.getString("content");
                                int isRead = data.getInt("is_show");
                                String time = data.getString("create_time");
                                int id = data.getInt("id");
                                if (BaseConfig.userType == 0){
                                    id = data.getInt("id");
                                }
                                // The numeric id is stored as a string. An is_show value of 0 is
                                // stored under "isread" as "true", which getView uses to show the
                                // red dot. For example, is_show 0 gives "true" and a visible dot,
                                // while is_show 1 gives "false" and a hidden dot.
                                adapter.add(""+id,title,info,time,isRead == 0?"true":"false");
                            }
                            list_message.setAdapter(adapter);
                            // If the array is empty, the list is cleared and the empty-list text
                            // is shown in its place.
                            if (adapter.getCount() == 0){
                                setMessageInfo(true);
                            }else{
                                setMessageInfo(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }

                    }

                    @Override
                    public void onMessageError(String msg) {
                        toast("获取失败"+msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        connect.addGetParmeter("mobile",BaseConfig.phone);
        connect.start();
        showProgressDialog("加载中。。。");
    }

    /**
     * Holds each message as a map with the keys title, id, info, isread and time. Positions double
     * as item ids.
     */
    class ItemAdapter extends BaseAdapter {

        Context context;
        private List<HashMap<String,String>> mData;
        /**
         * Remembers the last row whose swipe was released in the open state. Opening another row
         * closes this one, so at most one delete button stays visible.
         */
        SwipeLayout layout_open;

        public ItemAdapter(Context context){
            this.context = context;
            mData = new ArrayList<>();
        }

        public void add(String id,String title,String info,String time,String isRead){
            HashMap<String,String> map = new HashMap<>();
            map.put("title",title);
            map.put("id",id);
            map.put("info",info);
            map.put("isread",isRead);
            map.put("time",time);
            mData.add(map);
        }

        public void remove(int position) {
            mData.remove(position);
        }

        public void clear(){
            mData.clear();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<HashMap<String,String>> getData(){
            return mData;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            View view = ViewTool.getView(context, R.layout.list_item_message);
            final HashMap<String,String> map = mData.get(position);
            SwipeLayout sl_layout = (SwipeLayout)view.findViewById(R.id.layout_delete);
            sl_layout.setClickToClose(true);
            // Of these callbacks, only onHandRelease does any work. It records which row was just
            // swiped open.
            sl_layout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                }

                @Override
                public void onOpen(SwipeLayout layout) {

                }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }

                @Override
                public void onClose(SwipeLayout layout) {

                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                }

                @Override
                public void onHandRelease(SwipeLayout layout,float x,float y) {
                    if (layout.getOpenStatus() == SwipeLayout.Status.Open) {
                        // Closes the previously opened row only if it is a different layout and is
                        // still open. Then this row becomes the one tracked.
                        if (layout_open != null && layout_open != layout && layout_open.getOpenStatus() == SwipeLayout.Status.Open){
                            layout_open.close();
                        }
                        layout_open = layout;
                    }
                }
            });
            sl_layout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While any row is swiped open, tapping a row's surface only closes that open
                    // row. A tap with no row open goes to the detail screen.
                    if(layout_open != null && layout_open.getOpenStatus() == SwipeLayout.Status.Open){
                        layout_open.close();
                    }else{
                        joinMessageInfo(position);
                    }
                }
            });
            sl_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // The width wraps the button text and the height fills the row. The same params are
            // passed to addDrag for the right edge.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            Button rb = new Button(context);
            rb.setText("删除");
            rb.setBackgroundColor(context.getResources().getColor(R.color.red_point));
            rb.setTextColor(context.getResources().getColor(R.color.white));
            rb.setLayoutParams(params);
            sl_layout.addDrag(SwipeLayout.DragEdge.Right,rb,params);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation using this row's id, then slides the row shut. The
                    // delete itself happens only if the dialog is confirmed.
                    deleteMessageDialog(map.get("id"));
                    sl_layout.close();
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinMessageInfo(position);
                }
            });
            TextView text_title = (TextView) view.findViewById(R.id.text_title);
            TextView text_info = (TextView) view.findViewById(R.id.text_info);
            TextView text_time = (TextView) view.findViewById(R.id.text_time);
            ImageView img_red = (ImageView)view.findViewById(R.id.img_red);
            text_time.setText(map.get("time"));
            text_title.setText(map.get("title"));
            text_info.setText(map.get("info"));
            // Compares against the literal "true" written by add. A visible dot marks messages
            // whose is_show was 0, and INVISIBLE keeps the dot's space so the row layout does not
            // shift.
            if (map.get("isread").equals("true")){
                img_red.setVisibility(View.VISIBLE);
            }else{
                img_red.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}
