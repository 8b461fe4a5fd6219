/*
 * Loads the artisan list from the server each time the screen resumes and shows it in a ListView
 * with a checkbox on each row. The only selection state is ItemAdapter.select_pos. Row clicks and
 * checking a row's checkbox set it, and each change redraws the list so only that row shows
 * checked. Each response builds a new adapter, so the selection goes back to the first row after
 * returning from AddEnginemanActivity. On save, selectEngineman reads the row at select_pos and
 * returns avatar, rid and username with RESULT_OK.
 */
package com.lormevio.xiucheche;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.view.CircleImageView;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.ViewTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks one engineman from the server list and returns avatar, rid and username with RESULT_OK.
 */
public class SelectEnginemanActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * Null until the first list response arrives; selectEngineman checks for this before using it.
     */
    ItemAdapter adapter;
    private Button btn_add_engineman;
    private CircleImageView img_avatar;
    private ListView list;
    private TextView text_name;
    private ImageView toolbar_back;
    private ImageView toolbar_close;
    private Button toolbar_save;
    private TextView toolbar_text;

    /**
     * Created anew for every getView call and never stored as a view tag.
     */
    class ViewHolder {
        CircleImageView img_avatar;
        TextView text_name;
        View view;
        CheckBox checkBox;

        ViewHolder(View view) {
            this.view = view;
            this.img_avatar = (CircleImageView) view.findViewById(R.id.img_avatar);
            this.text_name = (TextView) view.findViewById(R.id.text_name);
            this.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    class ItemAdapter extends BaseAdapter {
        Activity context;
        JSONArray list_array;
        /**
         * Starts at 0, so the first row counts as selected before any tap.
         */
        int select_pos;

        public ItemAdapter(Activity context, JSONArray list_array) {
            this.context = context;
            this.list_array = list_array;
        }

        @Override
        public int getCount() {
            return this.list_array.length();
        }

        /**
         * Returns null when entry i is not a JSON object; the exception is only printed.
         */
        @Override
        public JSONObject getItem(int i) {
            try {
                return this.list_array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * The redraw unchecks the old row's box and checks the new one, because every row rebuilds
         * from select_pos.
         */
        public void setSelectPosition(int position) {
            this.select_pos = position;
            notifyDataSetChanged();
        }

        public int getSelectPositon() {
            return this.select_pos;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // The recycled view argument is ignored and a new row is inflated each time, so a
            // checkbox's state comes only from select_pos.
            View itemView = ViewTool.getView(this.context, R.layout.list_item_select_engineman);
            ViewHolder viewHolder = new ViewHolder(itemView);
            JSONObject jsonObject = getItem(i);
            try {
                // id and rid are read and discarded. A missing key throws JSONException and skips
                // setting the name, so the row keeps its layout defaults.
                jsonObject.getInt("id");
                String avatar = jsonObject.getString("avatar");
                String username = jsonObject.getString("username");
                jsonObject.getInt("rid");
                // The image load is skipped once the activity is finishing.
                if (!this.context.isFinishing()) {
                    Glide.with(this.context).load(avatar).error(R.drawable.avatar).into(viewHolder.img_avatar);
                }
                viewHolder.text_name.setText(username);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the selected row is checked here; other rows keep their inflated default.
            if (i == this.select_pos) {
                viewHolder.checkBox.setChecked(true);
            }
            // The listener is attached after setChecked, so the initial check above does not
            // trigger it.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking also redraws without changing select_pos. Example: tapping the
                    // checked box on row 2 unchecks it, then the redraw checks row 2 again.
                    if (isChecked) {
                        ItemAdapter.this.select_pos = i;
                        ItemAdapter.this.notifyDataSetChanged();
                        return;
                    }
                    ItemAdapter.this.notifyDataSetChanged();
                }
            });
            return itemView;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_engineman);
        initView();
    }

    private void initView() {
        this.toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        this.toolbar_back.setOnClickListener(this);
        this.toolbar_close = (ImageView) findViewById(R.id.toolbar_close);
        this.toolbar_save = (Button) findViewById(R.id.toolbar_save);
        this.toolbar_save.setOnClickListener(this);
        this.toolbar_text = (TextView) findViewById(R.id.toolbar_text);
        this.img_avatar = (CircleImageView) findViewById(R.id.img_avatar);
        this.text_name = (TextView) findViewById(R.id.text_name);
        this.list = (ListView) findViewById(R.id.list);
        this.btn_add_engineman = (Button) findViewById(R.id.btn_add_engineman);
        this.btn_add_engineman.setOnClickListener(this);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A row click selects the same way a checkbox check does.
                SelectEnginemanActivity.this.adapter.setSelectPosition(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    public void refreshList() {
        new XConnect("https://www.repairshop.example/api/v1/artisans", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String res) {
                SelectEnginemanActivity.this.dismissDialog();
                SelectEnginemanActivity.this.parseJson(res, new BaseActivity.OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonData, String message) {
                        try {
                            // The list is read from the "data" array inside the parsed response
                            // object.
                            JSONArray inform_array = jsonData.getJSONArray("data");
                            // A fresh adapter resets select_pos to 0, dropping any earlier
                            // selection.
                            SelectEnginemanActivity.this.adapter = new ItemAdapter(SelectEnginemanActivity.this.getActivity(), inform_array);
                            SelectEnginemanActivity.this.list.setAdapter(SelectEnginemanActivity.this.adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SelectEnginemanActivity.this.toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String message) {
                        SelectEnginemanActivity.this.toast(message);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        SelectEnginemanActivity.this.toast(e.toString());
                    }
                });
            }
        }).start();
        // Shown after the request starts and dismissed first thing in the response callback.
        showProgressDialog("加载中。。。");
    }

    public void selectEngineman() {
        if (this.adapter == null) {
            toast("初始化未完成");
            return;
        }
        // Uses the adapter's select_pos, which is 0 when nothing was tapped.
        int select_pos = this.adapter.getSelectPositon();
        JSONObject jsonObject = this.adapter.getItem(select_pos);
        try {
            // id is not returned, but a missing id throws, so nothing is returned and the error is
            // toasted.
            jsonObject.getInt("id");
            String avatar = jsonObject.getString("avatar");
            String username = jsonObject.getString("username");
            int rid = jsonObject.getInt("rid");
            Intent intent = new Intent();
            intent.putExtra("avatar", avatar);
            // rid goes back as an int extra, while avatar and username are strings.
            intent.putExtra("rid", rid);
            intent.putExtra("username", username);
            setResult(RESULT_OK, intent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            toast(e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_engineman:
                // Nothing is passed back from this screen; the list reloads in onResume instead.
                gotoActivity(AddEnginemanActivity.class);
                return;
            case R.id.toolbar_back:
                finish();
                return;
            case R.id.toolbar_save:
                selectEngineman();
                return;
            default:
                return;
        }
    }
}
