/*
 * Main screen for shop accounts: a ViewPager of two fragments, a home page and a personal center,
 * tied to a TabLayout, plus a message button with a red badge. Every resume and every tab
 * selection posts to the repair endpoint. The reply goes to each fragment that is currently added,
 * and data.newNum is read as the badge count. onCreate also checks for updates and requests
 * location and storage permissions.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.lormevio.xiucheche.ui.FragmentAdapter;
import com.lormevio.xiucheche.ui.RedNumImageButton;
import com.lormevio.xiucheche.ui.RepairMainFragment;
import com.lormevio.xiucheche.ui.RepairMenuFragment;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.DisplayUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainRepairActivity extends ToolbarActivity implements View.OnClickListener{
	private TabLayout			tablayout;
	private RedNumImageButton	img_msg;
	private ViewPager			viewpager;
	ArrayList<Fragment>			fragmentList;
	ArrayList<String>			list_Title;
	
	RepairMainFragment			fragment_main;
	RepairMenuFragment			fragment_menu;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.main_menu_repair_tablayout );
		initView();
		setBackX();
		checkUpdate( false );
		requestPermission();
	}
	
	
	private void initView() {
		tablayout	= (TabLayout) findViewById( R.id.tablayout );
		img_msg		= (RedNumImageButton) findViewById( R.id.img_msg );
		// The badge size is given as 8dp and converted to pixels for the current screen density.
		// The count is set later but its text is hidden.
		img_msg.setHighlightColor(0xffE00000);	//设置高亮标志颜色
		
		//set the red light size
		img_msg.setHighLightSize(
				DisplayUtil.dip2px(this, 8 ));
		
		img_msg.setHighLightOrizonal( 2 );
		img_msg.setPaddingLight( 45 );		//边距
		img_msg.setHighLightTextIsShow(false);//是否显示文字
		img_msg.setOnClickListener(this);
		viewpager	= (ViewPager) findViewById( R.id.viewpager );
		
		
		tablayout.setSelectedTabIndicatorColor(
				getResources().getColor(R.color.circle_yellow) );
		
		fragmentList = new ArrayList<>();
		list_Title   = new ArrayList<>();
		// The fragment order must match list_Title, since the adapter pairs each fragment with the
		// title at the same index.
		fragmentList.add( fragment_main = new RepairMainFragment() );
		fragmentList.add( fragment_menu = new RepairMenuFragment() );
		list_Title.add("首页");
		list_Title.add("个人中心");
		
		viewpager.setAdapter( new FragmentAdapter
				(getSupportFragmentManager(), this, fragmentList, list_Title));
		
		tablayout.setupWithViewPager( viewpager );
		
		tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Every tab change refetches, so both fragments and the badge get fresh data.
				updateInfo();
			}
			@Override public void onTabReselected(TabLayout.Tab tab) {}
			@Override public void onTabUnselected(TabLayout.Tab tab) {}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateInfo();
	}
	private void requestPermission() {
		PermissionsUtil.requestPermission(getApplication(), new PermissionListener() {
			@Override
			public void permissionGranted(@NonNull String[] permissions) {

			}
			@Override
			public void permissionDenied(@NonNull String[] permissions) {
				//用户拒绝授权
			}
		}, "android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE");//权限名称。可以多个一起输入
	}
	private void updateInfo(){
		// No POST parameters are added. The reply is passed whole to updateInfo(String).
		XConnect connect = new XConnect( "http://www.autoservice.example/api/v1/repair", new XConnect.PostGetInfoListener(){
			@Override
			public void onPostGetText(String msg) {
				updateInfo( msg );
			}	
		});
		
		connect.start();
	}
	/**
	 * The isAdded checks skip a fragment that is not attached yet, so it is not handed data it has
	 * no view for. Badge parsing then runs on its own: success reads data.newNum, and a message
	 * error or JSON error shows a toast.
	 */
	public void updateInfo( String msg ){
		
		if(fragment_main.isAdded() )fragment_main.updateInfo(msg);
		if(fragment_menu.isAdded() )fragment_menu.updateInfo(msg);
		
		parseJson( msg, new OnParseJSON(){
			@Override
			public void onParseSuccess(JSONObject jsonObject, String msg) {
				JSONObject data;
				try {
					data = jsonObject.getJSONObject("data");
					int num = data.getInt("newNum");
					img_msg.setHighLightText(num + "");
				} catch (JSONException e) {
					e.printStackTrace();
					toast( e.toString() );
				}
			}

			@Override
			public void onMessageError(String msg) {
				toast( msg );
			}

			@Override
			public void onJSONParseError(JSONException e) {
				toast( e.toString() );
			}
			
		});
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * Only the message button is handled. It opens the message list.
	 */
	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.img_msg ){
			gotoActivity( MessageActivity.class );
		}
	}


	
}
