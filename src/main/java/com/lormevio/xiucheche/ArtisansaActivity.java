/*
 * Lets the user pick a mechanic for a repair. The repair id from the extra "repair_id" is sent as
 * "rid" to the artisans endpoint. The reply's "data" array backs ListItemArtisansAdapter, which
 * shows one row per mechanic with an avatar and a name. Tapping a row copies rid, aid, avatar and
 * username into the result intent with RESULT_OK and closes the screen.
 */
package com.lormevio.xiucheche;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.utils.XConnect;
import com.lormevio.xiucheche.view.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtisansaActivity extends ToolbarActivity {
    private int repair_id;
    private ListView list;
    /**
     * Null until the first successful reply; the item click listener reads rows from it.
     */
    ListItemArtisansAdapter adapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_select_artisans);
        // Defaults to 0 when the extra is missing, and that 0 is still sent as "rid".
        repair_id = getIntent().getIntExtra("repair_id",0);
        setTitle("选择技工");
        initView();
        getArtisansaList();
    }

    private void initView() {
        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = adapter.getItem(position);
                // finish runs even if onResult failed. In that case setResult was never called, so
                // the caller receives the default canceled result.
                onResult(jsonObject);
                finish();
            }
        });
    }

    /**
     * All four fields are required; rid and aid go into the intent as ints, and avatar and
     * username as strings.
     */
    private void onResult(JSONObject jsonObject) {
        try {
            String avatar = jsonObject.getString("avatar");
            String username = jsonObject.getString("username");
            int rid = jsonObject.getInt("rid");
            int aid = jsonObject.getInt("aid");
            Intent intent = new Intent();
            intent.putExtra("rid",rid);
            intent.putExtra("aid",aid);
            intent.putExtra("avatar",avatar);
            intent.putExtra("username",username);
            setResult(RESULT_OK,intent);
        } catch (JSONException e) {
            e.printStackTrace();
            toast(e.toString());
        }


    }

    private void getArtisansaList() {
        XConnect connect = new XConnect("http://www.repairshop.example/api/v2/artisans", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // Dismissed before parsing, so the dialog closes on every reply, including error
                // replies.
                dismissDialog();
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        try {
                            JSONArray array = json.getJSONArray("data");
                            // A new adapter is built for each successful load, wrapping the reply
                            // array directly.
                            adapter = new ListItemArtisansAdapter(getActivity(),array);
                            list.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String error) {
                        toast(error);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });

        connect.addGetParmeter("rid",repair_id);
        connect.start();
        showProgressDialog("加载中。。。");
    }

    public class ListItemArtisansAdapter extends BaseAdapter {
        private Context context;
        private JSONArray array_artisans = null;
        private LayoutInflater layoutInflater;
        public ListItemArtisansAdapter(Context context, JSONArray array_artisans){
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.array_artisans = array_artisans;
        }
        public void setData(JSONArray array_artisans){
            this.array_artisans = array_artisans;
        }
        @Override
        public int getCount() {
            return array_artisans.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // Returns null when the entry at position is missing or is not a JSON object.
            try {
                return array_artisans.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Falls back to 0, after showing a toast, when the row has no integer "rid".
         */
        public int getRid(int position){
            int rid = 0;
            JSONObject jsonObject = getItem(position);
            try {
                rid = jsonObject.getInt("rid");
            } catch (JSONException e) {
                e.printStackTrace();
                toast(e.toString());
            }
            return rid;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no view to recycle, and stores a holder in the view's
            // tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_artisans,null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = new ViewHolder(convertView);
            try {
                JSONObject jsonObject = getItem(position);
                String avatar = jsonObject.getString("avatar");
                String username= jsonObject.getString("username");
                // Glide loads the avatar URL and shows the bundled avatar drawable if loading
                // fails.
                Glide.with(context).load(avatar).error(R.drawable.avatar).into(holder.imgTechnicianAvatar);
                holder.textTechnicianName.setText(username);
            } catch (JSONException e) {
                e.printStackTrace();
                toast(e.toString());
            }
            return convertView;
        }

        protected class ViewHolder {
            private  CircleImageView imgTechnicianAvatar;
            private  TextView textTechnicianName;
            private  LinearLayout layoutSelectTechnician;
            public ViewHolder(View view){
                layoutSelectTechnician = (LinearLayout) view.findViewById(R.id.layout_select_technician);
                imgTechnicianAvatar = (CircleImageView) view.findViewById(R.id.img_technician_avatar);
                textTechnicianName = (TextView) view.findViewById(R.id.text_technician_name);
            }
        }
    }
}
