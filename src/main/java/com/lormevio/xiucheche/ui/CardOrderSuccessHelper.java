/*
 * Drives a card overlay on MainMenuUserActivity that appears once a repairer has accepted the
 * user's order. The constructor inflates card_order_none, hides it, and wires the close and action
 * buttons. setOrderType then picks between calling and navigating. parseRepairInfo fills the
 * repairer's avatar, name, phone and coordinates from a server JSON message. The action button
 * reads those fields when tapped, so parseRepairInfo should run before the user taps it.
 * Visibility alone tracks whether the card is showing.
 */
package com.lormevio.xiucheche.ui;

import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.MainMenuUserActivity;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.SocketService;
import com.xl.game.tool.ViewTool;

import org.json.JSONException;
import org.json.JSONObject;

public class CardOrderSuccessHelper
{
    private static final String TAG = "CardOrderSuccessHelper";
    /**
     * Order kinds passed to setOrderType; ORDER_TYPE_RESCUE selects the phone action, and any
     * other value selects navigation.
     */
    public static final int ORDER_TYPE_NONE = 0;
    public static final int ORDER_TYPE_RESCUE = 1;
    public static final int PRDER_TYPE_RESERVARION = 2;
    CardView card_repair_info;
    ImageView card_repair_img;
    TextView card_repair_info_text;
    TextView card_repair_name;
    ImageButton card_repair_action;
    ImageView card_btn_close;
    private MainMenuUserActivity activity;
    private View view;
    private String location_start;
    private double lng_start;
    private double lat_start;
    private String location_end;
    /**
     * Destination label passed to navigation; no method in this class assigns it, so it keeps the
     * value it starts with.
     */
    private String repair_address;
    private double lng_end;
    private double lat_end;
    private String repair_mobile;
    int type;

    /**
     * The activity is kept for loading drawables, the avatar, toasts, dialing and navigation;
     * card_order_none must contain every id looked up here.
     */
    public CardOrderSuccessHelper(final MainMenuUserActivity activity)
    {
        view = ViewTool.getView(activity, R.layout.card_order_none);
        card_repair_info = view.findViewById(R.id.card_repair_info);
        card_repair_img = view.findViewById(R.id.card_repair_img);
        card_repair_info_text = view.findViewById(R.id.card_repair_info_text);
        card_repair_name = view.findViewById(R.id.card_repair_name);
        card_repair_action = view.findViewById(R.id.card_repair_action);
        card_btn_close = view.findViewById(R.id.card_btn_close);
        // Returning true consumes every touch on the card, so taps are not passed to the views
        // behind it.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        this.activity = activity;
        view.setVisibility(View.GONE);
        card_btn_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing the card also stops the SocketService check, so no further order updates
                // arrive for it.
                SocketService.stopCheck();
                dimissDialog();
            }
        });
        // Default action until setOrderType replaces this listener: dial the stored repairer
        // number.
        card_repair_action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.diallPhone(repair_mobile);
            }
        });

    }

    /**
     * Replaces the action listener, so the last call wins; for example type 2 shows the navigation
     * icon and routes taps to navigationDialog, while type 1 shows the phone icon and dials
     * repair_mobile.
     */
    public void setOrderType(final int type)
    {
        this.type = type;
        if (type != ORDER_TYPE_RESCUE)
        {
            card_repair_action.setImageDrawable(ViewTool.getDrawable(activity, R.drawable.action_daohang));
            card_repair_info_text.setText("修理方已接单，点击导航按钮开始导航");
        } else
        {
            card_repair_action.setImageDrawable(ViewTool.getDrawable(activity, R.drawable.action_phone));
            card_repair_info_text.setText("修理方已接单。");
        }
        card_repair_action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (type == ORDER_TYPE_RESCUE)//救援
                {
                    activity.diallPhone(repair_mobile);
                } else//预约
                {
                    navigationDialog(repair_address, lat_end, lng_end);
                }
            }
        });
    }

    public void parseRepairInfo(JSONObject json)
    {
        try
        {
            // Only a code of 200 updates the card; any other code leaves it unchanged.
            int code = json.getInt("code");

            if (code == 200)
            {
                String uid = json.getString("uid");//修车人id
                String username = json.getString("accept_username");//修车人姓名
                String avatar = json.getString("avatar");//修车人头像
                String longitude = json.getString("lng");//修车人当前经度
                String latitude = json.getString("lat");//修车人当前纬度
                String carnumber = json.getString("car_plate");//被救援车辆车牌号
                String phone = json.getString("mobile");//修车人手机号
                int type = json.getInt("type");//预约类型，1为呼唤救援，2为预约
                // Glide is skipped when the activity is finishing, since loading into a closing
                // activity's views is not allowed.
                if (!activity.isFinishing())
                    Glide.with(activity).load(avatar).error(R.drawable.avatar).into(card_repair_img);//显示修车人图像

                try
                {
                    // Name and phone are stored before the coordinates are parsed, so a bad number
                    // still leaves them updated.
                    card_repair_name.setText(username);//显示修车人姓名
                    repair_mobile = phone;
                    // If the latitude text is not a number, the exception stops the block and both
                    // coordinates keep their previous values.
                    lat_end = new Double(latitude);
                    lng_end = new Double(longitude);
                } catch (NumberFormatException e)
                {
                    e.printStackTrace();
                    activity.toast(e.toString());
                    Log.i(TAG, "parseRepairInfo: ");
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            Log.i(TAG, "parseRepairInfo: ");
        }
    }

    /**
     * Uses the user's current location held in BaseConfig as the start point and the repairer's
     * position as the destination.
     */
    public void navigationDialog(String end_address, double end_lat, double end_lng)
    {
        activity.navigationDialog(BaseConfig.addressName, BaseConfig.latitude, BaseConfig.longitude, end_address, end_lat, end_lng);
    }


    public void showDialog()
    {
        view.setVisibility(View.VISIBLE);
    }

    public boolean isShow()
    {
        return view.getVisibility() == View.VISIBLE;
    }

    public void dimissDialog()
    {

        view.setVisibility(View.GONE);
    }


    public View getView()
    {
        return view;
    }

}
