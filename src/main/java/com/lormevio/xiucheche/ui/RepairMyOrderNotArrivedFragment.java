/*
 * Lists orders whose customers have not yet arrived at the shop, loaded from the server into a
 * ListView with pull-to-refresh. Each successful refresh builds a new ItemAdapter from the reply's
 * "data" array and destroys the maps of the previous one first. Rows of type 1 show a static map
 * of the order location; tapping the map opens LocationUtil's navigation dialog. The confirm
 * button in each row posts the order id, and acknowledging the success dialog reloads the list.
 * The fragment forwards its pause, resume and destroy events to the adapter, which passes them to
 * the map view of every row it has created.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.OnRefreshListener;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.utils.LocationUtil;
import com.lormevio.xiucheche.utils.XConnect;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.xl.game.math.Str;
import com.xl.game.tool.ViewTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also implements the app's own refresh interface; its onRefresh performs the same reload as a
 * pull gesture.
 */
public class RepairMyOrderNotArrivedFragment extends BaseFragment implements
		OnRefreshListener {
	LocationUtil locationUtil;
	ListView listView;
	SmartRefreshLayout refreshLayout;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order_not_arrived_repair,
				container, false);
		listView = (ListView) v.findViewById(R.id.list);
		TextView textView = (TextView) v.findViewById(R.id.text_no_order);
		// The empty view shows while there is no adapter yet or the loaded array has zero entries.
		listView.setEmptyView(textView);
		refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refreshlayout);
		// The pull gesture only starts the request; the refresh indicator is closed later by the
		// parse callbacks.
		refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				refreshInfo();
			}
		});
		
		// The cast requires the host to be a BaseActivity. Location starts here and stops in
		// onDestroyView, covering the time rows can open the navigation dialog.
		locationUtil = new LocationUtil((BaseActivity) getActivity());
		locationUtil.init();
		locationUtil.start();

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The adapter stays null until the first successful load, so there are no maps to pause
		// before then.
		if (adapter != null) {
			adapter.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.onResume();
		}
	}

	@Override
	public void onDestroyView() {
		// Location updates stop together with the view, which is the time they start in
		// onCreateView.
		locationUtil.stop();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Releases the map views of all rows the adapter has created.
		if (adapter != null) {
			adapter.destory();
		}
		super.onDestroy();
	}

	/*
	 * 刷新接单列表
	 */
	private void refreshInfo() {
		// The request runs asynchronously; the progress dialog opens after start() and is closed
		// in the reply callback.
		final String url = "http://www.service.example/api/v1/before_orders";
		XConnect connect = new XConnect(url, new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String info) {
				// The dialog is dismissed before parsing, so it closes on success and on either
				// error.
				dismissDialog(); 
				parseJson(info, new BaseActivity.OnParseJSON() {
					@Override
					public void onParseSuccess(JSONObject json,String info) {
						// The indicator is marked successful before the array is read, so a reply
						// without "data" still ends the pull as successful.
						refreshLayout.finishRefresh(true);  //刷新完成
						try {
							if (listView == null) {
								return;
							}
							JSONArray array = json.getJSONArray("data");
							// 旧列表的地图先销毁
							if (adapter != null) {
								// The old adapter's row views each hold a map view; they are
								// destroyed before the adapter is replaced because nothing reaches
								// them afterwards.
								adapter.destory();
							}
							adapter = new ItemAdapter(getActivity(), array);
							listView.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
							toast(e.toString());
						}
					}

					@Override
					public void onMessageError(String message) {
						toast(message);
						// finishRefresh is guarded by isAdded, which the success path does not
						// check.
						if (isAdded()) {
							refreshLayout.finishRefresh(false);  //刷新失败
						}
					}

					@Override
					public void onJSONParseError(JSONException exception) {
						toast(exception.toString());
						if (isAdded()) {
							refreshLayout.finishRefresh(false);  //刷新失败
						}
					}
				});
			}
		});
		connect.start();
		// The dialog is only shown while the fragment is attached.
		if (isAdded()) {
			showProgressDialog("加载中。。。");
		}
	}

	/**
	 * Posts the order id as "oid"; on success it shows a dialog that cannot be cancelled, and its
	 * OK button reloads the list so the confirmed order is dropped from it.
	 */
	public void confirm_ahead(String id) {
		final String url = "http://www.service.example/api/v1/confirm_ahead";
		XConnect connect = new XConnect(url, new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String info) {
				dismissDialog(); // 取消请求提示框
				parseJson(info, new BaseActivity.OnParseJSON() {
					@Override
					public void onParseSuccess(JSONObject json,String info) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						// With cancelable set to false, the OK button is the only way out, so the
						// list always reloads after a confirmation.
						builder.setTitle("提示").setMessage("已确认到店")
								.setCancelable(false)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										refreshInfo();
									}
								}).create().show();
					}
 
					@Override
					public void onMessageError(String message) {
						toast(message);
					}

					@Override
					public void onJSONParseError(JSONException exception) {
						toast(exception.toString());
					}
				});
			}
		});
		// The parameter has to be added before start() sends the request.
		connect.addPostParmeter("oid", id);
		connect.start();
		showProgressDialog("请稍候。。。");
	}

	/**
	 * Replaced on every successful refresh; onPause, onResume and onDestroy look at it.
	 */
	ItemAdapter adapter;

	/**
	 * Wraps the reply array directly; list_view records every row view the adapter creates, so map
	 * lifecycle calls can reach all of them, including rows scrolled off screen.
	 */
	public class ItemAdapter extends BaseAdapter {
		JSONArray array_info;
		ArrayList<View> list_view;
		Context context;

		public ItemAdapter(Context context, JSONArray array) {
			array_info = array;
			this.context = context;
			list_view = new ArrayList<View>();
		}

		/**
		 * Builds a throwaway ViewHolder for each recorded row only to reach its map view.
		 */
		public void onPause() {
			for (int i = 0; i < list_view.size(); i++) {
				ViewHolder holder = new ViewHolder(list_view.get(i));
				holder.map.onPause();
			}
		}

		public void onResume() {
			for (int i = 0; i < list_view.size(); i++) {
				ViewHolder holder = new ViewHolder(list_view.get(i));
				holder.map.onResume();
			}
		}

		@Override
		public int getCount() {
			// The row count is the array length, so an empty array shows the empty view.
			return array_info.length();
		}

		@Override
		public JSONObject getItem(int position) {
			// Returns null when the entry at this position is not a JSON object.
			try {
				return array_info.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
				toast(e.toString());
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// New rows are tagged with themselves and recorded in list_view; recycled rows come
			// back through their tag. So list_view grows only when the ListView asks for a fresh
			// row.
			if (convertView == null) {
				v = ViewTool.getView(context,
						R.layout.list_item_order_not_arrived_repair);
				v.setTag(v);
				list_view.add(v);
			} else {
				v = (View) convertView.getTag();
			}

			JSONObject object = getItem(position);
			// The holder looks up the child views again on every bind, because views are not
			// cached in the tag.
			final ViewHolder holder = new ViewHolder(v);
			try {
				// Every key read here is required; a missing one jumps to the catch at the end and
				// leaves the row partly showing the previous order's values.
				final int oid = object.getInt("oid");
				String car_plate = object.getString("car_plate");
				object.getInt("car_type");
				String car_brand = object.getString("car_brand");
				String car_vehicle = object.getString("car_vehicle");
				String create_time = object.getString("create_time");
				String user_nickname = object.getString("user_nickname");
				final int type = object.getInt("type");
				// The mobile number is stored as a JSON number, so it is read as a long and turned
				// into text, for example 123 becomes "123".
				final String mobile = object.getLong("mobile") + "";
				String car_type_name = object.getString("car_type_name");
				String type_name = object.getString("type_name");

				holder.text_carnum.setText(car_plate);
				holder.text_cartype.setText(car_type_name);
				holder.text_car_pinpai.setText(car_brand + " " + car_vehicle);
				holder.btn_right_type.setText(type_name);
				holder.time.setText(create_time);
				holder.text_id.setText(user_nickname);

				// Both listeners are set again on every bind, so a recycled row acts on the order
				// it currently shows.
				holder.btn_tell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						diallPhone(mobile);
					}
				});
				holder.btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirm_ahead(oid + "");
					}
				});
				/*** 地图定位 ***/
				if (type == 1) {
					// Only type 1 orders are read for lng, lat and address; those rows show the
					// map and the address line.
					final String lng = object.getString("lng");
					final String lat = object.getString("lat");
					final String address = object.getString("address");
					holder.map.setVisibility(View.VISIBLE);
					holder.layout_location.setVisibility(View.VISIBLE);
					holder.text_location.setText(address);
					// Coordinates that cannot be parsed hide the map, but the address line stays
					// visible.
					try {

						LatLng point = new LatLng(new Double(lat), new Double(
								lng));
						// The my-location layer is used as a marker for the order's coordinates,
						// not for the device position.
						holder.map.getMap().setMyLocationEnabled(true);
						BitmapDescriptor currentMarker = BitmapDescriptorFactory
								.fromResource(R.drawable.location_light);
						// Normal mode without a direction arrow, a custom marker icon, and two
						// ARGB colours for the accuracy circle's fill and stroke.
						MyLocationConfiguration config = new MyLocationConfiguration(
								MyLocationConfiguration.LocationMode.NORMAL, false, currentMarker,
								0xAAFFFF88, 0xAA00FF00);
						holder.map.getMap()
								.setMyLocationConfiguration(config);

						UiSettings uiSettings = holder.map.getMap()
								.getUiSettings();
						// All gestures are turned off so the map acts as a static preview and taps
						// reach the click listener below.
						uiSettings.setScrollGesturesEnabled(false);
						uiSettings.setZoomGesturesEnabled(false);
						uiSettings.setOverlookingGesturesEnabled(false);
						uiSettings.setAllGesturesEnabled(false);

						// Moves the camera to centre on the order point; only the target is set in
						// the builder.
						MapStatusUpdate u = MapStatusUpdateFactory
								.newMapStatus(new MapStatus.Builder().target(
										point).build());
						holder.map.getMap().setMapStatus(u);

						// An accuracy of 0.01 keeps the accuracy circle tiny, so mostly the marker
						// icon shows at the point.
						final MyLocationData locData = new MyLocationData.Builder()
								// 此处设置开发者获取到的方向信息，顺时针0-360
								.accuracy(0.01f).latitude(Str.atodouble(lat))
								.longitude(Str.atodouble(lng)).direction(0)
								.build();
						holder.map.getMap().setMyLocationData(locData);
						// A tap parses the same strings again and passes them with the address to
						// the navigation dialog.
						holder.map.getMap().setOnMapClickListener(
								new BaiduMap.OnMapClickListener() {

									@Override
									public boolean onMapPoiClick(MapPoi poi) {
										// Returning false leaves point-of-interest taps unhandled.
										return false;
									}

									@Override
									public void onMapClick(LatLng clicked) {
										double la, ln;
										try {
											la = new Double(lat);
											ln = new Double(lng);
											locationUtil.navigationDialog(la,
													ln, address);
										} catch (NumberFormatException e) {
											e.printStackTrace();
											toast(e.toString());
										}
									}
								});
					} catch (NumberFormatException e) {
						e.printStackTrace();
						holder.map.setVisibility(View.GONE);
						toast(e.toString());
					}
				} else {
					// Both are hidden explicitly because a recycled row may still be showing a
					// previous order's map.
					holder.map.setVisibility(View.GONE);
					holder.layout_location.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return v;
		}

		/**
		 * Destroys the map of every recorded row; after this the adapter's rows must not be shown
		 * again, which is why refreshInfo replaces it.
		 */
		public void destory() {
			for (int i = 0; i < list_view.size(); i++) {
				ViewHolder holder = new ViewHolder(list_view.get(i));
				holder.map.onDestroy();
			}

		}
	}

	/**
	 * Finds each child view when it is built and hides the map's zoom buttons every time; it keeps
	 * no state between binds.
	 */
	class ViewHolder {
		View view;
		TextView text_carnum;
		TextView text_cartype;
		TextView text_car_pinpai;
		TextView time;
		TextView text_id;
		Button btn_right_type;
		Button btn_ok;
		LinearLayout layout_location;
		Button btn_tell;
		TextureMapView map;
		TextView text_location;

		ViewHolder(View v) {
			view = v;
			text_carnum = (TextView) view.findViewById(R.id.text_carnum);
			text_cartype = (TextView) view.findViewById(R.id.text_cartype);
			text_car_pinpai = (TextView) view
					.findViewById(R.id.text_car_pinpai);
			btn_right_type = (Button) view.findViewById(R.id.btn_right_type);
			time = (TextView) view.findViewById(R.id.time);
			text_id = (TextView) view.findViewById(R.id.text_id);
			text_location = (TextView) view.findViewById(R.id.text_location);
			map = (TextureMapView) view.findViewById(R.id.map);
			btn_ok = (Button) view.findViewById(R.id.btn_ok);
			layout_location = (LinearLayout) view
					.findViewById(R.id.layout_location);
			btn_tell = (Button) view.findViewById(R.id.btn_tell);
			map.showZoomControls(false);
		}

	}

	@Override
	public void onRefresh() {
		refreshInfo();
	}
}
