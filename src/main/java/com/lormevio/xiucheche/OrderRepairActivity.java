/*
 * Shows the repair-order list. Each time the screen resumes, refreshList requests the fix_orders
 * endpoint through XConnect, and the reply handler rebuilds ItemAdapter's list of JSON objects
 * from the data array. ItemAdapter turns each object into a row showing plate, brand, type name,
 * time and nickname. It also gives the row's two buttons the order's oid: one opens
 * OrderRepairActivityInfo with the oid as a string extra, and the other passes it to takeOrder. A
 * progress dialog is shown right after the request is started and is dismissed when the reply text
 * arrives.
 */
package com.lormevio.xiucheche;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.xiucheche.ui.BaseOrderActivityRepairActivity;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.ViewTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRepairActivity extends  BaseOrderActivityRepairActivity implements View.OnClickListener {

	private TextView text_no_order;
	private ListView list;
	/**
	 * Created in initView, which onCreate runs before any onResume refresh; the reply handler and
	 * getView depend on it already existing.
	 */
	ItemAdapter adapter;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_repair_order_repair);
		setTitle("修理订单");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list is fetched when the screen first shows and again
		// after returning from the detail screen.
		refreshList();
	}

	private void initView() {
		adapter=new ItemAdapter(this);
		text_no_order = (TextView) findViewById(R.id.text_no_order);
		list = (ListView) findViewById(R.id.list);
		// The ListView shows the no-order text whenever the adapter reports zero items, including
		// before the first reply arrives.
		list.setEmptyView(text_no_order);
		list.setAdapter(adapter);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	public void refreshList(){
	XConnect getinfo = new XConnect("https://www.repairshop.example/api/v1/fix_orders", new XConnect.PostGetInfoListener() {
		@Override
		public void onPostGetText(String text) {
			dismissDialog();
			parseJson(text, new OnParseJSON() {
				@Override
				public void onParseSuccess(JSONObject jsonObject, String str) {
					try {
						// If data is missing, the exception fires before clear, so the old rows
						// stay on screen. If an array entry is not an object, the list has already
						// been cleared and partly refilled, but notifyDataSetChanged is never
						// reached.
						JSONArray list_data = jsonObject.getJSONArray("data");
						adapter.clear();
						for(int i=0;i<list_data.length();i++){
							JSONObject item=list_data.getJSONObject(i);
							adapter.addItem(item);
						}
						adapter.notifyDataSetChanged();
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
		getinfo.start();
		showProgressDialog("加载中。。。");
	}

	@Override
	public void refreshInfo() {
		refreshList();
	}

	public class ItemAdapter extends BaseAdapter {

		Context context;
		ArrayList<JSONObject>list_info;
		public ItemAdapter(Context context) {
			this.context = context;
			list_info=new ArrayList<>();
		}

		@Override
		public int getCount() {
			return list_info.size();
		}

		public void clear(){
			list_info.clear();
		}

		public void addItem(JSONObject json){
			list_info.add(json);
		}

		@Override
		public Object getItem(int position) {
			return list_info.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call (convertView is not used) and fills it from the JSON
		 * object at position. A missing or mistyped field throws, leaving the fields after it
		 * unset and showing the exception as a toast.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = ViewTool.getView(context, R.layout.list_item_repair_order);
			TextView text_car_number=(TextView) itemView.findViewById(R.id.text_carnum);
			TextView text_car_type=(TextView) itemView.findViewById(R.id.text_cartype);
			TextView text_car_pinpai=(TextView) itemView.findViewById(R.id.text_car_pinpai);
			Button  text_right_type=(Button) itemView.findViewById(R.id.btn_right_type);
			TextView text_car_time=(TextView) itemView.findViewById(R.id.time);
			TextView text_id=(TextView) itemView.findViewById(R.id.text_id);
			TextView text_location=(TextView) itemView.findViewById(R.id.text_location);
			itemView.findViewById(R.id.map);
			final Button btn_ok = (Button) itemView.findViewById(R.id.btn_ok);
			Button btn_look = (Button) itemView.findViewById(R.id.btn_lookinfo);

			JSONObject item=list_info.get(position);
			try {
				final int oid=item.getInt("oid");
				// The oid is stored as a string tag on both buttons, and each click listener reads
				// it back from the clicked view. If oid is missing, neither button gets a
				// listener.
				btn_look.setTag(oid+"");
				btn_ok.setTag(oid+"");

				btn_look.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String oid_str = (String) v.getTag();
						Intent intent=new Intent(OrderRepairActivity.this,OrderRepairActivityInfo.class);
						intent.putExtra("oid",oid_str);
						startActivity(intent);
					}
				});
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//接单
						String oid_str = (String) v.getTag();
						// Passes the button itself along with the id string, so takeOrder has the
						// view that was tapped.
						takeOrder(btn_ok,oid_str);
					}
				});

				String car_plate = item.getString("car_plate");
				int car_type = item.getInt("car_type");
				String car_brand = item.getString("car_brand");
				String car_vehicle = item.getString("car_vehicle");
				String create_time = item.getString("create_time");
				String user_nickname = item.getString("user_nickname");
				int type = item.getInt("type");
				String type_name = item.getString("type_name");

				text_car_number.setText(car_plate);
				text_car_pinpai.setText(car_brand);
				text_car_type.setText(car_vehicle);
				text_car_time.setText(create_time);
				text_id.setText(user_nickname);
				text_right_type.setText(type_name);
				text_car_type.setText(""+item.getString("car_type_name"));

			} catch (JSONException e) {
				e.printStackTrace();
				toast(e.toString());
			}


			return itemView;
		}
	}


}
