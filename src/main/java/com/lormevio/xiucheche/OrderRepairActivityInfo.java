/*
 * Shows one repair order's detail. onCreate reads the oid string extra and looks up the text views
 * and image container. It then calls refreshInfo once, which sends a GET to fix_order_detail with
 * that oid. The reply's data object fills the car, order-number, type, time and description
 * fields, and each URL in imgs becomes an 80 dp square CustomImageView loaded by Glide.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.utils.XConnect;
import com.weixinninegridlayout.CustomImageView;
import com.xl.game.tool.DisplayUtil;

import myflowing.FlowingLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRepairActivityInfo extends ToolbarActivity{
	String oid;
	private TextView text_cartype;

	private TextView text_pinpai;

	private TextView text_carnum;

	private TextView text_order_type;

	private TextView text_order_num;

	private TextView text_time;

	private TextView text_info;
	private FlowingLayout layout_imgs;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_repair_order_info);
		oid=getIntent().getStringExtra("oid");
		setTitle("订单详情");
		initView();
		// Loaded only here, not in onResume, so the detail is fetched once each time the activity
		// is created.
		refreshInfo();
	}

	private void initView() {

		text_cartype = (TextView) findViewById(R.id.text_cartype);
		text_pinpai = (TextView) findViewById(R.id.text_pinpai);
		text_carnum = (TextView) findViewById(R.id.text_carnum);
		text_order_type = (TextView) findViewById(R.id.text_order_type);
		text_order_num = (TextView) findViewById(R.id.text_order_num);
		text_time = (TextView) findViewById(R.id.text_time);
		text_info = (TextView) findViewById(R.id.text_info);
		layout_imgs=(FlowingLayout)findViewById(R.id.layout_imgs);

	}

	private void refreshInfo(){

			XConnect getinfo = new XConnect("https://www.repairshop.example/api/v1/fix_order_detail", new XConnect.PostGetInfoListener() {
				@Override
				public void onPostGetText(String text) {
					parseJson(text, new OnParseJSON() {
						@Override
						public void onParseSuccess(JSONObject jsonObject, String str) {

							try {

								// All reads come before any setText. A single missing or mistyped
								// field therefore leaves the whole screen unfilled and shows the
								// exception as a toast.
								JSONObject data = jsonObject.getJSONObject("data");

								int oid = data.getInt("oid");
								String car_plate = data.getString("car_plate");
								int car_type = data.getInt("car_type");
								String car_brand = data.getString("car_brand");
								String car_vehicle = data.getString("car_vehicle");
								String create_time = data.getString("create_time");
								String user_nickname = data.getString("user_nickname");
								int type = data.getInt("type");

								String order_num=data.getString("order_num");
								String detail=data.getString("detail");
								JSONArray imgs = data.getJSONArray("imgs");
								String car_type_name=data.getString("car_type_name");
								String type_name=data.getString("type_name");
								text_cartype.setText(car_type_name);
								text_time.setText(create_time);

								text_carnum.setText(car_plate);
								text_pinpai.setText(car_brand+" "+car_vehicle);
								text_order_type.setText(type_name);
								text_order_num.setText(order_num);
								text_info.setText(detail);
								int size=DisplayUtil.dip2px(OrderRepairActivityInfo.this,80);
								// Clears earlier thumbnails so that a repeated load does not add
								// the images twice.
								layout_imgs.removeAllViews();
								for(int i=0;i<imgs.length();i++){
									CustomImageView img_new=new CustomImageView(OrderRepairActivityInfo.this);
									String url=imgs.getString(i);
									img_new.setImageUrl(url);
									ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(size,size);
									layout_imgs.addView(img_new,layoutParams);
									// Skips the Glide load once the activity is finishing, since
									// the reply can arrive after the user has left. The photo
									// drawable replaces any image that fails to load.
									if(!isFinishing()) {
										Glide.with(OrderRepairActivityInfo.this).load(imgs.getString(i)).error(R.drawable.photo).into(img_new);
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
			// If the intent had no oid extra, the field is null and the concatenation sends the
			// text "null" as the parameter.
			getinfo.addGetParmeter("oid",oid+"");
			getinfo.start();



	}

}
