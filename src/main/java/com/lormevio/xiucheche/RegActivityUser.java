/*
 * Requests a verification code by GET and submits a registration by POST through XConnect, using a
 * phone number, password and code typed by the user. Clicks on the two buttons both arrive in
 * onClick: the send button calls onSend, and the register button checks the three fields and then
 * calls reg. Each request shows a progress dialog right after start, and its listener turns the
 * server's numeric code into a toast. Registration replies pass through parseJson into onReg,
 * which on success saves the phone and password to SharedPreferencesUtil and BaseConfig, then
 * shows a dialog whose button closes the activity.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lormevio.xiucheche.ui.VerificationButton;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for both buttons, and onClick handles only the two view IDs
 * registered in onCreate.
 */
public class RegActivityUser extends BaseActivity implements View.OnClickListener {

	EditText edit_user;
	EditText edit_yanzheng;
	EditText edit_pass;
	Button   btn_reg;
	VerificationButton btn_getyanzheng;

	@Override
	public void onClick(View v) {
		// Fields are checked in the order phone, password, code, and only the first empty one is
		// reported; for example, with a phone entered and the other two blank, only the password
		// prompt appears and reg is not called.
		switch (v.getId()){
			case R.id.btn_reg:
				if(edit_user.length() <= 0){
					toast("请输入手机号");
				}
				else if(edit_pass.length() <= 0){
					toast("请输入密码");
				}
				else if(edit_yanzheng.length() <= 0){
					toast("请输入验证码");
				}
				else{
					reg();
				}
				break;
			case R.id.btn_send:
				onSend();
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered);
		
		// These views must be bound before any click, because onClick, reg and onSend read the
		// fields without null checks.
		edit_user  = (EditText) findViewById(R.id.edit_phone);
		edit_yanzheng=(EditText) findViewById(R.id.edit_yanshengma);
		edit_pass = (EditText) findViewById(R.id.edit_password);
        btn_reg = (Button) findViewById(R.id.btn_reg);
        btn_getyanzheng = (VerificationButton) findViewById(R.id.btn_send);
		btn_getyanzheng.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
	}
	
	/**
	 * The dialog's only button finishes the activity, so this ends the screen after a successful
	 * registration.
	 */
	private void showDialog(String dialogMess){
		new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(dialogMess)
                .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    	finish();
                    }
                })
                .create().show();
	}

	void reg(){
		String phone = edit_user.getText().toString();
		String yanzhengma = edit_yanzheng.getText().toString();;
		String password = edit_pass.getText().toString();

		XConnect connect = new XConnect("https://www.repairapp.example/api/v1/register",new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String text) {
				// parseJson, from BaseActivity, picks which callback runs; only onParseSuccess
				// reaches onReg, and a JSONException thrown there, such as a missing data.userinfo
				// object, is shown as a toast.
				parseJson(text, new OnParseJSON() {
					@Override
					public void onParseSuccess(JSONObject j, String message) {
						try {
							onReg(j);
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
		connect.addPostParmeter("mobile", phone);
		connect.addPostParmeter("password", password);
		// The code is read from the field again here rather than taken from the local variable
		// read above.
		connect.addPostParmeter("signCode",edit_yanzheng.getText().toString());
		connect.start();
		// The dialog is shown after start, which relies on the reply arriving asynchronously.
		showProgressDialog("请稍候。。。");
	}

	private void onSend(){
		if(edit_user.getText().length() == 0){
			toast("请输入手机号");
			return;
		}
		String phone = edit_user.getText().toString();

		XConnect connect = new XConnect("http://www.repairapp.example/api/v1/sign_validate", new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String t) {
				// It is dismissed first, so every outcome below, including empty text or bad JSON,
				// clears the progress dialog.
				dismissDialog();
				if(t.length() == 0){
					toast("获取数据失败");
					return;
				}
				try {
					JSONObject j = new JSONObject(t);
					int code = j.getInt("code");
					switch (code){
						case 1001:
							toast("手机格式错误");
							break;
						case 200:
							// Only code 200 changes the button, passing it 60; every other code
							// only shows a toast.
							btn_getyanzheng.setClickTime(60);
							break;
						case 4001:
							toast("该手机已注册");
							break;
						case 500:
							toast("短信未发送成功");
							break;
						default:
							toast(null);
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast(e.toString());
				}
			}
		});
		connect.addGetParmeter("mobile", edit_user.getText().toString());
		connect.start();
		showProgressDialog("请稍候。。。");
	}
	
	/**
	 * This returns true on every branch, so the result cannot tell success from failure.
	 */
	private boolean onReg(JSONObject j) throws JSONException{
		int error = j.getInt("code");
		String message = j.getString("msg");
		switch (error) {
		case 200:
			toast("注册成功");
			// The stored credentials come from the edit fields, not from the server reply.
			SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(RegActivityUser.this);
			sharedPreferencesUtil.setString("user_phone",edit_user.getText().toString());
			sharedPreferencesUtil.setString("user_password",edit_pass.getText().toString());
			//保存数据
			JSONObject u = j.getJSONObject("data").getJSONObject("userinfo");
			BaseConfig.phone = edit_user.getText().toString();
			BaseConfig.passWord = edit_pass.getText().toString();
			// The token is cleared rather than read from the reply.
			BaseConfig.token = null;
			BaseConfig.avatar_url = u.getString("avatar");
			showDialog("注册成功！");
			break;
		case 1000:
			toast("用户名或密码未填写");
			break;
		case 1001:
			toast("手机号格式不正确");
			break;
		default:
			toast(message);
		}
		
		return true;
	}
}
