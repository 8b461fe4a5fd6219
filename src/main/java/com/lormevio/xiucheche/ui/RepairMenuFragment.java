/*
 * Shows the repair shop's menu page: it inflates the layout, binds the header and menu views, and
 * sends every click to one handler that opens the matching activity. The header gets its values
 * from two places. onResume copies the shop name, rating and avatar URL stored in BaseConfig.
 * updateInfo fills the header from a server JSON reply and writes the avatar URL back into
 * BaseConfig, so later resumes show the same picture. updateInfo only updates the views once
 * onCreateView has bound them.
 */
package com.lormevio.xiucheche.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.EmployeeManagmentActivity;
import com.lormevio.xiucheche.KefuActivity;
import com.lormevio.xiucheche.MyOrderActivityRepair;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.RepairInfoActivity;
import com.lormevio.xiucheche.SettingActivity;
import com.lormevio.xiucheche.StoreListDetailActivity;
import com.lormevio.xiucheche.information.InformationAvatarActivity;
import com.xl.game.math.Str;
import com.xl.game.tool.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every clickable header and menu view, so onClick
 * tells them apart by view id.
 */
public class RepairMenuFragment extends BaseFragment implements View.OnClickListener {
	
	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.main_menu_repair_submenu2, container, false);
		// Binding has to finish before the view is returned, because onResume uses text_user,
		// text_repair and img_user right away.
		initView(v);
		return v;
	}
	
	private TextView text_user;//用户名
	private ImageView img_user;
	private TextView text_repair;//评分
	private TextView text_order_size;//订单个数
	private RedNumLayout menu_dingdan;
	private RedNumLayout menu_repair_info;
	private RedNumLayout menu_managment;
	private RedNumLayout menu_kefu;
	private RedNumLayout menu_setting;
	private ImageView img_right;//查看详情
	LinearLayout layout_right_info;//查看修车信息
	private RelativeLayout layout_menu_head;
	private LinearLayout layout_usetinfo;
	/**
	 * Set by updateInfo from data.id as text, for example 42 becomes "42".
	 */
	String id;//修车铺ID
	/**
	 * Looks up each view, registers this fragment on each clickable one, and gives only the order
	 * entry its badge settings.
	 */
	private void initView(View v) {
		img_user = (ImageView) v.findViewById(R.id.img_user);
		img_user.setOnClickListener(this);
		text_user = (TextView) v.findViewById(R.id.text_user);
		text_repair = (TextView) v.findViewById(R.id.text_repair);
		text_order_size = (TextView) v.findViewById(R.id.text_order_size);
		img_right = (ImageView) v.findViewById(R.id.img_right);
		img_right.setOnClickListener(this);
		layout_usetinfo = (LinearLayout) v.findViewById(R.id.layout_userinfo);

		layout_usetinfo.setOnClickListener(this);
		layout_menu_head = (RelativeLayout) v.findViewById(R.id.layout_menu_head);
		layout_menu_head.setOnClickListener(this);
		mTextRedCircle = (TextView) v.findViewById(R.id.text_red_circle);
		menu_dingdan = (RedNumLayout) v.findViewById(R.id.menu_dingdan);
		menu_dingdan.setOnClickListener(this);
		menu_repair_info = (RedNumLayout) v.findViewById(R.id.menu_repair_info);
		menu_repair_info.setOnClickListener(this);
		menu_managment = (RedNumLayout) v.findViewById(R.id.menu_management);
		menu_managment.setOnClickListener(this);
		menu_kefu = (RedNumLayout) v.findViewById(R.id.menu_kefu);
		menu_kefu.setOnClickListener(this);
		menu_setting = (RedNumLayout) v.findViewById(R.id.menu_setting);
		menu_setting.setOnClickListener(this);
		// Badge text size: 20dp converted to pixels for the current screen density.
		int size = DisplayUtil.dip2px(getContext(), 20);
		// Loads the bold typeface from the app assets each time the view is created; the badge
		// uses it for its number.
		Typeface tp = Typeface.createFromAsset(getContext().getAssets(),
				"font/DroidSans-Bold.ttf");
		// Only the order entry draws a number and shows its badge, placed on the right with the
		// size and typeface computed above.
		menu_dingdan.setDrawNum(true);
		menu_dingdan.setIsShow(true);
		menu_dingdan.setHighLightOrizonal(RedNumLayout.RIGHT);
		menu_dingdan.setHighLightSize(size);
		menu_dingdan.setHighLightTypeface(tp);

		layout_right_info = (LinearLayout) v.findViewById(R.id.layout_right_info);
		layout_right_info.setOnClickListener(this);
		
		setRipple(menu_dingdan);
		setRipple(menu_kefu);
		setRipple(menu_managment);
		setRipple(menu_repair_info);
		setRipple(menu_setting);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Skips the avatar load once the host activity is finishing; Glide refuses to start a load
		// for an activity that is going away.
		if (!getActivity().isFinishing()) {
			Glide.with(this).load(BaseConfig.avatar_url).error(R.drawable.avatar).into(img_user);
		}
		// These values may be out of date until updateInfo has run.
		text_user.setText(BaseConfig.store_name);
		text_repair.setText(BaseConfig.scoring);
	}


	/**
	 * Expects a reply whose "data" object holds id, scoring, total_order, first_img and name;
	 * parseJson picks which callback below runs.
	 */
	public void updateInfo(String info) {
		parseJson(info, new BaseActivity.OnParseJSON() {
			@Override
			public void onParseSuccess(JSONObject json,String info) {				
				try {
					JSONObject object = json.getJSONObject("data");
					// The id is stored before the view check, so it is kept even when the views
					// are not bound yet.
					id = object.getInt("id") + "";
					// A null view means onCreateView has not bound the fields, so nothing on
					// screen is touched.
					if(text_repair==null){
						return;
					}
					// The rating is read as a double, so a value of 4 is shown as "4.0".
					text_repair.setText(object.getDouble("scoring") + "");// 评分
					text_order_size.setText(object.getInt("total_order") + "");// 接单总数
					String url = object.getString("first_img");
					// Saving the URL globally lets onResume load the same avatar again later.
					BaseConfig.avatar_url = url;
					// Glide.with(getActivity()) needs an attached activity, so the load only runs
					// while the fragment is added.
					if (isAdded()) {
						Glide.with(getActivity()).load(url).error(R.drawable.avatar).into(img_user);
					}
					text_user.setText(object.getString("name"));// 名称
				} catch (JSONException e) {
					if (isAdded()) {
						toast(e.toString());
					}
					e.printStackTrace();
				}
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

	/*************** 菜单点击 ***************/
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.menu_dingdan:// 修车接单
			gotoActivity(MyOrderActivityRepair.class);
			break;
		case R.id.menu_management:
			gotoActivity(EmployeeManagmentActivity.class);
			break;
		case R.id.menu_setting:
			gotoActivity(SettingActivity.class);
			break;
		case R.id.menu_kefu:
			gotoActivity(KefuActivity.class);
			break;
		// Both the arrow and the user-info block open the same details activity, through this
		// fall-through.
		case R.id.img_right://点击进入详情
		case R.id.layout_userinfo:
			gotoActivity(RepairInfoActivity.class);
			break;
		case R.id.img_user:  //点击修改用户头像名称
			gotoActivity(InformationAvatarActivity.class);
			break;
		case R.id.layout_right_info://点击进入详情
			gotoActivity(RepairInfoActivity.class);
			break;
		case R.id.menu_repair_info:  //点击修理店详情
			// Passes the shop id from BaseConfig.id_repair under the extra key "id", converted to
			// an int with Str.atoi.
			Intent intent = new Intent(getActivity(),StoreListDetailActivity.class);
			intent.putExtra("id", Str.atoi(BaseConfig.id_repair));
			startActivity(intent);
			break;

		}
	}


	private TextView mTextRedCircle;
}
