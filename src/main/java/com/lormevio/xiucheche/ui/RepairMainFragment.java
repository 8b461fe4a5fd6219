/*
 * Shows a repair shop's main dashboard: order counts, score, income, four order-status links and
 * menu buttons with red number badges that open the order, forum and wallet screens. When the view
 * is created it binds RepairOrderSocketService and registers a local broadcast receiver. That
 * receiver turns the service's connection events into a status line, and its type-1 JSON messages
 * into badge counts, animating a badge when its count grows. updateInfo fills the same text views
 * from a given JSON result and then again from an HTTP fetch. The order button switches a direct
 * WebSocket client and RepairSocketService on and off; that service's broadcasts become dialogs
 * and toasts.
 */
package com.lormevio.xiucheche.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.ForumLayoutActivityRepair;
import com.lormevio.xiucheche.MyOrderActivityRepair;
import com.lormevio.xiucheche.OrderAppintmentActivity;
import com.lormevio.xiucheche.OrderRepairActivity;
import com.lormevio.xiucheche.OrderRescueActivity;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.RepairOrderSocketService;
import com.lormevio.xiucheche.RepairSocketService;
import com.lormevio.xiucheche.WalletActivityRepair;
import com.lormevio.xiucheche.drawable.CirAnimatorDrawable;
import com.lormevio.xiucheche.utils.UrlFactory;
import com.lormevio.xiucheche.utils.XConnect;
import com.lormevio.xiucheche.view.OrderButton;
import com.xl.game.math.Str;
import com.xl.game.tool.DisplayUtil;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each clickable view registers this fragment as its listener, so onClick routes every tap by view
 * id.
 */
