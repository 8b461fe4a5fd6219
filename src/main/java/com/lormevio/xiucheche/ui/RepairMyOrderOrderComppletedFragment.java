/*
 * Shows a list of orders from the server, with an order count and a time selector that filters the
 * list. Picking a time in the TimeSelectView calls refreshList, which requests the order list with
 * that time as a parameter. onRefresh instead runs refreshInfo, which requests the unfiltered list
 * and, separately, the times that fill the selector. Each successful list reply replaces the
 * ListView's adapter with a new ItemAdapter over the returned "data" array. Each row's buttons
 * open either a detail screen chosen by the order type or the maintenance list, both keyed by the
 * order id.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.GetMaintainListActivity;
import com.lormevio.xiucheche.OnRefreshListener;
import com.lormevio.xiucheche.OrderAppintmentActivityInfo;
import com.lormevio.xiucheche.OrderRepairActivityInfo;
import com.lormevio.xiucheche.OrderRescueActivityInfo;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.ViewTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairMyOrderOrderComppletedFragment extends BaseFragment implements OnRefreshListener {
	/**
	 * The list, selector and count label are assigned only in onCreateView, and the request
	 * callbacks use them, so every request assumes the view already exists.
	 */
	ListView list;
	TimeSelectView text_time_spring;
	/**
	 * A new adapter is set on every successful list reply rather than updating the old one in
	 * place.
	 */
	ItemAdapter adapter;TextView text_ordernum;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.fragment_order_ordercompleted_repair, container, false);
		list = (ListView) inflate.findViewById(R.id.list);
		TextView text_no_order = (TextView) inflate.findViewById(R.id.text_no_order);
		// When "data" is an empty array, getCount returns 0 and the ListView shows the no-order
		// text instead of rows.
		list.setEmptyView(text_no_order);
		text_time_spring = (TimeSelectView) inflate.findViewById(R.id.text_time_spring);
		text_ordernum = (TextView) inflate.findViewById(R.id.text_ordernum);
		// Each time chosen in the selector starts a new filtered request. The selector's own
		// entries come from refreshInfo.
		text_time_spring.setOnSelectTimeListener(new TimeSelectView.OnSelectTimeListener() {
			@Override
			public void onSelectTime(String time) {
				refreshList(time);
			}
		});
		return inflate;
	}

	/**
	 * Adds the time parameter only when time is non-null, so a null time requests the same
	 * unfiltered list as refreshInfo.
	 */
	private void refreshList(String time) {
		XConnect xConnect = new XConnect("http://www.autoservice.example/api/v1/over_orders", new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String info) {
				// Dismissed as soon as reply text arrives and before parsing, so the dialog closes
				// on success and on each error callback alike.
				dismissDialog();
				parseJson(info, new BaseActivity.OnParseJSON() {
					@Override
					public void onParseSuccess(JSONObject root, String message) {
						try {
							JSONArray data = root.getJSONArray("data");
							adapter = new ItemAdapter(getActivity(),data);
							list.setAdapter(adapter);
							// The count is the array length. For example, a "data" array of three
							// orders shows 订单数：3.
							text_ordernum.setText("订单数："+adapter.getCount());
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
		if (time != null) {
			xConnect.addGetParmeter("time", time);
		}
		xConnect.start();
		// The dialog is shown only while the fragment is attached to an activity. The request has
		// already been started either way.
		if(isAdded()){
			showProgressDialog("加载中。。。");
		}
	}

	/**
	 * 查看详情
	 *
	 * @param type
	 * @param oid
	 */
	public void lookInfo(int type, int oid) {
		// Order type picks the detail screen: 1 opens the rescue screen, 2 the repair screen and 3
		// the appointment screen.
		Intent intent = null;
		if (type == 1) {
			// 救援
			intent = new Intent(getActivity(), OrderRescueActivityInfo.class);
		}
		if (type == 3) {
			// 预约
			intent = new Intent(getActivity(), OrderAppintmentActivityInfo.class);
		}
		if (type == 2) {
			// 维修
			intent = new Intent(getActivity(), OrderRepairActivityInfo.class);
		}
		// The id goes out as a string extra, so oid 42 becomes "42".
		intent.putExtra("oid", oid + "");
		startActivity(intent);
	}
	/**
	 * Starts two independent requests: the order list with no time parameter, and the time list
	 * for the selector. Each reply callback calls dismissDialog on its own.
	 */
	private void refreshInfo() {
		XConnect xConnect = new XConnect("http://www.autoservice.example/api/v1/over_orders",new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String info) {
				dismissDialog();
				parseJson(info, new BaseActivity.OnParseJSON() {
					@Override
					public void onParseSuccess(JSONObject root, String message) {
						try {
							JSONArray data = root.getJSONArray("data");
							adapter = new ItemAdapter(getActivity(),data);
							list.setAdapter(adapter);
							text_ordernum.setText("订单数："+adapter.getCount());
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
		xConnect.start();
		XConnect xconnect = new XConnect("http://www.autoservice.example/api/v1/over_time",
				new XConnect.PostGetInfoListener() {

					@Override
					public void onPostGetText(String info) {
						dismissDialog();
						parseJson(info, new BaseActivity.OnParseJSON() {
							@Override
							public void onParseSuccess(JSONObject root, String message) {
								try {
									JSONArray data = root.getJSONArray("data");
									ArrayList<String> timeList = new ArrayList<String>();
									// Each element must be an object with a "time" string. One bad
									// element throws before setTimeList, so the selector keeps its
									// previous entries.
									for (int i = 0; i < data.length(); i++) {
										JSONObject item = data.getJSONObject(i);
										timeList.add(item.getString("time"));
									}
									text_time_spring.setTimeList(timeList);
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
		xconnect.start();
		if(isAdded())
			showProgressDialog("加载中。。。");
	}

	@Override
	public void onRefresh() {
		// Entry point from OnRefreshListener. It reloads both the orders and the selector times.
		refreshInfo();
	}

	/**
	 * Reads the JSONArray it was built with on each call, so list positions map one-to-one to
	 * array indices.
	 */
	class ItemAdapter extends BaseAdapter {
		JSONArray arrar_list;Context context;

		public ItemAdapter(Context context,JSONArray arrar_list) {
			this.arrar_list = arrar_list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return arrar_list.length();
		}

		@Override
		public JSONObject getItem(int i) {
			// Returns null when the index holds no object, such as an out-of-range position or a
			// non-object element.
			JSONObject item = null;
			try {
				item = arrar_list.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return item;
		}

		@Override
		public long getItemId(int i) {
			// The row id is simply the position.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

            // Inflates a new row on each call without reusing the passed view, so each row gets
            // its own ViewHolder and listeners.
            view = ViewTool.getView(context,R.layout.list_item_order_ordercompleted_repair);
			ViewHolder holder = new ViewHolder(view);
			JSONObject item = getItem(i);
			try {
				// Each of these keys must be present with the right type. The first missing one
				// throws, a toast shows the error, and the rest of the row keeps its layout
				// defaults.
				final int oid = item.getInt("oid");
				String car_plate = item.getString("car_plate");
				final int car_type = item.getInt("car_type");
				String car_brand = item.getString("car_brand");
				String car_vehicle = item.getString("car_vehicle");
				String create_time = item.getString("create_time");
				String user_nickname = item.getString("user_nickname");
				final int type = item.getInt("type");
				String car_type_name = item.getString("car_type_name");
				String type_name = item.getString("type_name");
				String pay_type_name = item.getString("pay_type_name");
				String actual_price = item.getString("actual_price");

				holder.text_carnum.setText(car_plate);
				holder.text_cartype.setText(car_type_name);
				// Brand and model are joined by one space, e.g. "Brand" and "X5" give "Brand X5".
				holder.text_car_kuanshi.setText(car_brand + " " + car_vehicle);
				holder.text_time.setText(create_time);
				// Only rescue orders show the location row. Both branches set
				// visibility, so the row never depends on the layout's default.
				if (type == 1) {
					// Read only for type 1, so other order types need no "address" key.
					String address = item.getString("address");
					holder.text_location.setText(address);
					holder.layout_location.setVisibility(View.VISIBLE);
				} else {
					holder.layout_location.setVisibility(View.GONE);
				}
				holder.text_money.setText(actual_price);
				holder.text_payment_mode.setText(pay_type_name);
				holder.text_name.setText(user_nickname);

				// The listeners capture this row's final type and oid, so a click always acts on
				// the order shown in that row.
				holder.layout_lookinfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						lookInfo(type, oid);// 查看详情
					}
				});
				holder.layout_looklist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens the maintenance list for this order, passing the id as a string
						// extra in the same way as lookInfo.
						Intent intent = new Intent(getActivity(), GetMaintainListActivity.class);
						intent.putExtra("oid", oid + "");
						startActivity(intent);
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
				toast(e.toString());
			}

			return view;
		}
		/**
		 * Looks up the row's subviews once, when the row is built. Any id absent from the layout
		 * yields null from findViewById.
		 */
		class ViewHolder {
			View view;
			TextView text_name;
			TextView text_carnum;
			TextView text_cartype;
			TextView text_car_kuanshi;
			Button btn_right_type;
			TextView text_time;
			LinearLayout layout_id;
			TextView text_location;

			LinearLayout layout_location;
			TextView text_money;
			TextView text_payment_mode;
			LinearLayout layout_lookinfo;
			LinearLayout layout_looklist;

			ViewHolder(View v) {
				view = v;
				text_name = (TextView) view.findViewById(R.id.text_name);
				text_carnum = (TextView) view.findViewById(R.id.text_carnum);
				text_cartype = (TextView) view.findViewById(R.id.text_cartype);
				text_car_kuanshi = (TextView) view.findViewById(R.id.text_car_kuanshi);
				btn_right_type = (Button) view.findViewById(R.id.btn_right_type);
				text_time = (TextView) view.findViewById(R.id.text_time);
				layout_id = (LinearLayout) view.findViewById(R.id.layout_id);
				text_location = (TextView) view.findViewById(R.id.text_location);
				layout_location = (LinearLayout) view.findViewById(R.id.layout_location);
				text_money = (TextView) view.findViewById(R.id.text_money);
				text_payment_mode = (TextView) view.findViewById(R.id.text_payment_mode);
				layout_lookinfo = (LinearLayout) view.findViewById(R.id.layout_lookinfo);
				layout_looklist = (LinearLayout) view.findViewById(R.id.layout_looklist);
			}
		}
	}

}
