/*
 * Shows the detail of a rescue, repair or reservation order and lets it be cancelled. onCreate
 * reads order_type and oid from the intent, and initViewOrder then shows or hides the
 * appointment-time and location rows for that type. On every onResume, getOrderInfo picks the
 * matching detail endpoint, requests it with the oid and fills the fields, including the
 * type-specific ones. cancelOrderDialog asks for confirmation, and cancelOrder then posts the oid
 * to the cancel endpoint and closes the screen when parseJson reports success.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.utils.XConnect;
import com.weixinninegridlayout.CustomImageView;
import com.xl.game.tool.DisplayUtil;

import myflowing.FlowingLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRepairActivityInfoNew extends ToolbarActivity implements View.OnClickListener {
	/**
	 * Order-type codes compared against the order_type extra. They agree with the 1 rescue, 2
	 * repair, 3 reservation numbering noted beside type_name in the reply.
	 */
	public static final int ORDER_RESCUE=1;
	public static final int ORDER_REPAIR=2;
	public static final int ORDER_RESERVATION=3;
	private TextView text_cartype;

	private TextView text_pinpai;

	private TextView text_carnum;

	private TextView text_order_type;

	private TextView text_order_num;

	private  TextView text_nickname;

	private TextView text_to_time;

	private TextView text_location;

	private TextView text_info;
	private TextView text_time;
	private FlowingLayout layout_imgs;
	private Button btn_cancel;
	private String oid;
	private int order_type;
	private LinearLayout layout_to_time;
	private LinearLayout layout_location;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_repair_order_info_new);
		// Defaults to 0 when the extra is absent. Since 0 matches no constant, the row visibility
		// stays as the layout defines it, the fix_order_detail endpoint is used and the label
		// reads as a repair order.
		order_type=getIntent().getIntExtra("order_type",0);
		oid=getIntent().getStringExtra("oid");
		setTitle("订单详情");
		initView();
		initViewOrder();
	}

	private void initViewOrder() {//显示不同的内容
		if(order_type==ORDER_RESERVATION){
			layout_to_time.setVisibility(View.VISIBLE);
			layout_location.setVisibility(View.GONE);
		}else if(order_type==ORDER_REPAIR){
			layout_to_time.setVisibility(View.GONE);
			layout_location.setVisibility(View.GONE);
		}else if(order_type==ORDER_RESCUE){
			layout_to_time.setVisibility(View.GONE);
			layout_location.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the detail is fetched again whenever the screen returns to
		// the front.
		getOrderInfo();
	}
	private void getOrderInfo(){
		// This default covers any unknown type; the repair branch assigns the same value.
		String url_info="fix_order_detail";//修理订单
		if(order_type==ORDER_REPAIR){
			url_info="fix_order_detail";
		}else if(order_type==ORDER_RESCUE){
			url_info="rescue_order_detail";//救援订单
		}else if(order_type==ORDER_RESERVATION){
			url_info="ahead_order_detail";//预约订单
		}
		// The base address plus the chosen path; for example, order_type 1 requests
		// .../rescue_order_detail.
		XConnect getinfo = new XConnect("https://www.repairshop.example/api/v1/"+url_info, new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String text) {
				dismissDialog();
				parseJson(text, new OnParseJSON() {
					@Override
					public void onParseSuccess(JSONObject jsonObject, String str) {

						try {

							JSONObject data=jsonObject.getJSONObject("data");
							final int oid=data.getInt("oid");
							String car_plate=data.getString("car_plate");
							int car_type=data.getInt("car_type");
							String car_brand=data.getString("car_brand");
							String car_vehicle=data.getString("car_vehicle");
							String create_time=data.getString("create_time");
							String  user_nickname=data.getString("user_nickname");
							int type=data.getInt("type");
							String order_num=data.getString("order_num");
							String detail=data.getString("detail");
							JSONArray imgs=data.getJSONArray("imgs");
							String address,ahead_time;
							// Rescue replies must carry address and reservation replies must carry
							// ahead_time. If that field is missing, the exception is thrown before
							// the plate, car type and other common fields below are set.
							if(order_type==ORDER_RESCUE) {
								address = data.getString("address");
								text_location.setText(address);
								// The type label comes from order_type, not from the reply's
								// type_name.
								text_order_type.setText("救援订单");
							}else if(order_type==ORDER_RESERVATION) {
								ahead_time = data.getString("ahead_time");
								text_to_time.setText(ahead_time);
								text_order_type.setText("预约订单");
							}else{
								text_order_type.setText("修理订单");
							}
							String car_type_name=data.getString("car_type_name");//车型
							String type_name=data.getString("type_name");//订单类型（1救援、2修理、3预约）
							text_carnum.setText(car_plate);
							text_cartype.setText(car_type_name);
							text_pinpai.setText(car_brand+" "+car_vehicle);
							text_time.setText(create_time);
							text_nickname.setText(user_nickname);
							text_order_num.setText(order_num);
							text_info.setText(detail);
							int size=DisplayUtil.dip2px(OrderRepairActivityInfoNew.this,80);
							// Thumbnails are cleared first because this runs on every resume and
							// would otherwise add the images again.
							layout_imgs.removeAllViews();
							for(int i=0;i<imgs.length();i++){
								CustomImageView img_new=new CustomImageView(OrderRepairActivityInfoNew.this);
								String url=imgs.getString(i);
								img_new.setImageUrl(url);
								ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(size,size);
								img_new.setLayoutParams(layoutParams);
								layout_imgs.addView(img_new);
								// Skips Glide once the activity is finishing, as the reply may
								// arrive after the user has left. Failed loads show the photo
								// drawable.
								if(!isFinishing()) {
									Glide.with(OrderRepairActivityInfoNew.this).load(imgs.getString(i)).error(R.drawable.photo).into(img_new);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							toast(e.toString());
						}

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
		// Sent as a GET parameter. The field is passed as it is, unlike the info screen, which
		// concatenates it with an empty string.
		getinfo.addGetParmeter("oid",this.oid);
		getinfo.start();
		showProgressDialog("请稍候。。。");
	}
	private void initView() {
		text_cartype = (TextView) findViewById(R.id.text_cartype);
		text_pinpai = (TextView) findViewById(R.id.text_pinpai);
		text_carnum = (TextView) findViewById(R.id.text_carnum);
		text_order_type = (TextView) findViewById(R.id.text_order_type);
		text_order_num = (TextView) findViewById(R.id.text_order_num);
		text_time = (TextView) findViewById(R.id.text_time);
		text_to_time = (TextView) findViewById(R.id.text_to_time);
		text_location = (TextView) findViewById(R.id.text_location);
		text_info = (TextView) findViewById(R.id.text_info);
		layout_imgs = (FlowingLayout) findViewById(R.id.layout_imgs);
		btn_cancel=(Button)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		text_nickname = (TextView) findViewById(R.id.text_nickname);

		layout_to_time=(LinearLayout)findViewById(R.id.layout_to_time);
		layout_location=(LinearLayout)findViewById(R.id.layout_location);
	}

	/**
	 * Asks for confirmation before cancelling. Only the positive button goes on to cancelOrder;
	 * the negative one just closes the dialog.
	 */
	private void cancelOrderDialog(final int oid){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示").setMessage("你确定要取消订单吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelOrder(oid);
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * Posts the oid to the cancel endpoint. On success the server's message is toasted and finish
	 * closes the detail screen; on an error it only toasts and the screen stays open.
	 */
	private void cancelOrder(int oid) {//取消订单
		XConnect getinfo = new XConnect("https://www.repairshop.example/api/v1/cancel", new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String text) {
				dismissDialog();
				parseJson(text, new OnParseJSON() {
					@Override
					public void onParseSuccess(JSONObject jsonObject, String str) {
					toast(str);
						finish();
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
		getinfo.addPostParmeter("oid",oid);
		getinfo.start();
		showProgressDialog("请稍候。。。");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
