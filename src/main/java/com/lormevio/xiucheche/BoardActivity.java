/*
 * Shows one forum notice. The "id" extra is sent as a GET parameter to the notice-detail endpoint,
 * and the response fills the title, time, content and an optional image. The fields are bound in
 * onCreate before getNotice starts the request, because the callback writes to them. A progress
 * dialog is shown after start() and is dismissed first thing in the callback.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.utils.XConnect;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告: one forum notice (int extra "id", from PlateLayout).
 */
public class BoardActivity extends ToolbarActivity {

    private TextView text_title;
    private TextView text_time;
    private ImageView img;
    private TextView text_content;
    private int id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_board);
        setTitle("公告");
        text_title = (TextView) findViewById(R.id.text_title);
        text_time = (TextView) findViewById(R.id.text_time);
        img = (ImageView) findViewById(R.id.img);
        text_content = (TextView) findViewById(R.id.text_content);
        // When the extra is missing the id defaults to 0, and that value is still sent.
        id = getIntent().getIntExtra("id", 0);
        getNotice();
    }

    private void getNotice() {
        XConnect connect = new XConnect("http://api.carservice.example/api/v1/bbs_notice_detail", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        try {
                            JSONObject data = json.getJSONObject("data");
                            text_title.setText(data.getString("title"));
                            // create_time is read as Unix seconds and multiplied by 1000L to get
                            // milliseconds. The long literal makes the multiplication run in long
                            // arithmetic, so it cannot overflow int. For example, 1500000000
                            // becomes 1500000000000 ms, which is then formatted as yyyy-MM-dd
                            // HH:mm in the device's time zone.
                            text_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(data.getInt("create_time") * 1000L)));
                            text_content.setText(data.getString("content"));
                            // The image view stays hidden unless is_img is 1. Loading is also
                            // skipped when the activity is already finishing.
                            if (data.getInt("is_img") == 1 && !isFinishing()) {
                                img.setVisibility(View.VISIBLE);
                                // If the load fails, Glide shows R.drawable.error in its place.
                                Glide.with(getActivity()).load(data.getString("img")).error(R.drawable.error).into(img);
                            }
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
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        // The id parameter is attached to the connection before start() runs the request.
        connect.addGetParmeter("id", id);
        connect.start();
        showProgressDialog("请稍候。。。");
    }
}