public class RepairMainFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "RepairMainFragment";
    private OrderButton btn_order;
    private RedNumButton menu_reserve_order;
    private RedNumButton menu_repair_order;
    private RedNumButton menu_rescue_order;
    private RedNumButton menu_forum;
    private TextView text_order_size;
    private TextView text_score;
    private TextView text_income;
    private TextView text_info;

    /**
     * Created in initView and started or stopped by onResume and onPause; onCreateView runs before
     * onResume, so it is set by the time those calls use it.
     */
    CirAnimatorDrawable cirAnimatorDrawable;
    private TextView text_item_weidaodian;
    private TextView text_item_xiulizhong;
    private TextView text_item_xiuliwancheng;
    private TextView text_item_dingdanwancheng;
    LinearLayout layout_income;
    private View view;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.main_menu_repair, container, false);
        initView(view);
        return view;

    }

    //websocket
    RepairOrderSocketService socketService;
    /**
     * The same instance is passed to bindService in initView and to unbindService in onDestroy;
     * unbinding needs that exact object.
     */
    ServiceConnection connection;
    /**
     * Filled from the HTTP response in updateInfo as the decimal text of data.id, e.g. 17 becomes
     * "17".
     */
    String id;
    /**
     * Holds the WebSocket address with query parameters user_type and rid; startOrdering builds a
     * new client from its URL each time.
     */
    UrlFactory factory;
    /**
     * Last badge counts from a type-1 socket message; all start at 0, so the first message with
     * any positive count animates its badge.
     */
    int ahead_size_old,fix_size_old,rescue_size_old;
    /**
     * Must run after the layout is inflated and while the fragment has an activity, because it
     * calls getActivity for sizing, binding and receiver registration.
     */
    private void initView(View view) {
        text_order_size = (TextView) view.findViewById(R.id.text_order_size);
        text_score = (TextView) view.findViewById(R.id.text_score);
        text_income = (TextView) view.findViewById(R.id.text_income);
        text_item_weidaodian = (TextView) view.findViewById(R.id.text_item_weidaodian);
        text_item_weidaodian.setOnClickListener(this);
        text_item_xiulizhong = (TextView) view.findViewById(R.id.text_item_xiulizhong);
        text_item_xiulizhong.setOnClickListener(this);
        text_item_xiuliwancheng = (TextView) view.findViewById(R.id.text_item_xiuliwancheng);
        text_item_xiuliwancheng.setOnClickListener(this);
        text_item_dingdanwancheng = (TextView) view.findViewById(R.id.text_item_dingdanwancheng);
        text_item_dingdanwancheng.setOnClickListener(this);

        menu_reserve_order = (RedNumButton) view.findViewById(R.id.menu_reserve_order);
        menu_reserve_order.setOnClickListener(this);
        // Converts 22 dp to pixels for the current screen; the one size and the typeface loaded
        // next are shared by all four badges.
        int size = DisplayUtil.dip2px(getActivity(), 22);
        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "font/DroidSans-Bold.ttf");
        menu_reserve_order.setHighLightSize(size);
        menu_reserve_order.setPaddingLight(48);
        menu_reserve_order.setHighLightTypeface(face);
        menu_repair_order = (RedNumButton) view.findViewById(R.id.menu_repair_order);
        menu_repair_order.setOnClickListener(this);
        menu_repair_order.setHighLightSize(size);
        menu_repair_order.setPaddingLight(48);
        menu_repair_order.setHighLightTypeface(face);

        // The rescue badge lives under the id menu_order_info, which is why onClick maps that id
        // to OrderRescueActivity.
        menu_rescue_order = (RedNumButton) view.findViewById(R.id.menu_order_info);
        menu_rescue_order.setOnClickListener(this);
        menu_rescue_order.setHighLightSize(size);
        menu_rescue_order.setPaddingLight(48);
        menu_rescue_order.setHighLightTypeface(face);
        cirAnimatorDrawable = new CirAnimatorDrawable();
        menu_forum = (RedNumButton) view.findViewById(R.id.menu_forum);
        menu_forum.setOnClickListener(this);
        menu_forum.setHighLightSize(size);
        menu_forum.setPaddingLight(48);
        menu_forum.setHighLightTypeface(face);

        btn_order = (OrderButton) view.findViewById(R.id.btn_order);
        btn_order.setOnClickListener(this);
        layout_income = (LinearLayout) view.findViewById(R.id.layout_income_main);
        layout_income.setOnClickListener(this);


        text_info = (TextView) view.findViewById(R.id.text_info);


        // rid is read from BaseConfig.id_repair once, here; a later change to that value does not
        // reach the URL until the view is created again.
        factory = new UrlFactory("ws://www.repairshop.example:9501");
        factory.addGetParameter("user_type","2");
        factory.addGetParameter("rid", BaseConfig.id_repair);
        // socketService is set once the bind completes and cleared if the service disconnects;
        // binding is asynchronous, so it can still be null during the first onResume.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                RepairOrderSocketService.SendBinder sendBinder = (RepairOrderSocketService.SendBinder) service;
                socketService = sendBinder.getService();
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                socketService = null;
            }
        };
        Intent intent = new Intent(getActivity(),RepairOrderSocketService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running, for as long as this
        // binding lasts.
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.broadcasttest.LOCAL_BROADCAST");
        localBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action extra must be present, since each check below calls equals on it; the
                // branches are independent ifs, and only one matches a given action.
                String action = intent.getStringExtra("action");
                if(action.equals("onOpen")){
                    text_info.setText("监听订单中");

                }
                if(action.equals("onConnect")){
                    text_info.setText("连接中");
                }
                if(action.equals("onClose")){
                    text_info.setText("连接出错");
                }
                if(action.equals("onError")){
                    text_info.setText("链接失败");
                }
                if(action.equals("onMessage")){
                    text_info.setText("接收订单中");
                    String message = intent.getStringExtra("message");
                    // With BaseConfig.isOpenSocketLog on, every raw message is also toasted before
                    // parsing.
                    if(BaseConfig.isOpenSocketLog) toast(message);
                    // Text without a brace only updates the status line; with one it is parsed,
                    // and types other than 1 are ignored.
                    if(message.indexOf("{")>=0){
                        JSONObject json_message = null;
                        try {
                            json_message = new JSONObject(message);
                            int type = json_message.getInt("type");
                            if(type==1){
                                int code = json_message.getInt("code");
                                String aheadNum = json_message.getString("aheadNum");
                                String fixNum = json_message.getString("fixNum");
                                String rescueNum = json_message.getString("rescueNum");
                                // The numeric forms are used only for the growth checks; the
                                // badges show the raw strings from the message.
                                int num_aheadNum = Str.atoi(aheadNum);
                                int num_fixNum = Str.atoi(fixNum);
                                int num_rescueNum = Str.atoi(rescueNum);

                                menu_reserve_order.setHighLightText(aheadNum);
                                menu_repair_order.setHighLightText(fixNum);
                                menu_rescue_order.setHighLightText(rescueNum);

                                // Example: old 2, new 3 animates; 3 again does not; a drop to 1
                                // does not, but stores 1, so a later rise to 2 animates again.
                                if(num_aheadNum>ahead_size_old){
                                    menu_reserve_order.startAnima();
                                }
                                if(num_fixNum>fix_size_old) {
                                    menu_repair_order.startAnima();
                                }
                                if(num_rescueNum>rescue_size_old){
                                    menu_rescue_order.startAnima();
                                }
                                // Stored after the comparisons, so the next message is compared
                                // with this one; if parsing fails earlier, the old counts remain.
                                ahead_size_old = num_aheadNum;
                                fix_size_old = num_fixNum;
                                rescue_size_old = num_rescueNum;
                            }

                        } catch (JSONException e) {
                            // A malformed message or a missing key ends processing here, with the
                            // exception text toasted and no badge changed.
                            toast(e.toString());
                        }
                    }
                }
            }
        };
        // The receiver only hears broadcasts whose action is the string
        // "RepairOrderSocketService", so the service must send with that action.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localBroadcastReceiver, new IntentFilter("RepairOrderSocketService"));
        // The order button starts out labelled as stopped; a tap on it calls startOrdering while
        // isStart is false.
        btn_order.setText("停止中");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in initView.
        getActivity().unbindService(connection);
    }



    /**
     * Parses the given result first, then always issues an HTTP request whose reply refreshes the
     * same views again.
     */
    public void updateInfo(String result) {
        parseJson(result, new BaseActivity.OnParseJSON() {
            @Override
            public void onParseSuccess(JSONObject json, String jsonstr) {
                try {
                    JSONObject data = json.getJSONObject("data");
                    int id = data.getInt("id");
                    String name = data.getString("name");
                    double scoring = data.getDouble("scoring");
                    double skill_score = data.getDouble("skill_score");
                    double service_score = data.getDouble("service_score");
                    // optInt yields 0 for a missing total_order, but every other read here throws,
                    // and since all reads come before any setText, one missing key leaves every
                    // view unchanged.
                    int total_order = data.optInt("total_order");
                    String first_img = data.getString("first_img");
                    String mobile = data.getString("mobile");
                    double money = data.getDouble("money");
                    int nowOdd = data.getInt("nowOdd");
                    double nowWater = data.getDouble("nowWater");
                    int beforeNum = data.getInt("beforeNum");
                    int underNum = data.getInt("underNum");
                    int finishNum = data.getInt("finishNum");
                    int overNum = data.getInt("overNum");
                    int hasNew = data.getInt("hasNew");
                    int newNum = data.getInt("newNum");
                    int aheadNum = data.getInt("aheadNum");
                    int fixNum = data.getInt("fixNum");
                    int rescueNum = data.getInt("rescueNum");
                    // Concatenation shows doubles with a decimal part, so a scoring of 5 appears
                    // as "5.0" and 4.5 as "4.5".
                    text_order_size.setText("" + nowOdd);
                    text_score.setText("" + scoring);
                    text_income.setText("" + nowWater);
                    text_item_weidaodian.setText("未到店(" + beforeNum + ")");
                    text_item_xiulizhong.setText("修理中(" + underNum + ")");
                    text_item_xiuliwancheng.setText("修理完成(" + finishNum + ")");
                    text_item_dingdanwancheng.setText("订单完成(" + overNum + ")");
                    //点亮小红点

                    menu_reserve_order.setHighLightText(aheadNum + "");
                    menu_reserve_order.setHighlightColor(getResources().getColor(R.color.red_point));
                    menu_rescue_order.setHighLightText(rescueNum + "");
                    menu_rescue_order.setHighlightColor(getResources().getColor(R.color.red_point));
                    menu_repair_order.setHighLightText(fixNum + "");
                    menu_repair_order.setHighlightColor(getResources().getColor(R.color.red_point));

                    menu_forum.setHighlightColor(getResources().getColor(R.color.red_point));

                } catch (JSONException e) {
                    if(isAdded()){
                        toast(e.toString());
                    }
                    e.printStackTrace();
                }
            }

            // For the caller-supplied result, parse errors and error messages are dropped
            // silently; only the HTTP reply below reports them.
            @Override
            public void onJSONParseError(JSONException e) {

            }

            @Override
            public void onMessageError(String message) {

            }
        });
        new XConnect("http://www.repairshop.example/api/v1/repair", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // The reply can arrive after the fragment has left its activity; getResources and
                // toasts would fail then, so the reply is ignored.
                if (isAdded()){
                    parseJson(text, new BaseActivity.OnParseJSON() {
                        @Override
                        public void onParseSuccess(JSONObject json, String jsonstr) {
                            try {
                                JSONObject data = json.getJSONObject("data");
                                // The id is kept before the view check, so it is stored even when
                                // the views do not exist yet.
                                id = "" + data.getInt("id");
                                // A null text view means initView has not run for this instance,
                                // so there is nothing to update.
                                if (text_order_size == null)
                                    return;
                                text_order_size.setText("" + data.getInt("nowOdd"));
                                text_score.setText("" + data.getDouble("scoring"));
                                text_income.setText("" + data.getDouble("nowWater"));
                                text_item_weidaodian.setText("未到店(" + data.getInt("beforeNum") + ")");
                                text_item_xiulizhong.setText("修理中(" + data.getInt("underNum") + ")");
                                text_item_xiuliwancheng.setText("修理完成(" + data.getInt("finishNum") + ")");
                                text_item_dingdanwancheng.setText("订单完成(" + data.getInt("overNum") + ")");
                                // This path refreshes only the badge colours; the badge numbers
                                // come from updateInfo's first parse or from socket messages.
                                menu_reserve_order.setHighlightColor(getResources().getColor(R.color.red_point));
                                menu_rescue_order.setHighlightColor(getResources().getColor(R.color.red_point));
                                menu_repair_order.setHighlightColor(getResources().getColor(R.color.red_point));
                                menu_forum.setHighlightColor(getResources().getColor(R.color.red_point));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                toast(e.toString());
                            }
                        }

                        @Override
                        public void onJSONParseError(JSONException e) {
                            toast(e.toString());
                        }

                        @Override
                        public void onMessageError(String message) {
                            toast(message);
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with start in onResume, so the drawable animates only while the fragment is
        // resumed.
        cirAnimatorDrawable.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the bound service to connect on every resume; skipped while the bind has not
        // completed or after a disconnect.
        if(socketService!=null) socketService.connect();
        cirAnimatorDrawable.start();
    }

    /**
     * Shows a non-cancellable dialog with one confirm button; its listener does nothing, and the
     * button press dismisses the dialog.
     */
    private void showTextDialog(String message) {
        if (isAdded()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle("提示");
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.create().show();
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters whichever receiver the field holds at this moment, which is the one last
        // assigned by initView or startOrdering.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localBroadcastReceiver);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_item_weidaodian:
                gotoActivity(MyOrderActivityRepair.class);
                break;
            case R.id.text_item_xiulizhong:
                gotoActivity(MyOrderActivityRepair.class);

                break;
            case R.id.text_item_xiuliwancheng:
                gotoActivity(MyOrderActivityRepair.class);

                break;
            case R.id.text_item_dingdanwancheng:
                gotoActivity(MyOrderActivityRepair.class);

                break;
            case R.id.btn_order:
                if (btn_order.isStart()) stopOrding(); else startOrdering();
                break;
            case R.id.menu_reserve_order:
                gotoActivity(OrderAppintmentActivity.class);
                break;
            case R.id.menu_repair_order:
                gotoActivity(OrderRepairActivity.class);
                break;
            case R.id.menu_order_info:
                gotoActivity(OrderRescueActivity.class);

                break;
            case R.id.menu_forum:
                gotoActivity(ForumLayoutActivityRepair.class);
                break;
            case R.id.layout_income_main:
                gotoActivity(WalletActivityRepair.class);
                break;

        }
    }



    IntentFilter intentFilter;
    /**
     * Replaced by a new client on each startOrdering call; stopOrding may set it to null.
     */
    WebSocketClient client_ording;
    /**
     * Assigned in initView and again in each startOrdering call.
     */
    BroadcastReceiver localBroadcastReceiver;

    /**
     * Starts the button's running state, opens the WebSocket, switches on RepairSocketService's
     * check, starts that service and listens for its broadcasts; does nothing when the fragment is
     * not attached.
     */
    private void startOrdering() {
        if (isAdded()){
            client_ording = new WebSocketClient(URI.create(factory.getUrl())) {

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.i(TAG, "onOpen: ");
                }

                @Override
                public void onMessage(String message) {
                    Log.i(TAG, "onMessage: "+message);
                    if(message.indexOf("{")>=0){
                        JSONObject json_message = null;
                        try {
                            json_message = new JSONObject(message);
                            int type = json_message.getInt("type");
                            if(type==1){
                                int code = json_message.getInt("code");
                                String aheadNum = json_message.getString("aheadNum");
                                String fixNum = json_message.getString("fixNum");
                                String rescueNum = json_message.getString("rescueNum");
                            }

                        } catch (JSONException e) {
                            // Malformed JSON from the socket is reported in a toast with the
                            // exception text.
                            toast(e.toString());
                        }

                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.i(TAG, "onClose: ");
                    // Whether the server or this side closes the socket, the button is reset and
                    // the service check stopped.
                    stopOrding();
                }

                @Override
                public void onError(Exception ex) {
                    Log.i(TAG, "onError: "+ex.toString());
                }
            };

            btn_order.start();
            // The library's connect returns at once and opens the socket on its own thread, so
            // onOpen fires later.
            client_ording.connect();
            RepairSocketService.startCheck();

            Intent intent = new Intent(getActivity(), RepairSocketService.class);
            getActivity().startService(intent);


            localBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getStringExtra("action");
                    // Broadcasts that arrive after the fragment is detached are ignored, because
                    // dialogs and toasts need the activity.
                    if(!isAdded()) return;
                    if(action.equals("onMessage")){
                        String message = intent.getStringExtra("message");
                        Log.i(TAG, "onMessage: "+message);
                        if(message.indexOf('{')>=0){
                            try {
                                JSONObject json = new JSONObject(message);
                                int code = json.getInt("code");
                                int type = json.getInt("type");
                                String type_name = json.getString("type_name");
                                int is_allow = json.getInt("is_allow");
                                String msg = json.getString("msg");
                                // All five keys must be present, or the exception is only printed;
                                // for type 1 or 2 the msg text is shown in a dialog, other types
                                // show nothing.
                                if(type==1||type==2){
                                    showTextDialog(msg);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if(action.equals("onError")){
                        toast("连接失败");
                    }
                    if(action.equals("onClose")){
                        toast("已断开连接");
                    }
                    if(action.equals("onOpen")){
                        toast("监听订单中");
                    }
                }
            };
            // Listens for broadcasts with the action "RepairSocketService", which is separate from
            // the action the receiver in initView uses.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localBroadcastReceiver,new IntentFilter("RepairSocketService"));
        }
    }

    /**
     * Resets the button and stops the service check when attached; the client is closed and
     * dropped only while isConnecting reports true, otherwise the field keeps it until the next
     * startOrdering.
     */
    private void stopOrding() {
        if (isAdded()){
            btn_order.stop();
            if(client_ording.isConnecting()){
                client_ording.close();
                client_ording = null;
            }
            // Called whenever the fragment is attached, even when the client was not closed above.
            RepairSocketService.stopCheck();
        }
    }
}
