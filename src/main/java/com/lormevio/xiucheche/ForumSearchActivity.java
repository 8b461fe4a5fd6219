/*
 * Searches forum posts by keyword and lists the matches. A search runs when the user presses the
 * keyboard search action or Enter, and it shows a progress dialog that the response callback
 * closes. A successful response replaces the adapter with one that wraps the returned "data"
 * array, and tapping a row opens the post's detail screen with its "id" as tid. ItemAdapter turns
 * each JSON object into a row showing avatar, nickname, a user-type label, time, content and board
 * name.
 */
package com.lormevio.xiucheche;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.view.CircleImageView;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.ViewTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumSearchActivity  extends ToolbarActivity {
    /**
     * Null until the first successful search, and replaced rather than updated by each later one.
     */
    ItemAdapter adapter;
    ListView listView;
    Button btn_back;
    EditText edit_search;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        setTitle("搜索结果");
        listView = (ListView) findViewById(R.id.list);
        btn_back = (Button) findViewById(R.id.btn_back);
        edit_search = (EditText) findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 按下回车键或软键盘的搜索键时搜索
                if(actionId == EditorInfo.IME_ACTION_SEARCH || event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN){
                    // event can be null when the action comes from the soft keyboard, which is why
                    // it is checked before its key code is read. Only ACTION_DOWN counts, so a
                    // single Enter press searches once instead of on both down and up.
                    search(v.getText().toString());
                    // Returning true tells the editor the action was handled.
                    return true;
                }
                // Any other action is left to the default handling.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the current adapter's array, so a tap always maps to the
                // latest result set.
                JSONObject item = adapter.getItem(position);
                try {
                    // The row's "id" is handed on as tid; a row without it shows a toast instead
                    // of navigating.
                    int tid = item.getInt("id");
                    Intent intent = new Intent(getActivity(), ForumDataActivity.class);
                    intent.putExtra("tid",tid);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(e.toString());
                }
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Sends the raw keyword as a GET parameter, with no trimming or empty check.
     */
    private void search(String key){
        XConnect connect = new XConnect("http://www.repairforum.example/api/v1/bbsSearch", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // Closed before parsing, so the dialog goes away on success and on both error
                // paths alike.
                dismissDialog();
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String info) {
                        try {
                            JSONArray array = json.getJSONArray("data");
                            adapter = new ItemAdapter(getActivity(),array);
                            listView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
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
        connect.addGetParmeter("keyword",key);
        connect.start();
        // Shown right after start, and dismissed by the response callback.
        showProgressDialog("请稍候。。。");
    }



    /**
     * Wraps the response array directly: the row count and items come straight from it, and item
     * ids are just positions.
     */
    public class ItemAdapter extends BaseAdapter {
        Activity activity;
        JSONArray array;

        public ItemAdapter(Activity activity,JSONArray array){
            this.array = array;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // Returns null when the entry at position is not a JSON object.
            try {
                return array.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row view on every call without reusing convertView, so each row gets
            // its own fresh holder.
            View view = ViewTool.getView(activity, R.layout.list_item_search);
            JSONObject object = getItem(position);
            try {
                // The value is discarded, but getInt still throws when "uid" is absent or not a
                // number. In that case the row shows no data.
                object.getInt("uid");
                String time = object.getString("createtime");
                String info = object.getString("content");
                int type = object.getInt("type");
                String name = object.getString("name");
                String av = object.getString("avatar");
                String nickname = object.getString("nickname");
                ViewHolder holder = new ViewHolder(view);
                if(!activity.isFinishing()) {
                    Glide.with(activity).load(av).error(R.drawable.avatar).into(holder.img_avatar);
                }
                holder.text_username.setText(nickname);

                // type 1 gets one label, and every other value, including 0, gets the other.
                if(type == 1){
                    holder.text_usertype.setText("车主");
                }else {
                    holder.text_usertype.setText("修理方");
                }
                holder.text_time.setText(time);
                holder.text_info.setText(info);
                // Shows the board name after a fixed prefix.
                holder.text_plate.setText("板块："+name);
            } catch (JSONException e) {
                e.printStackTrace();
                // On any missing field the row is still returned, keeping whatever was set before
                // the throw.
                toast(e.toString());
            }
            return view;
        }
        /**
         * Looks up the row's child views once, for each row created.
         */
        class ViewHolder{
            CircleImageView img_avatar;
            TextView text_username;
            TextView text_usertype;
            TextView text_info;
            TextView text_plate;
            TextView text_time;
            View view;
            ViewHolder(View view){
                this.view = view;
                img_avatar = (CircleImageView) view.findViewById(R.id.img_avatar);
                text_usertype = (TextView) view.findViewById(R.id.text_usertype);
                text_username = (TextView) view.findViewById(R.id.text_username);
                text_info = (TextView) view.findViewById(R.id.text_info);
                text_plate = (TextView) view.findViewById(R.id.text_plate);
                text_time = (TextView) view.findViewById(R.id.text_time);
            }
        }
    }
}
