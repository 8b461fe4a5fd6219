/*
 * Shows a list of orders from the server, with an order count, a wait-time line, a dial button and
 * a time selector that filters the list. initView wires the selector so that picking a time calls
 * refreshList, which requests the order list with that time. onRefresh instead runs refreshInfo,
 * which requests the unfiltered list and the times that fill the selector. Each successful list
 * reply replaces the ListView's adapter with a new ItemAdapter over the returned "data" array.
 * Each row offers a phone call to the order's mobile number, a detail screen chosen by order type,
 * and the maintenance list keyed by order id.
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

public class RepairMyOrderRepairComppletedFragment extends BaseFragment implements OnRefreshListener {
	private TextView text_ordernum;
    private ListView list;
    private View view;
    /**
     * A new adapter is set on each successful list reply rather than updating the old one.
     */
    ItemAdapter adapter;LinearLayout refreshLayout;
    private TimeSelectView text_time_spring;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_repaircomppleted, container,false);
        initView(view);
        return view;
    }

    /**
     * Must run before any request, because the reply callbacks write to the list, count label and
     * selector assigned here.
     */
    private void initView(View v) {
        text_time_spring = (TimeSelectView) v.findViewById(R.id.text_time_spring);
        text_ordernum = (TextView) v.findViewById(R.id.text_ordernum);
        list = (ListView) v.findViewById(R.id.list);
        TextView text_no_order = (TextView) v.findViewById(R.id.text_no_order);
        // With zero orders, getCount returns 0 and the ListView shows the no-order text instead of
        // rows.
        list.setEmptyView(text_no_order);
        text_time_spring.setOnSelectTimeListener(new TimeSelectView.OnSelectTimeListener() {
            @Override
            public void onSelectTime(String time) {
                refreshList(time);
            }
        });
    }

    /**
     * Adds the time parameter only when time is non-null. A null time requests the same unfiltered
     * list that refreshInfo asks for.
     */
    private void refreshList(String time) {
        XConnect xConnect = new XConnect("http://www.autoservice.example/api/v1/finish_orders", new XConnect.PostGetInfoListener() {


            @Override
            public void onPostGetText(String info) {
                // Dismissed as soon as reply text arrives and before parsing, so success and every
                // error callback all close the dialog.
                dismissDialog();
                parseJson(info, new BaseActivity.OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject root, String message) {
                        try {
                            JSONArray arr = root.getJSONArray("data");
                            adapter = new ItemAdapter(getActivity(), arr);
                            list.setAdapter(adapter);
                            // The count is the array length. For example, three orders in "data"
                            // give 订单数：3.
                            text_ordernum.setText("订单数：" + adapter.getCount());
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
        // The dialog appears only while the fragment is attached to an activity. The request has
        // already started either way.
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
        // Order type picks the screen: 1 is rescue, 2 is repair and 3 is appointment.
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
        // The id is sent as a string extra, so oid 42 becomes "42".
        intent.putExtra("oid", oid + "");
        startActivity(intent);
    }
	/**
	 * Starts the unfiltered order-list request, then the time-list request for the selector. The
	 * two run independently, and each reply callback calls dismissDialog.
	 */
	private void refreshInfo() {
		XConnect xConnect = new XConnect("http://www.autoservice.example/api/v1/finish_orders",new XConnect.PostGetInfoListener() {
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
		XConnect xConnect1 = new XConnect("http://www.autoservice.example/api/v1/finish_time",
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
                                    // Each element must be an object with a "time" string. A bad
                                    // element throws before setTimeList, leaving the selector's
                                    // previous entries in place.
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
		// Here the dialog is shown right after both requests start, without the isAdded check used
		// in refreshList.
		xConnect1.start();showProgressDialog("加载中。。。");
	}
	@Override
	public void onRefresh() {
		// Entry point from OnRefreshListener. It reloads both the orders and the selector times.
		refreshInfo();
	}


	/**
	 * Serves rows straight from the JSONArray it was built with, so positions match array indices.
	 */
	private class ItemAdapter extends BaseAdapter{
		JSONArray array_list;Context context;

		public ItemAdapter(Context context,JSONArray array_list) {
			this.context = context;this.array_list = array_list;
		}
		@Override
		public int getCount() {
			return array_list.length();
		}

		@Override
		public JSONObject getItem(int i) {
			// On failure, such as an out-of-range index or a non-object element, this toasts the
			// error and returns null.
			JSONObject item = null;
			try {
				item = array_list.getJSONObject(i);

			} catch (JSONException e) {
				e.printStackTrace();
				toast(e.toString());
			}
			return item;
		}

		@Override
		public long getItemId(int i) {
			// The row id is just the position.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A fresh row is inflated on every call and the passed view is not reused, so each row
			// has its own holder and listeners.
			view = ViewTool.getView(context, R.layout.list_item_repaircompleted);
			ViewHolder holder = new ViewHolder(view);
			JSONObject item = getItem(i);
			try {
				// Each key read here must exist with the right type. The first missing one throws,
				// a toast shows the error, and the remaining fields keep their layout defaults.
				final int oid = item.getInt("oid");
				String car_plate = item.getString("car_plate");
				int car_type = item.getInt("car_type");
				String car_brand = item.getString("car_brand");
				String car_vehicle = item.getString("car_vehicle");
				String create_time = item.getString("create_time");
				String user_nickname = item.getString("user_nickname");
				final int type = item.getInt("type");
				// Final so the dial listener below can capture this row's number.
				final String mobile = item.getString("mobile");
				String car_type_name = item.getString("car_type_name");
				String type_name = item.getString("type_name");
				String wait_time = item.getString("wait_time");
				// Hides the wait-time line for a Java null, the literal text "null" or an empty
				// string, and otherwise shows the text. So "" hides the line, while "15" shows
				// "15". Both branches set visibility explicitly.
				if (wait_time == null || wait_time.equals("null") || wait_time.equals("")) {
					holder.text_info.setVisibility(View.GONE);
				} else {

					holder.text_info.setVisibility(View.VISIBLE);
					holder.text_info.setText(wait_time);
				}

				holder.text_carnum.setText(car_plate);
				holder.text_cartype.setText(car_type_name);
				// Brand and model are joined by one space, e.g. "Brand" and "X5" give "Brand X5".
				holder.text_car_pinpai.setText(car_brand + " " + car_vehicle);// 品牌
				if (type == 1) {
					// 判断类型,如果是救援.才显示地点
					String address = item.getString("address");
                    holder.text_location.setText(address);
					holder.layout_address.setVisibility(View.VISIBLE);
				} else {
					holder.layout_address.setVisibility(View.GONE);
				}
                // The badge text comes straight from the server's type_name, not from the numeric
                // type.
                holder.btn_right_type.setText(type_name);
                holder.time.setText(create_time);

				// 设置点击事件

				holder.btn_tell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
                        diallPhone(mobile);
					}
				});
				// Uses the final type and oid captured for this row, so each click acts on the
				// order the row shows.
				holder.btn_lookinfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
                        lookInfo(type, oid);// 查看详情
					}
				});
				holder.btn_looklist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens the maintenance list for this order, with the id as a string extra
						// in the same way as lookInfo.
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
		 * Finds each subview once per row when the holder is built. An id absent from the layout
		 * gives null from findViewById.
		 */
		class ViewHolder {
			View view;
			TextView text_carnum;
			TextView text_cartype;
			TextView text_car_pinpai;
			Button btn_right_type;
			TextView time;
			TextView text_id;
			LinearLayout layout_address;
			TextView text_location;
			LinearLayout btn_lookinfo;
			LinearLayout btn_tell;
			LinearLayout btn_looklist;
			LinearLayout btn_ok;
			TextView text_info;

			ViewHolder(View v) {
				view = v;
				text_carnum = (TextView) view.findViewById(R.id.text_carnum);
				text_cartype = (TextView) view.findViewById(R.id.text_cartype);
				text_car_pinpai = (TextView) view.findViewById(R.id.text_car_pinpai);
				btn_right_type = (Button) view.findViewById(R.id.btn_right_type);
				time = (TextView) view.findViewById(R.id.time);
				text_id = (TextView) view.findViewById(R.id.text_id);
				layout_address = (LinearLayout) view.findViewById(R.id.layout_address);
				text_location = (TextView) view.findViewById(R.id.text_location);
				btn_lookinfo = (LinearLayout) view.findViewById(R.id.btn_lookinfo);
				btn_tell = (LinearLayout) view.findViewById(R.id.btn_tell);
				btn_looklist = (LinearLayout) view.findViewById(R.id.btn_looklist);
				btn_ok = (LinearLayout) view.findViewById(R.id.btn_ok);
				text_info = (TextView) view.findViewById(R.id.text_info);
			}
		}

	}

}
