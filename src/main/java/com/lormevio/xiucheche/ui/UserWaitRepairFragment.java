/*
 * Shows the user's orders that are waiting for repair, in a list. getOrderList, also called
 * through onRefresh, fetches the orders over the network behind a progress dialog and wraps the
 * returned "data" array in a new ItemAdapter. Each row is built from one JSON object; accepted
 * orders (status 2) show the repairer and a fixed map preview, and tapping the map opens
 * navigation through the fragment's LocationUtil. Tapping a row opens OrderInfoActivity for that
 * order's oid. LocationUtil is started when the view is created and stopped when it is destroyed.
 */
package com.lormevio.xiucheche.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.OnRefreshListener;
import com.lormevio.xiucheche.OrderInfoActivity;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.utils.LocationUtil;
import com.lormevio.xiucheche.utils.XConnect;
import com.lormevio.xiucheche.view.CircleImageView;
import com.xl.game.math.Str;
import com.xl.game.tool.ViewTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWaitRepairFragment extends BaseFragment implements OnRefreshListener{
	ListView listView;
	/**
	 * Footer hint added once in onCreateView; each load toggles its visibility so it shows only
	 * when the fetched array is empty.
	 */
	TextView foolTextView;
	/**
	 * Null until the first successful load; every load replaces it with a new ItemAdapter over the
	 * fresh array.
	 */
	ItemAdapter	adapter;
	/**
	 * Created and started in onCreateView and stopped in onDestroyView; rows call it to open a
	 * navigation dialog when their map is tapped.
	 */
	LocationUtil locationUtil;
	TextView text_no_order;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_waitrepair_user, container, false);
		listView = (ListView)view.findViewById(R.id.list);
		text_no_order = (TextView)view.findViewById(R.id.text_no_order);
		listView.setEmptyView(text_no_order);
		// LocationUtil takes the host as a BaseActivity, so this fragment must be attached to one;
		// init runs before start.
		locationUtil = new LocationUtil((BaseActivity)getActivity());
		locationUtil.init();
		locationUtil.start();
		
		foolTextView = createHintTextView("没有修理任务");
		// The footer is added before any adapter is set, so it is already in place for every later
		// setAdapter call.
		listView.addFooterView(foolTextView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The footer has a position too: at a position equal to the array length,
				// getJSONObject throws, getItem returns null and the click is ignored. Example:
				// with 3 orders the footer is position 3, which gives null.
				JSONObject jsonObject = adapter.getItem(position);
				if (jsonObject!=null){
					Intent intent = new Intent(getActivity(),OrderInfoActivity.class);
					// order_status 0 is passed for orders opened from this waiting-repair list.
					intent.putExtra("order_status",0);
					try {
						// If oid is missing, the error is toasted and the activity still starts,
						// only without an oid extra.
						intent.putExtra("oid",jsonObject.getInt("oid"));
					} catch (JSONException e) {
						e.printStackTrace();
						toast(e.toString());
					}
					startActivity(intent);
				}
			}
		});
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Pairs with start in onCreateView so that location updates end together with the view.
		locationUtil.stop();
		super.onDestroyView();
	}

	public void getOrderList() {
		// start() runs the request asynchronously; the listener receives the response text and
		// first dismisses the progress dialog shown below.
		new XConnect("https://api.repairshop.example/api/v1/u_wait_orders",new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String data) {
				dismissDialog();
				parseJson(data, new BaseActivity.OnParseJSON() {
					@Override
					public void onParseSuccess(JSONObject jsonObject, String message) {
						try {
							// A missing or non-array "data" field raises JSONException, which is
							// toasted and leaves the previous adapter in place.
							JSONArray list_data = jsonObject.getJSONArray("data");
							adapter = new ItemAdapter(getActivity(),list_data);
							// The footer hint is visible only for an empty result; for example,
							// data [] gives a count of 0 and VISIBLE.
							if (adapter.getCount() == 0) {
								foolTextView.setVisibility(View.VISIBLE);
							} else {
								foolTextView.setVisibility(View.GONE);
							}
							listView.setAdapter(adapter);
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
		}).start();
		// The dialog is shown after the request has started, and only while the fragment is
		// attached to its activity.
		if (isAdded()) {
			showProgressDialog("加载中。。。");
		}
	}

	@Override
	public void onRefresh() {
		getOrderList();
	}

	/**
	 * Adapter over the raw JSON array; each row reads its fields directly from the JSON object at
	 * its position.
	 */
	class ItemAdapter extends BaseAdapter {
		Activity activity;
		JSONArray array_list;

		public ItemAdapter(Activity activity, JSONArray array_list) {
			super();
			this.activity = activity;
			this.array_list = array_list;
		}

		@Override
		public int getCount() {
			return array_list.length();
		}

		@Override
		public JSONObject getItem(int position) {
			try {
				return array_list.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row view and ViewHolder are built on every call and convertView is ignored, so
			// each row gets its own map view.
			View view = ViewTool.getView(activity, R.layout.list_item_waitrepair_user);
			JSONObject item = getItem(position);
			ViewHolder holder = new ViewHolder(view);
			// A missing required field stops the row setup at that point and toasts the error;
			// views not yet filled keep their layout defaults.
			try {
				int status = item.getInt("status");
				int oid = item.getInt("oid");
				String carnum = item.getString("car_plate");
				int car_type = item.getInt("car_type");
				String car_kuanshi = item.getString("car_brand");
				car_kuanshi += " " + item.getString("car_vehicle");
				String time = item.getString("create_time");

				int order_type = item.getInt("type");
				String order_num = item.getString("order_num");

				// Status 2 orders have an assigned repairer: the status area shows the repairer's
				// name, avatar, score and order count, and the map preview is enabled.
				if (status == 2) {
					holder.layout_status.setVisibility(View.VISIBLE);
					String username = item.getString("accept_username");
					String avatar = item.getString("avatar");
					// mobile is final so that the click listener can capture it for dialling.
					final String mobile = item.getString("mobile");
					double scoring = item.getDouble("scoring");
					// optInt gives 0 when total_order is absent, unlike the getX calls, which
					// throw.
					int total_order = item.optInt("total_order");
					// Glide loading is skipped once the activity is finishing; the avatar drawable
					// is shown when loading fails.
					if (!activity.isFinishing()) {
						Glide.with(activity).load(avatar).error(R.drawable.avatar).into(holder.img_avatar);
					}
					holder.text_repair_id.setText(username);
					// The score is shown with two decimals; for example, 4.5 becomes 4.50.
					String strScore = String.format("%.2f", scoring);
					holder.text_score.setText(strScore);
					holder.text_order.setText(""+total_order);
					//拨打电话
					holder.img_phone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							diallPhone(mobile);
						}
					});

					holder.map.setVisibility(View.VISIBLE);
					final String address = item.getString("address");
					final String lat = item.getString("lat");
					final String lng = item.getString("lng");

					// The address row is hidden here; the type 1 check further down can show it
					// again.
					holder.layout_damaged_location.setVisibility(View.GONE);
					try {

						// An unparseable lat or lng throws NumberFormatException, which is caught
						// below and hides the map for this row.
						double latitude = new Double(lat);
						double longitude = new Double(lng);
						LatLng point = new LatLng(latitude, longitude);

						holder.map.getMap().setMyLocationEnabled(true);
						//定位图标
						BitmapDescriptor currentMarker = BitmapDescriptorFactory
								.fromResource(R.drawable.location_light);
						//构造定位数据
						MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
						MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, false, currentMarker,
								0xAAFFFF88, 0xAA00FF00);
						holder.map.getMap().setMyLocationConfiguration(config);
						UiSettings uiSettings = holder.map.getMap().getUiSettings();
						// With all gestures disabled, the row map stays a fixed preview centred on
						// the order; taps still reach the map click listener.
						uiSettings.setScrollGesturesEnabled(false);
						uiSettings.setZoomGesturesEnabled(false);
						uiSettings.setOverlookingGesturesEnabled(false);
						uiSettings.setAllGesturesEnabled(false);


						MapStatusUpdate msu = MapStatusUpdateFactory.
								newMapStatus(new MapStatus.Builder().target(point).build());
						holder.map.getMap().setMapStatus(msu);

						//定位地址
						MyLocationData locData = new MyLocationData.Builder().accuracy(0.01f)
								// 此处设置开发者获取到的方向信息，顺时针0-360
								.latitude(Str.atodouble(lat)).longitude(Str.atodouble(lng)).direction(0).build();
						//设置定位数据
						holder.map.getMap().setMyLocationData(locData);

						// Tapping the preview parses the captured coordinates again and opens
						// LocationUtil's navigation dialog to the order address; POI taps are not
						// consumed.
						holder.map.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
							@Override
							public void onMapClick(LatLng latLng) {
								try {
									Double destinationLatitude = new Double(lat);
									Double destinationLongitude = new Double(lng);
									locationUtil.navigationDialog(destinationLatitude, destinationLongitude, address);
								} catch (NumberFormatException e) {
									e.printStackTrace();
									toast(e.toString());
								}

							}

							@Override
							public boolean onMapPoiClick(MapPoi mapPoi) {
								return false;
							}
						});
					} catch (NumberFormatException e) {
						e.printStackTrace();
						holder.map.setVisibility(View.GONE);
						toast(e.toString());
					}
				}
				else {
					// Orders that are not accepted show neither the map nor the address here.
					holder.map.setVisibility(View.GONE);
					holder.layout_damaged_location.setVisibility(View.GONE);
				}
				// These shared fields are set for every status, but a JSONException earlier in the
				// status branch skips them.
				String car_type_name = item.getString("car_type_name");
				String order_type_name = item.getString("type_name");
				holder.text_carnum.setText(carnum);
				holder.text_cartype.setText(car_type_name);
				holder.car_kuanshi.setText(car_kuanshi);
				holder.btn_order_type.setText(order_type_name);
				holder.text_time.setText(time);

				// This check runs last, so it overrides the status branch: the map is hidden and
				// the address row is shown even for status 2.
				if (order_type == 1) {
					holder.map.setVisibility(View.GONE);
					String address = item.getString("address");
					holder.layout_damaged_location.setVisibility(View.VISIBLE);
					holder.text_location.setText(address);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				toast(e.toString());
			}
			return view;
		}
		/**
		 * Looks up every row subview once per inflated row; a field stays null if the layout lacks
		 * that id.
		 */
		class ViewHolder {
			View view;
			TextView        text_carnum;
			TextView        text_cartype;
			TextView        car_kuanshi;
			Button          btn_order_type;
			TextView        text_time;
			TextView		text_location;
			LinearLayout    layout_damaged_location;
			CircleImageView img_avatar;
			TextView        text_repair_id;
			TextView        text_score;
			TextView        text_order;
			ImageView       img_phone;
			LinearLayout layout_status;
			TextureMapView map;

			ViewHolder(View view) {
				this.view = view;
				this.text_carnum = (TextView) view.findViewById(R.id.text_carnum);
				this.text_cartype = (TextView) view.findViewById(R.id.text_cartype);
				this.car_kuanshi = (TextView) view.findViewById(R.id.car_kuanshi);
				this.btn_order_type = (Button) view.findViewById(R.id.btn_order_type);
				this.text_time = (TextView) view.findViewById(R.id.text_time);
				this.text_location = (TextView)view.findViewById(R.id.text_location);
				this.layout_damaged_location = (LinearLayout)view.findViewById(R.id.layout_damaged_location);
				this.img_avatar = (CircleImageView) view.findViewById(R.id.img_avatar);
				this.text_repair_id = (TextView) view.findViewById(R.id.text_repair_id);
				this.text_score = (TextView) view.findViewById(R.id.text_score);
				this.text_order = (TextView) view.findViewById(R.id.text_order);
				this.img_phone = (ImageView) view.findViewById(R.id.img_phone);
				this.layout_status = (LinearLayout) view.findViewById(R.id.layout_status);
				this.map = (TextureMapView) view.findViewById(R.id.map);
			}
		}
	}
}
