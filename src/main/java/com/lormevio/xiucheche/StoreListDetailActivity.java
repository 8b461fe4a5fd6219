/*
 * Shows one repair store's details and customer reviews, then hands off to navigation or booking.
 * onCreate reads the store id from the intent and copies the current location from BaseConfig as
 * the route start. It then fires two independent XConnect requests: getStoreInfo fills the header,
 * photo pager, brand logos, scores and service tags and stores the store's coordinates, while
 * getStoreReply turns review JSON into Reply objects for ReplyAdapter. onClick uses the shared
 * start and end fields either to open a bottom dialog whose buttons launch external map apps, or
 * to pass the store id, address and coordinates to the booking screen. The start location survives
 * activity recreation through the saved-state bundle.
 */
package com.lormevio.xiucheche;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.utils.JSONUtil;
import com.lormevio.xiucheche.utils.ListViewUtil;
import com.lormevio.xiucheche.utils.MapUtil;
import com.lormevio.xiucheche.utils.XConnect;
import com.lormevio.xiucheche.view.CircleImageView;
import com.lormevio.xiucheche.view.IndicatorView;
import com.weixinninegridlayout.CustomImageView;
import com.weixinninegridlayout.NineGridlayout;
import com.xl.game.tool.DisplayUtil;
import com.xl.game.tool.ViewTool;
import com.xl.view.ProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreListDetailActivity extends ToolbarActivity implements View.OnClickListener {
    private final static String TAG = "StoreListDetailActivity";
    private ViewPager viewPager;
    private IndicatorView viewpaget_indicator;
    private TextView text_store_name;
    private TextView text_score;
    private TextView text_technology_score;
    private TextView text_service_score;
    private TextView text_order;
    private TextView text_location;
    private TextView textView4;
    private ImageView img_icon;
    private TextView text_username;
    private TextView text_time;
    private TextView text_star;
    private TextView text_star_num;
    private TextView text_comment_info;
    private TextView text_service_project;
    private NineGridlayout layout_grid;
    private TextView text_merchant_response;
    /**
     * Created on the first navigationDialog call and reused after that; the map and cancel cases
     * in onClick cancel it, and those buttons only exist once this dialog has been shown.
     */
    Dialog dialog_ni;
    private ImagePagerAdapter adapter;
    private LinearLayout layout_service_project;
    private ListView list;
    private LinearLayout layout_repair_brand;
    private LinearLayout layout_vehicle;
    /**
     * Empty-state footer for the review list; getStoreReply shows it only when the response holds
     * no reviews.
     */
    TextView foolterView;
    ReplyAdapter adapter_reply;
    private LinearLayout layout_user;
    private Button btn_reservation; // 立即预约
    private Button btn_navigation;
    private LinearLayout layout_service_info;
    /**
     * Shown in getStoreInfo just before its request starts, and cancelled as soon as the response
     * text arrives.
     */
    Dialog dialog_loading;
    /**
     * Store id from the "id" extra, 0 when the extra is missing; it is appended to both request
     * paths and forwarded to the booking screen.
     */
    int id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_store_list_detail);
        initView();
        // Read before either request is built, because both request paths end with this id.
        id = getIntent().getIntExtra("id", 0);
        setTitle("门店详情");
        // The route start defaults to the location held in BaseConfig; onRestoreInstanceState
        // later overwrites these three fields after a recreation.
        start_lat = BaseConfig.latitude;
        start_lng = BaseConfig.longitude;
        startName = BaseConfig.addressName;
        getStoreInfo();
        getStoreReply();
    }

    /**
     * Binds the layout views, wires the two bottom buttons to onClick and builds the empty-review
     * footer. It must run before the requests, whose callbacks write into these views.
     */
    private void initView() {
        foolterView = new TextView(this);
        foolterView.setText("还没有评价哦");
        // A 120dp minimum height keeps the empty message visible as a block even with no rows
        // above it.
        int h = DisplayUtil.dip2px(this, 120);
        foolterView.setMinHeight(h);
        foolterView.setTextColor(getResources().getColor(R.color.text_gray));
        foolterView.setGravity(Gravity.CENTER);
        viewPager = (ViewPager) findViewById(R.id.store_photo_viewpager);
        viewpaget_indicator = (IndicatorView) findViewById(R.id.viewpaget_indicator);
        text_store_name = (TextView) findViewById(R.id.text_store_name);
        textView4 = (TextView) findViewById(R.id.textView4);
        text_score = (TextView) findViewById(R.id.text_score);
        text_technology_score = (TextView) findViewById(R.id.text_technology_score);
        text_service_score = (TextView) findViewById(R.id.text_service_score);
        text_order = (TextView) findViewById(R.id.text_order);
        layout_service_info = (LinearLayout) findViewById(R.id.layout_service_info);
        layout_repair_brand = (LinearLayout) findViewById(R.id.layout_repair_brand);
        text_location = (TextView) findViewById(R.id.text_location);
        img_icon = (ImageView) findViewById(R.id.img_icon);
        text_username = (TextView) findViewById(R.id.text_username);
        text_time = (TextView) findViewById(R.id.text_time);
        text_star = (TextView) findViewById(R.id.text_star);
        text_star_num = (TextView) findViewById(R.id.text_star_num);
        text_comment_info = (TextView) findViewById(R.id.text_comment_info);

        text_service_project = (TextView) findViewById(R.id.text_service_project);
        layout_service_project = (LinearLayout) findViewById(R.id.layout_service_project);
        text_merchant_response = (TextView) findViewById(R.id.text_merchant_response);
        list = (ListView) findViewById(R.id.list);
        list = (ListView) findViewById(R.id.list);
        btn_reservation = (Button) findViewById(R.id.btn_reservation);
        btn_reservation.setOnClickListener(this);
        btn_navigation = (Button) findViewById(R.id.btn_navigation);
        btn_navigation.setOnClickListener(this);
        layout_user = (LinearLayout) findViewById(R.id.layout_user);
        layout_vehicle = (LinearLayout) findViewById(R.id.layout_vehicle);
        // When BaseConfig.userType is 1, the layout_user block is hidden.
        if (BaseConfig.userType == 1) {
            layout_user.setVisibility(View.GONE);
        }

        // The footer is added here, before getStoreReply sets an adapter, which older ListView
        // versions require for footers.
        list.addFooterView(foolterView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        viewpaget_indicator.setBackgroundColor(0xa0f0f0f0);                // 设置指示器背景颜色
        viewpaget_indicator.setHighLightColor(0xff65d0f0);                 // 设置指示器高亮颜色
        viewpaget_indicator.setInterval(DisplayUtil.dip2px(getActivity(), 10)); // 设置间距
        viewpaget_indicator.setSize(DisplayUtil.dip2px(getActivity(), 16));     // 设置小圆点大小
        // When getStoreInfo installs an ImagePagerAdapter, the indicator's setSize receives the
        // number of photo pages.
        viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                if (newAdapter != null) {
                    viewpaget_indicator.setSize(newAdapter.getCount());
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge of the visible area, so during a swipe
                // from page 2 to page 3 the indicator stays on 2 until the scroll settles on 3.
                viewpaget_indicator.setPosition(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Set true in getStoreInfo only after name, photos, logos, scores, address and coordinates
     * have been applied; a JSONException before that point leaves it false.
     */
    boolean isGetComplete;

    /**
     * Requests the store record and, on success, builds every store-level view from its "data"
     * object in order. A missing key throws JSONException and stops the remaining steps, so views
     * set before that point keep their values. The loading dialog covers the whole request.
     */
    public void getStoreInfo() {
        XConnect c = new XConnect("http://api.shop-service.example/api/v1/store/" + id,
                new XConnect.PostGetInfoListener() {
                    @Override
                    public void onPostGetText(final String txt) {
                        // Cancelled before parsing, so the dialog closes whichever of the three
                        // parse callbacks runs.
                        dialog_loading.cancel();
                        parseJson(txt, new OnParseJSON() {

                            @Override
                            public void onParseSuccess(JSONObject jo, String msg) {
                                try {
                                    final JSONObject data = jo.getJSONObject("data");
                                    text_store_name.setText(data.getString("name"));
                                    ArrayList<String> list_address = new ArrayList<String>();
                                    JSONArray jsonArray = data.getJSONArray("images");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String url = jsonArray.getString(i);
                                        list_address.add(url);
                                    }
                                    // Each logo URL becomes a 24dp circular image appended to
                                    // layout_vehicle. If dip2px gives 48px, the border is 48/20 =
                                    // 2px after integer division and each side margin is 48/10 =
                                    // 4px.
                                    ArrayList<String> list_brand = JSONUtil.jsonArrayToStringArray(data.getJSONArray("logo"));
                                    for (int i = 0; i < list_brand.size(); i++) {
                                        CircleImageView img = new CircleImageView(getActivity());
                                        int h = DisplayUtil.dip2px(getActivity(), 24);
                                        img.setBorderWidth(h / 20);
                                        img.setBorderColor(getResources().getColor(R.color.brand_frame));
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(h, h);
                                        params.leftMargin = h / 10;
                                        params.rightMargin = h / 10;
                                        layout_vehicle.addView(img, params);
                                        // Glide loads are only started while the activity is not
                                        // finishing, so a response that arrives after the user
                                        // leaves does not load into a closing screen.
                                        if (!isFinishing()) {
                                            Glide.with(getActivity()).
                                                    load(list_brand.get(i)).into(img);
                                        }
                                    }
                                    ArrayList<View> list_images = new ArrayList<View>();
                                    // The pager only receives an adapter when there is at least
                                    // one photo; with none it keeps no adapter and the indicator
                                    // listener never fires.
                                    if (list_address.size() > 0) {
                                        for (int i = 0; i < list_address.size(); i++) {
                                            // Each photo is wrapped in a centred LinearLayout, and
                                            // that wrapper, not the image, becomes the pager page.
                                            CustomImageView img = new CustomImageView(StoreListDetailActivity.this);
                                            img.setImageUrl(list_address.get(i));
                                            img.setScaleType(ImageView.ScaleType.FIT_XY);
                                            LinearLayout layout = new LinearLayout(StoreListDetailActivity.this);
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            layout.setLayoutParams(params);
                                            layout.setGravity(Gravity.CENTER);
                                            LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                            params.gravity = Gravity.CENTER_VERTICAL;
                                            img.setLayoutParams(img_params);
                                            layout.addView(img);
                                            img.setScaleType(ImageView.ScaleType.FIT_XY);
                                            list_images.add(layout);
                                        }
                                        adapter = new ImagePagerAdapter(list_images);
                                        viewPager.setAdapter(adapter);
                                    }
                                    text_score.setText(data.getString("scoring"));
                                    text_technology_score.setText(data.getString("skill_score"));
                                    text_service_score.setText(data.getString("service_score"));
                                    text_location.setText(data.getString("address"));
                                    int total_order = data.getInt("total_order");
                                    // Concatenated into a String because setText(int) would treat
                                    // the number as a resource id.
                                    text_order.setText("" + total_order);
                                    // The displayed address becomes the destination label for
                                    // navigation and the store location sent to booking.
                                    endName = text_location.getText().toString();
                                    try {
                                        // Coordinates are parsed only when userType is 0;
                                        // otherwise lat and lng stay 0.0. NumberFormatException is
                                        // caught here so a bad coordinate only toasts and the
                                        // service tags below are still built.
                                        if (BaseConfig.userType == 0){
                                            lat = new Double(data.getString("lat"));
                                            lng = new Double(data.getString("lng"));
                                        }
                                    } catch (NumberFormatException e) {
                                        toast(e.toString());
                                        e.printStackTrace();
                                    }
                                    isGetComplete = true;

                                    // 服务信息
                                    JSONArray json_service = data.getJSONArray("serve");
                                    // Tags get 8dp horizontal padding and half that as side
                                    // margins, so two neighbours are one full padding apart: with
                                    // 16px padding each has 8px margins and the gap is 16px.
                                    int padding = DisplayUtil.dip2px(StoreListDetailActivity.this, 8);
                                    // 垂直内边距为0
                                    for (int i = 0; i < json_service.length(); i++) {
                                        String service = json_service.getString(i);
                                        TextView text = new TextView(StoreListDetailActivity.this);
                                        text.setTextAppearance(StoreListDetailActivity.this, R.style.textView_server);
                                        text.setText(service);
                                        // Called after setTextAppearance so this 14sp size
                                        // replaces whatever size the style sets.
                                        text.setTextSize(14f);
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        params.setMargins(padding / 2, 0, padding / 2, 0);
                                        text.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_button_while));
                                        text.setPadding(padding, 0, padding, 0);
                                        layout_service_info.addView(text, params);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Only missing or mistyped keys reach here; views filled
                                    // before the failing key keep their values.
                                    toast(e.toString());
                                }
                            }

                            @Override
                            public void onMessageError(String errorTxt) {
                                toast(errorTxt);
                            }

                            @Override
                            public void onJSONParseError(JSONException e) {
                                toast(e.toString());
                            }
                        });
                    }
                });
        // Shown before start() so the field is already set when the response callback cancels it.
        dialog_loading = ProgressDialog.show(this, null, "加载中。。。");
        c.start();
    }

    /**
     * Requests the store's reviews, converts each array entry into a Reply and installs a new
     * ReplyAdapter. No loading dialog is used. An empty response string is reported as a failure,
     * and malformed JSON only toasts.
     */
    public void getStoreReply() {
        XConnect c = new XConnect("http://api.shop-service.example/api/v1/store_comment/" + id, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String txt) {
                // An empty response string is treated as a failed request and leaves the list and
                // footer unchanged.
                if (txt.length() == 0) {
                    toast("获取评论失败");
                    return;
                }
                Log.i(TAG, "onPostGetText: " + txt);
                ArrayList<Reply> list = new ArrayList<>();
                try {
                    JSONObject jo = new JSONObject(txt);
                    // code and msg do not steer the flow, but getInt and getString still throw if
                    // either key is absent, which aborts the whole list.
                    int code = jo.getInt("code");
                    String msg = jo.getString("msg");
                    JSONArray ja = jo.getJSONArray("data");
                    ArrayList<String> list_imgs = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        Reply reply = new Reply();
                        JSONObject jo_data = ja.getJSONObject(i);
                        String create_time = jo_data.getString("create_time");
                        String avatar = jo_data.getString("avatar");
                        double score = jo_data.getDouble("score");
                        String content = jo_data.getString("content");
                        int is_reply = jo_data.getInt("is_reply"); // 是否有回复
                        String repair_reply = jo_data.getString("repair_reply"); // 回复内容
                        String maintain_txt = jo_data.getString("maintain_txt");
                        JSONArray jsonArray = jo_data.getJSONArray("imgs");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String url = jsonArray.getString(j);
                            list_imgs.add(url);
                        }
                        reply.avatar_url = avatar;
                        reply.time = create_time;
                        reply.star_num = score;
                        // Kept twice: formatted text for the number, for example 4.5 becomes
                        // "4.50", and the raw double in star_num for drawing stars.
                        reply.score = "" + String.format("%.2f", score);
                        reply.comment_info = content;
                        reply.is_reply = is_reply;
                        reply.reply_text = repair_reply;
                        reply.list_imgs = list_imgs;
                        reply.maintain_txt = maintain_txt;
                        reply.avatar_url = avatar;
                        reply.username = jo_data.getString("nickname");
                        Log.i(TAG, "onPostGetText: 添加一条数据");
                        list.add(reply);
                    }
                    // A fresh adapter is built from the finished list each time a response
                    // arrives.
                    adapter_reply = new ReplyAdapter(StoreListDetailActivity.this, list);
                    StoreListDetailActivity.this.list.setAdapter(adapter_reply);
                    // The footer is visible only for zero reviews; one or more hides it.
                    if (adapter_reply.getCount() == 0){
                        foolterView.setVisibility(View.VISIBLE);
                    }else {
                        foolterView.setVisibility(View.GONE);
                    }
                    // Called after the adapter and footer visibility are final so the height it
                    // computes reflects both.
                    ListViewUtil.setListViewHeightBasedOnChildren(StoreListDetailActivity.this.list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(e.toString());
                }
            }
        });
        c.start();
    }


    /**
     * Route start, filled from BaseConfig in onCreate or from the saved bundle after recreation.
     */
    double start_lat;
    double start_lng;
    /**
     * Store coordinates from getStoreInfo; they stay 0.0 until it succeeds, or when userType is
     * not 0.
     */
    double lat;
    double lng;
    String startName;
    /**
     * Destination label, taken from the address text; null until store info has loaded.
     */
    String endName;

    /**
     * Builds the map-app chooser each time navigation is tapped: a freshly inflated view inside
     * the reused dialog, stretched to full width and placed at the bottom. All four buttons route
     * their clicks to onClick.
     */
    private void navigationDialog() {
        // 布局填充器填充布局
        View view = getLayoutInflater().inflate(R.layout.dlg_nagivation_select,
                null);
        Button item_baidu = (Button) view.findViewById(R.id.dlg_item_baidu);
        Button item_gaode = (Button) view.findViewById(R.id.dlg_item_gaode);
        Button item_tencent = (Button) view.findViewById(R.id.dlg_item_tencent);
        Button item_cancel = (Button) view.findViewById(R.id.dlg_item_cancel);
        if (dialog_ni == null) {
            dialog_ni = new Dialog(this,
                    R.style.transparentFrameWindowStyle);
        }
        dialog_ni.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // 获得窗体对象
        Window window = dialog_ni.getWindow();
        // 设置窗体从屏幕底部弹出
        window.setWindowAnimations(R.style.main_menu_animstyle);
        // 获得窗体的属性
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // y is set to the full display height so the window is placed at the bottom edge.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置窗口的宽度为充满全屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 设置窗口的高度包裹内容
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 将属性设置给窗体
        dialog_ni.onWindowAttributesChanged(wl);
        // 设置点击外部dialog消失
        dialog_ni.setCanceledOnTouchOutside(true);
        dialog_ni.show();
        // 一系列的操作响应事件
        item_baidu.setOnClickListener(this);
        item_gaode.setOnClickListener(this);
        item_tencent.setOnClickListener(this);
        item_cancel.setOnClickListener(this);
    }


    /**
     * Only the start location is saved; store data is not, because onCreate runs getStoreInfo
     * again on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("start_address", startName);
        outState.putDouble("start_lng", start_lng);
        outState.putDouble("start_lat", start_lat);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so it replaces the start values onCreate copied from
        // BaseConfig.
        super.onRestoreInstanceState(savedInstanceState);
        start_lng = savedInstanceState.getDouble("start_lng");
        start_lat = savedInstanceState.getDouble("start_lat");
        startName = savedInstanceState.getString("start_address");
        // The restored values are also written back to BaseConfig so the shared location matches
        // this screen again.
        BaseConfig.addressName = startName;
        BaseConfig.latitude = start_lat;
        BaseConfig.longitude = start_lng;
    }

    /**
     * One handler for the two bottom buttons and the four dialog buttons, told apart by view id.
     * Each map case closes the dialog first and turns a missing app into a toast.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_navigation: // 导航
                navigationDialog();
                break;
            case R.id.dlg_item_baidu: //调用百度地图
                dialog_ni.cancel();
                // The route points are built from the raw start and store fields and passed on
                // through startPoint and endPoint.
                LatLng startPoint = new LatLng(start_lat, start_lng);
                LatLng endPoint = new LatLng(lat, lng);
                MapUtil.GCJ02ToBD09(startPoint);
                MapUtil.GCJ02ToBD09(endPoint);
                MapUtil.bdToGaoDe(start_lat, start_lng);
                MapUtil.bdToGaoDe(lat, lng);
                try {
                    // ActivityNotFoundException is what this launch throws when no app handles the
                    // request, so it becomes an install prompt instead of a crash.
                    MapUtil.startBaiDuNaviNew(this, startPoint.latitude, startPoint.longitude, startName,
                            endPoint.latitude, endPoint.longitude, endName);
                } catch (ActivityNotFoundException e) {
                    toast("调用导航失败，请安装百度地图");
                }
                break;
            case R.id.dlg_item_gaode: //调用高德地图
                dialog_ni.cancel();
                // The raw start and store coordinates are passed unchanged, in index order 0 =
                // latitude, 1 = longitude.
                double[] start = new double[]{start_lat, start_lng};
                double[] end = new double[]{lat, lng};
                try {
                    MapUtil.openGaoDeNavi(this, start[0], start[1], startName, end[0], end[1], endName);
                } catch (ActivityNotFoundException e) {
                    toast("调用导航失败，请安装高德地图");
                }
                break;
            case R.id.dlg_item_tencent:// 调用腾讯地图
                dialog_ni.cancel();
                // Both points are run through MapUtil.bdToGaoDe, and elements 0 and 1 of each
                // result are passed as latitude and longitude.
                double[] tencentStart = MapUtil.bdToGaoDe(start_lat, start_lng);
                double[] tencentEnd = MapUtil.bdToGaoDe(lat, lng);
                double[] j = new double[]{start_lat, start_lng};
                double[] f = new double[]{lat, lng};
                try {
                    MapUtil.openTencentMap(this, tencentStart[0], tencentStart[1], startName, tencentEnd[0], tencentEnd[1], endName);
                } catch (ActivityNotFoundException e) {
                    toast("调用导航失败，请安装腾讯地图");
                }
                break;
            case R.id.dlg_item_cancel:
                dialog_ni.cancel();
                break;
            // Booking receives endName, id, lat and lng; before store info loads these are null,
            // the intent id, 0.0 and 0.0.
            case R.id.btn_reservation: // 立即预约
                Intent intent = new Intent(this, DestoryActivity.class);
                intent.putExtra("store_location", endName);
                intent.putExtra("id", id);
                intent.putExtra("store_lat", lat);
                intent.putExtra("store_lng", lng);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void aheadOrderRepair() {

    }


    /**
     * Pager adapter over prebuilt page views held in list_img; pages are added and removed, never
     * rebuilt.
     */
    class ImagePagerAdapter extends PagerAdapter {

        ArrayList<View> list_img;

        /**
         * @param list_img 存储ImageView的数组
         */
        ImagePagerAdapter(ArrayList<View> list_img) {
            super();
            this.list_img = list_img;
        }

        /**
         * @return ImageView数组的个数
         */
        @Override
        public int getCount() {
            return list_img.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            if (list_img == null)
                list_img = new ArrayList<>();
            // getStoreInfo only creates this adapter with at least one page, and getCount equals
            // the list size, so the index is in range: with 3 pages, position 4 would give 4 % 3 =
            // 1.
            int index = position % list_img.size();
            v = list_img.get(index);

            // The page view itself is returned as the page key, which is why isViewFromObject
            // compares by identity.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed from the container but kept in list_img, so the same view can be added again
            // when the page returns.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Turns Reply objects into review rows. Each getView inflates a new row through
     * ViewTool.getView, so visibility changes such as hiding the reply text never carry over to
     * another row.
     */
    class ReplyAdapter extends BaseAdapter {
        ArrayList<Reply> list_reply;

        Activity context;

        public ReplyAdapter(Activity context, ArrayList<Reply> list) {
            list_reply = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list_reply.size();
        }

        @Override
        public Reply getItem(int i) {
            return list_reply.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; rows have no other stable key.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = ViewTool.getView(context, R.layout.list_item_store_list_detail);
            final Reply reply = list_reply.get(i);
            ImageView img_icon = (ImageView) view.findViewById(R.id.img_icon);
            // As with the store logos, avatar loads are skipped once the activity is finishing.
            if (!context.isFinishing()) {
                Glide.with(context).
                        load(reply.avatar_url).into(img_icon);
            }
            LinearLayout layout_service_project = (LinearLayout) view.findViewById(R.id.layout_service_project);
            TextView text_merchant_response = (TextView) view.findViewById(R.id.text_merchant_response);
            TextView text_service_project = (TextView) view.findViewById(R.id.text_service_project);
            text_service_project.setText(reply.maintain_txt);
            // A nonzero is_reply shows the store's reply with a prefix; 0 hides that line.
            if (reply.is_reply != 0) { // 显示回复信息
                text_merchant_response.setText("修理方回复：" + reply.reply_text);
            } else {
                text_merchant_response.setVisibility(View.GONE);
            }
            TextView text_username = (TextView) view.findViewById(R.id.text_username);
            TextView text_time = (TextView) view.findViewById(R.id.text_time);
            TextView text_star = (TextView) view.findViewById(R.id.text_star);
            TextView text_star_num = (TextView) view.findViewById(R.id.text_star_num);
            TextView text_comment_info = (TextView) view.findViewById(R.id.text_comment_info);
            NineGridlayout layout_grid = (NineGridlayout) view.findViewById(R.id.layout_grid);
            text_username.setText(reply.username);
            text_comment_info.setText(reply.comment_info);
            text_star_num.setText(reply.score);
            text_time.setText(reply.time);
            // 选中的星星数
            text_star.setText("");
            // Fills one star per whole point: for star_num 3.7, j = 1 to 3 give filled stars and 4
            // and 5 give hollow ones, "★★★☆☆"; a score of 0 gives five hollow stars.
            for (int j = 1; j <= 5; j++) {
                if (j <= reply.star_num) {
                    text_star.append("★");
                } else {
                    text_star.append("☆");
                }
            }
            return view;
        }
    }

    /**
     * Holds one review as parsed in getStoreReply; score is display text, while star_num keeps the
     * raw value used for the star string.
     */
    class Reply {
        String avatar_url;
        String username;
        String time;
        String score;
        double star_num;
        String comment_info;
        int is_reply;
        String reply_text;
        String maintain_txt;
        ArrayList<String> list_imgs;
    }
}
