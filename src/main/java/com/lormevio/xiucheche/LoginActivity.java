/*
 * Logs a customer or a repair-shop account in, choosing the endpoint, POST field names and
 * preference keys by the global BaseConfig.userType, where 1 means shop and every other value is
 * handled as a customer. onResume refills phone and password from preferences and, when
 * BaseConfig.token is already set and both fields are non-empty, logs in without a tap; otherwise
 * it runs an update check. enter() posts the credentials and its callback hands the reply to
 * enterUser for type 0 or to enter(String) otherwise. Those copy the returned profile into
 * BaseConfig and preferences, register the push phone and alias, and open the matching main screen
 * with the task cleared.
 */
package com.lormevio.xiucheche;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.lormevio.xiucheche.utils.OConnect;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.xl.game.tool.SharedPreferencesUtil;
import com.xl.tool.jpush.ModelTest;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "LoginActivity";

	private EditText		mEditPhone;
	private EditText		mEditPassword;
	private TextView		mTextForgetpass;
	private Button			mBtnSubmit;
	private TextView		mTextRegisteredRepair;
	private ImageView mBtnWeixinlogin;
	LinearLayout laytout_regerstred;
	private LinearLayout	mLayoutRegistered;
	TextView textView_reg;
	Dialog dialog_test;
	String msg;
	/**
	 * Created and registered with BaseConfig.WEICHAT_APPID in onCreate, so weichatLogin relies on
	 * onCreate having run first.
	 */
	IWXAPI iwxapi ; //微信api
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_login );
		initView();
		msg = getIntent().getStringExtra("data");
		
		// onClick for the registration link compares this exact label text to choose the screen,
		// so the two strings must stay in step.
		if (BaseConfig.userType==1) {
			textView_reg.setText("申请入驻");
		}else {
			textView_reg.setText("注 册");
		}

		iwxapi = WXAPIFactory.createWXAPI(LoginActivity.this, BaseConfig.WEICHAT_APPID,true);   //实例化api
		iwxapi.registerApp(BaseConfig.WEICHAT_APPID);
		// Both listener callbacks are empty, so login works the same whether storage access is
		// granted or denied.
		requestPermission();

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
		}, "android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE");//权限名称。可以多个一起输入
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissDialog();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Customer and shop credentials live under separate keys (user_* versus repair_*). A field
		// is filled only while it is empty, so text typed before a pause survives the resume.
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
		
                if (BaseConfig.userType==0) {
					String phone = sharedPreferencesUtil.getString("user_phone",null);
					String password = sharedPreferencesUtil.getString("user_password",null);
					if( mEditPhone.getText().length() == 0 && phone != null){
						mEditPhone.setText( phone );
					}
					if(mEditPassword.getText().length()==0&&password !=null){
						mEditPassword.setText( password );
					}
				}else {
					String phone = sharedPreferencesUtil.getString("repair_phone",null);
					String password = sharedPreferencesUtil.getString("repair_password",null);
					if( mEditPhone.getText().length() == 0 && phone != null){
						mEditPhone.setText( phone );
					}
					if(mEditPassword.getText().length() == 0 && password !=null){
						mEditPassword.setText( password );
					}
				}
		// Auto-login: for example, returning with a token still set and saved credentials calls
		// enter() at once; a fresh start with no token only checks for updates.
		if( BaseConfig.token != null  && mEditPhone.length() != 0 && mEditPassword.length() != 0){
				enter();
		}else{
			checkUpdate(false);
		}
		
	}
	
	/**
	 * Must run after setContentView. The layout_registered and text_registered_repair views are
	 * each bound to two fields, so either field reaches the same view.
	 */
	private void initView() {
		mTextRegisteredRepair = (TextView) findViewById( R.id.text_registered_repair );
		mLayoutRegistered = (LinearLayout) findViewById( R.id.layout_registered );
		
		mEditPhone = (EditText) findViewById( R.id.edit_phone );
		mEditPassword = (EditText) findViewById( R.id.edit_password );

		
		mTextForgetpass = (TextView) findViewById( R.id.text_forgetpass );
		mTextForgetpass.setOnClickListener(this);
		
		mBtnSubmit = (Button) findViewById( R.id.btn_submit );
		mBtnSubmit.setOnClickListener(this);
		mBtnWeixinlogin= (ImageView) findViewById(R.id.btn_weixinlogin);
		mBtnWeixinlogin.setOnClickListener(this);

		laytout_regerstred = (LinearLayout) findViewById(R.id.layout_registered);
		textView_reg = (TextView) findViewById(R.id.text_registered_repair);
		textView_reg.setOnClickListener(this);

	}

	/**
	 * Nothing is sent when the app reports WeChat as missing. Otherwise it registers a receiver
	 * for the app-refresh broadcast and sends an authorization request asking for user-info scope.
	 */
	private void weichatLogin(){
		if (!iwxapi.isWXAppInstalled()){
			toast("请安装微信");
			return;
		}else{
			registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

				}
			}, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
			Log.i(TAG, "onReceive: 微信登陆");

			//发起授权
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			iwxapi.sendReq(req);
			return;

		}

	}



	/**
	 * Picks the shop login endpoint when userType is 1 and the customer endpoint otherwise. It
	 * saves the typed phone and password to preferences before the request, so onResume refills
	 * them even after a failed login.
	 */
	private void enter() {
		
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
		String enter_url;
		if (BaseConfig.userType==1) {
			enter_url="https://www.autoservice.example/api/v2/rr_login";
		}else {
			enter_url="https://www.autoservice.example/api/v1/login";
		}
		OConnect connect = new OConnect(enter_url, new OConnect.PostGetInfoListener(){
			@Override
			public void onPostGetText(String msg) {
				// An empty reply is treated as a connection failure and is never parsed.
				if( msg.length() == 0){
					toast("连接失败");
					dismissDialog();
					return;
				}

				// Customers go to enterUser and all other types to enter(String). A JSONException
				// from either one, such as a missing "code" or "msg", re-enables the button, shows
				// the exception text and closes the progress dialog.
				try {
					if (BaseConfig.userType==0) {
                       enterUser(msg);
					}else {
						enter(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mBtnSubmit.setClickable( true );
					toast( e.toString() );
					dismissDialog();
				}
				
				
			}
		});

		// Set from the typed field before the request, because enter(String) later saves
		// BaseConfig.phone under repair_phone and both handlers report it to the sign-in analytics
		// call.
		BaseConfig.phone = mEditPhone.getText().toString();
		
		// Customers send "account" and shops send "mobile". Both send "password".
		if (BaseConfig.userType==0) {
			sharedPreferencesUtil.setString("user_phone", mEditPhone.getText().toString());
			sharedPreferencesUtil.setString("user_password", mEditPassword.getText().toString());
			connect.addPostParmeter( "account", mEditPhone.getText().toString());
			connect.addPostParmeter( "password", mEditPassword.getText().toString());
		}else {
			sharedPreferencesUtil.setString("repair_phone", mEditPhone.getText().toString());
			sharedPreferencesUtil.setString("repair_password", mEditPassword.getText().toString());
			connect.addPostParmeter( "mobile", mEditPhone.getText().toString());
			connect.addPostParmeter( "password", mEditPassword.getText().toString());
		}

		showProgressDialog("登陆中。。。");
		connect.start();
		// Disabled after start(). Each handler re-enables the button as its first step.
		mBtnSubmit.setClickable( false );
	}
	
	/**
	 * Always returns true. A code other than 200 closes the dialog and shows the server's msg. On
	 * 200 it stops the socket service, reads data.userinfo, copies each profile field into
	 * BaseConfig and preferences, sets the push phone and alias, and replaces the task with the
	 * customer main menu.
	 */
	public boolean enterUser(String msg) throws JSONException {
		mBtnSubmit.setClickable( true );
		
		
		
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
		JSONObject jsonObject = new JSONObject(msg);
		
		String message	= jsonObject.getString("msg");
		int code		= jsonObject.getInt("code");
		// Runs before the code check, so the sign-in is recorded for failed logins too.
		MobclickAgent.onProfileSignIn(BaseConfig.phone);//手机登录
		if (code != 200) {
			dismissDialog();
			toast(message);
			return true;
		}
		// optJSONObject yields null when "data" is absent or not an object, and user_data then
		// stays null.
		JSONObject data = jsonObject.optJSONObject("data");

		stopService(new Intent( LoginActivity.this, RepairOrderSocketService.class));
		
		JSONObject user_data = null;
		if (data != null) {
			user_data = data.getJSONObject("userinfo");
		}
		
			//存储的内容为用户端
			
			BaseConfig.phone		= user_data.getString("mobile");
			BaseConfig.avatar_url	= user_data.getString("avatar");	//头像
			// Relative avatar paths are made absolute: "/img/a.jpg" loses its leading slash and
			// becomes the API base plus "img/a.jpg". A value already containing "://" is left as
			// it is.
			if (BaseConfig.avatar_url != null && BaseConfig.avatar_url.indexOf("://") == -1) {
				if (BaseConfig.avatar_url.startsWith("/")) {
					BaseConfig.avatar_url = BaseConfig.avatar_url.substring(1);
				}
				BaseConfig.avatar_url = "http://www.autoservice.example/api/v1/"+BaseConfig.avatar_url;
			}

			BaseConfig.car_num		= user_data.getString("car_num");	//车牌号
			BaseConfig.token		= user_data.getString("token");
			BaseConfig.create_time  = user_data.getLong("createtime");
			BaseConfig.expire_time  = user_data.getLong("expiretime");
			BaseConfig.money		= user_data.getString("money");
			BaseConfig.coupon_num	= user_data.getString("coupon_num");
			BaseConfig.score	    = user_data.getString("score");
			BaseConfig.nickName		= user_data.getString("nickname");
			BaseConfig.id_user 		= user_data.getInt("user_id") + "";
			
			sharedPreferencesUtil.setString("user_phone", BaseConfig.phone);
			sharedPreferencesUtil.setString("avatar_url", BaseConfig.avatar_url);
			sharedPreferencesUtil.setString("car_num", BaseConfig.car_num);
			sharedPreferencesUtil.setString("token", BaseConfig.token);
			// Stored next to the profile so the saved session records which account type it
			// belongs to.
			sharedPreferencesUtil.setInt("userType", BaseConfig.userType);
			sharedPreferencesUtil.setString("create_time", BaseConfig.create_time + "");
			sharedPreferencesUtil.setString("expiretime", BaseConfig.expire_time 	+ "");
			sharedPreferencesUtil.setString("money", BaseConfig.money);
			sharedPreferencesUtil.setString("money", BaseConfig.money);
			sharedPreferencesUtil.setString("coupon_num", BaseConfig.coupon_num);
			sharedPreferencesUtil.setString("score", BaseConfig.score);
			sharedPreferencesUtil.setString("nickname", BaseConfig.nickName);
			sharedPreferencesUtil.setString("id_user", BaseConfig.id_user);
		
		toast("登陆成功！");
		ModelTest.setPhone( LoginActivity.this, BaseConfig.phone );

		// The alias joins account type and id, for example type 0 with user_id 42 gives "0-42".
		ModelTest.setAlias( LoginActivity.this, BaseConfig.userType + "-" + BaseConfig.id_user);
		

		// NEW_TASK plus CLEAR_TASK drops every activity below, so back cannot return to the login
		// screen.
		startActivity( new Intent(LoginActivity.this,MainMenuUserActivity.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) );
		finish();
		
		return true;
	}
	
	/**
	 * The shop branch returns false and stays on this screen, or redirects, when the login is not
	 * complete. Only a full shop login, or the userType 0 branch, falls through to the success
	 * steps and returns true. Unlike enterUser, the 0 branch does not check the code.
	 */
	public boolean enter( String msg ) throws JSONException {
		mBtnSubmit.setClickable( true );
		
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
		JSONObject jsonObject = new JSONObject(msg);
		
		String message	= jsonObject.getString("msg");
		int code				= jsonObject.getInt("code");
		
		MobclickAgent.onProfileSignIn(BaseConfig.phone);//手机登录
		JSONObject data = jsonObject.optJSONObject("data");
		if (BaseConfig.userType == 0) {	//这是修车人登陆

					stopService(new Intent( LoginActivity.this, RepairOrderSocketService.class));

					JSONObject user_data = null;
					if (data != null) {
						user_data = data.getJSONObject("userinfo");
					}
					
						//存储的内容为用户端
						
						BaseConfig.phone		= user_data.getString("mobile");
						BaseConfig.avatar_url	= user_data.getString("avatar");	//头像
						if (BaseConfig.avatar_url != null && BaseConfig.avatar_url.indexOf("://") == -1) {
							if (BaseConfig.avatar_url.startsWith("/")) {
								BaseConfig.avatar_url = BaseConfig.avatar_url.substring(1);
							}
							BaseConfig.avatar_url = "http://www.autoservice.example/api/v1/"+BaseConfig.avatar_url;
						}

						BaseConfig.car_num		= user_data.getString("car_num");	//车牌号
						BaseConfig.token		= user_data.getString("token");
						BaseConfig.create_time  = user_data.getLong("createtime");
						BaseConfig.expire_time  = user_data.getLong("expiretime");
						BaseConfig.money		= user_data.getString("money");
						BaseConfig.coupon_num	= user_data.getString("coupon_num");
						BaseConfig.score	    = user_data.getString("score");
						BaseConfig.nickName		= user_data.getString("nickname");
						BaseConfig.id_user 		= user_data.getInt("user_id") + "";
						
						sharedPreferencesUtil.setString("user_phone", BaseConfig.phone);
						sharedPreferencesUtil.setString("avatar_url", BaseConfig.avatar_url);
						sharedPreferencesUtil.setString("car_num", BaseConfig.car_num);
						sharedPreferencesUtil.setString("token", BaseConfig.token);
						sharedPreferencesUtil.setInt("userType", BaseConfig.userType);
						sharedPreferencesUtil.setString("create_time", BaseConfig.create_time + "");
						sharedPreferencesUtil.setString("expiretime", BaseConfig.expire_time 	+ "");
						sharedPreferencesUtil.setString("money", BaseConfig.money);
						sharedPreferencesUtil.setString("money", BaseConfig.money);
						sharedPreferencesUtil.setString("coupon_num", BaseConfig.coupon_num);
						sharedPreferencesUtil.setString("score", BaseConfig.score);
						sharedPreferencesUtil.setString("nickname", BaseConfig.nickName);
						sharedPreferencesUtil.setString("id_user", BaseConfig.id_user);
					
		}
		else {
			// Code 200 with a store name is a completed login. Code 400 means the shop must finish
			// registration. Any other code shows the server message.
			if (code==200) {
				int repair_id =data.getInt("id");
				String name =data.getString("name");
				//取出通过后的token令牌
				String token =data.getString("token");
				BaseConfig.token=token;
				//判断报价名是否为空
				if (name==null||name.equals("null")) {

					saveStatus();
					gotoActivity(RegActivityRepairTwo.class);
					return false;
				}
				Log.i(TAG, "name = "+name);
				// The scores are kept as strings, for example a skill_score of 4.5 is stored as
				// "4.5".
				int score=data.getInt("scoring");
				double skill_score = data.getDouble("skill_score");       //技能评分
				double service_score =data.getDouble("service_score");   //服务评分
				data.optInt("total_order");
				BaseConfig.avatar_url =data.getString("first_img");
				BaseConfig.id_repair=""+repair_id;
				BaseConfig.scoring=""+score;
				BaseConfig.store_name=name;
				BaseConfig.skill_score=""+skill_score;
				BaseConfig.service_score=""+service_score;

				sharedPreferencesUtil.setString("avatar_url", BaseConfig.avatar_url);
				sharedPreferencesUtil.setInt("userType", BaseConfig.userType);
				sharedPreferencesUtil.setString("scoring", BaseConfig.scoring);
				sharedPreferencesUtil.setString("skill_score", BaseConfig.skill_score);
				sharedPreferencesUtil.setString("service_score",BaseConfig.service_score);
				sharedPreferencesUtil.setString("token", BaseConfig.token);
				// BaseConfig.phone holds the number typed in enter(), because the shop response
				// supplies no phone.
				sharedPreferencesUtil.setString("repair_phone", BaseConfig.phone);
				sharedPreferencesUtil.setString("id_repair", BaseConfig.id_repair);


			}else if(code==400){
			    // The token is put into BaseConfig before the redirect, as in the unnamed-shop
			    // case.
			    String token =data.getString("token");
			    BaseConfig.token=token;
				saveStatus();
				gotoActivity(RegActivityRepairTwo.class);

			    return false;
		    }else{
				toast(message);
				dismissDialog();//关闭提示窗口
				return false;
			}
	    }

		
		toast("登陆成功！");
		ModelTest.setPhone( LoginActivity.this, BaseConfig.phone );
		// Customers are aliased by id_user and shops by id_repair, for example shop id 7 gives
		// "1-7".
		if (BaseConfig.userType == 0) {
			ModelTest.setAlias( LoginActivity.this, BaseConfig.userType + "-" + BaseConfig.id_user);
			startActivity( new Intent(LoginActivity.this,MainMenuUserActivity.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) );
		}
		else{
			ModelTest.setAlias( LoginActivity.this, BaseConfig.userType + "-" + BaseConfig.id_repair);
			startActivity( new Intent(LoginActivity.this,MainRepairActivity.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) );
		}
		

		return true;
	}

	private void closeDialog(){
		dismissDialog();
		mBtnSubmit.setClickable( true );
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	//弹出窗口
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the exit confirmation for DIALOG_EXIT, which showExitDialog requests. Confirming
		// clears the in-memory token and ends the process. Cancelling only closes the dialog.
		if (id == DIALOG_EXIT) {

			return new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("你确定要退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									BaseConfig.token = null;
									System.exit(0);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Do nothing.
								}
							})
					.create();
		} else
			return super.onCreateDialog(id);
	}
	private void showExitDialog() {
	    showDialog(DIALOG_EXIT);
	}

	/**
	 * An instance field, so it is set before any method can call showDialog with it.
	 */
	private int	DIALOG_EXIT = 1009;
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_forgetpass:  //忘记密码
				gotoActivity( ForgetActivity.class );
				break;
			case R.id.btn_submit:		//登录
				// Hides the keyboard only when a focused view with a window token exists, then
				// starts the login.
				View view = getCurrentFocus();
				if (view != null) {
					IBinder binder = view.getWindowToken();
					if (binder != null) {
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				enter();
				break;
			case R.id.btn_weixinlogin:			//微信登陆入口
				// WeChat login runs only when BaseConfig.isWeiChatLogin is set. Otherwise a "not
				// yet implemented" toast is shown.
				if (BaseConfig.isWeiChatLogin){
						weichatLogin();

				}else {
					toast("暂未实现");
				}


			    break;
			case R.id.text_registered_repair:	//点击进入注册--->修车人或修车厂
				// The "apply to join" label, set when userType is 1, opens shop registration. Any
				// other label opens customer registration.
				if (textView_reg.getText().toString().equals("申请入驻")){
					gotoActivity(RegActivityRepair.class);
				}else
					gotoActivity(RegActivityUser.class);
				break;
			default:
				break;
		}
	}
}
