/*
 * Builds the community home screen's board panel from a fixed layout and server JSON. The
 * constructor inflates layout_plate, wires the search box to ForumSearchActivity and adds one
 * video card. Callers later fill the notice and forum sections: setGongGao turns each "data" entry
 * into an image row or a title/content row, and setData turns each entry into a named card. Notice
 * rows with is_go equal to 1 open BoardActivity with the entry id, and forum cards open
 * ForunActivityUser with tid and title. Every navigation casts the view's Context to Activity, so
 * the view must be created with an Activity context.
 */
package com.lormevio.xiucheche.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.BoardActivity;
import com.lormevio.xiucheche.ForumSearchActivity;
import com.lormevio.xiucheche.ForunActivityUser;
import com.lormevio.xiucheche.R;
import com.xl.game.tool.DisplayUtil;
import com.xl.game.tool.ViewTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区首页版块布局
 */

public class PlateLayout extends LinearLayout {

    private TextView edit_search;
    /**
     * Containers looked up once in initView; layout_adv is only handed out through getAdvLayout so
     * callers can fill it themselves.
     */
    private LinearLayout layout_adv, layout_video , layout_gonggao , layout_forum;

    public PlateLayout(Context context) {
        super(context);
        initView();
    }

    public PlateLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    private void initView() {
        // The inflated layout must be added before the lookups below, because findViewById
        // searches this view's children and would return null otherwise.
        View view = ViewTool.getView(getContext(), R.layout.layout_plate);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        layout_gonggao = (LinearLayout) findViewById(R.id.layout_gonggao);
        layout_forum = (LinearLayout) findViewById(R.id.layout_forum);
        edit_search = (TextView) findViewById(R.id.edit_search);
        layout_adv = (LinearLayout) findViewById(R.id.layout_adv);
        layout_video = (LinearLayout) findViewById(R.id.layout_video);

        edit_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting assumes an Activity context; any other Context type throws
                // ClassCastException on click.
                Intent it = new Intent(getContext(), ForumSearchActivity.class);
                ((Activity)getContext()).startActivity(it);
            }
        });

        // Adds the video card once at construction; layout_video is never cleared, so each further
        // setVideoTable call appends another card.
        setVideoTable("视频交流");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Short toast on this view's context, used by the placeholder card and by the notice parser
     * when JSON is malformed.
     */
    public void toast(String str) {
        Toast toast = Toast.makeText(getContext(), str, Toast.LENGTH_SHORT);
        toast.setText(str);
        toast.show();
    }

    /**
     * Opens BoardActivity with the notice id under extra "id"; reached only from notice rows whose
     * is_go is 1.
     */
    private void gotoBoard(int id) {
        Intent intent = new Intent(getContext(), BoardActivity.class);
        intent.putExtra("id", id);
        ((Activity)getContext()).startActivity(intent);
    }


    /**
     * Rebuilds the notice section from jo's "data" array, clearing old rows first so repeated
     * calls replace rather than append. Every entry must carry id, is_img, is_go and create_time
     * as ints; a missing key throws JSONException, which ends the loop, keeps the rows added so
     * far and toasts the error text.
     */
    public void setGongGao(JSONObject jo){
        layout_gonggao.removeAllViews();
        final Activity ac = (Activity) getContext();
        try {

            JSONArray array = jo.getJSONArray("data");

            for (int i = 0 ; i < array.length() ; i++){
                final JSONObject obj = array.getJSONObject(i);

                final int id = obj.getInt("id");
                int is_img = obj.getInt("is_img");
                final int is_go = obj.getInt("is_go");
                int create_time = obj.getInt("create_time");

                // 8dp of vertical padding around image rows, converted to pixels for the screen
                // density.
                int padding = DisplayUtil.dip2px(getContext() , 8f);

                if(is_img == 1){

                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setPadding(0 , padding ,  0 , padding);
                    ImageView img = new ImageView(getContext());
                    final String url = obj.getString("img");

                    // When the activity is finishing the image is not loaded, but the empty
                    // ImageView is still added below.
                    if (!ac.isFinishing()) {
                        Glide.with(ac).load(url).into(img);
                    }


                    layout.addView(img , LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
                    layout_gonggao.addView(layout , LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);

                    // Only rows with is_go equal to 1 get a listener; the final id captures this
                    // entry's value for the click.
                    if(is_go == 1) {
                        layout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoBoard(id);
                            }
                        });
                    }

                }else{
                    // Text rows need both "title" and "content"; is_img values other than 1 all
                    // take this branch.
                    String title = obj.getString("title");
                    String content = obj.getString("content");
                    View view = ViewTool.getView(getContext() , R.layout.layout_plate_gonggao);
                    TextView text_title = (TextView)view.findViewById(R.id.text_title);
                    TextView text_info = (TextView)view.findViewById(R.id.text_info);
                    text_title.setText(title);
                    text_info.setText(content);

                    layout_gonggao.addView(view);

                    if(is_go == 1) {
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoBoard(id);
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            toast(e.toString());
        }
    }

    /**
     * Rebuilds the forum card list from jo. Top-level code, msg and time must be present; if any
     * key is missing, JSONException skips the whole loop and, because the container was cleared
     * first, the section stays empty. Errors here are only printed, with no toast.
     */
    public void setData(JSONObject jo){
        layout_forum.removeAllViews();
        try {
            int code = jo.getInt("code");
            String msg = jo.getString("msg");
            String time = jo.getString("time");
            JSONArray arrat = jo.getJSONArray("data");

            for(int i = 0 ; i < arrat.length() ; i++){
                JSONObject obj = arrat.getJSONObject(i);

                final String name = obj.getString("name");
                int tweight = obj.getInt("tweight");
                final int tid = obj.getInt("tid");

                View view = ViewTool.getView(getContext() , R.layout.layout_platelayout_card);
                LinearLayout layout = (LinearLayout)view.findViewById(R.id.card_item);
                TextView card_text = (TextView)view.findViewById(R.id.card_text);

                card_text.setText(name);
                layout_forum.addView(view);

                // The listener is set on the inner card_item rather than the inflated root, so
                // only that area opens the forum.
                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openForun(tid , name);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a card whose click only shows a not-yet-open toast and never navigates.
     */
    public void setVideoTable(String name){
        View view = ViewTool.getView(getContext() , R.layout.layout_platelayout_card);
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.card_item);
        TextView card_text = (TextView)view.findViewById(R.id.card_text);

        card_text.setText(name);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("该板块暂未开放，敬请期待");
            }
        });

        layout_video.addView(view);
    }

    /**
     * Exposes the ad container so callers can add their own content.
     */
    public ViewGroup getAdvLayout(){return layout_adv;}

    /**
     * Passes tid and the card name (as "title") to ForunActivityUser, using the same
     * Activity-context cast as the other navigations.
     */
    private void openForun(int id , String name){
        Intent intent = new Intent(getContext(), ForunActivityUser.class);
        intent.putExtra("tid" , id);
        intent.putExtra("title" , name);
        ((Activity)getContext()).startActivity(intent);
    }
}
