/*
 * Activity for a repair-shop sign-up step: the user enters a phone number, requests a verification
 * code, then submits phone, code and password. onClick routes clicks by view id either to
 * send_vef, which sends the phone as a GET parameter to the validation endpoint, or to reg, which
 * POSTs the three values. Both start the request and then show a progress dialog, which the
 * response callback dismisses. A successful registration stores the returned token in
 * BaseConfig.token, calls saveStatus and moves on to RegActivityRepairTwo.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lormevio.xiucheche.ui.VerificationButton;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivityRepair extends BaseActivity implements View.OnClickListener{
	
	private static final int SELECT_LOCXATION = 1000;
	private EditText edit_phone;
	private EditText edit_yanshengma;
	private VerificationButton btn_send;
	private FrameLayout layout_re;
	private LinearLayout layout_yanzheng;
	private LinearLayout layout_phone;
	private EditText edit_password;//密码
	private Button btn_next;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered_repair_one);
        initView();
	}
	
	/**
	 * Binds the layout views; the send and next buttons both use this activity as click listener,
	 * so onClick must tell them apart by id.
	 */
	private void initView(){
		edit_phone = (EditText)findViewById(R.id.edit_phone);
		edit_yanshengma = (EditText)findViewById(R.id.edit_yanshengma);
		btn_send =  (VerificationButton)findViewById(R.id.btn_send);
		layout_re = (FrameLayout)findViewById(R.id.layout_re);
		layout_yanzheng = (LinearLayout)findViewById(R.id.layout_yanzheng);
		layout_phone = (LinearLayout)findViewById(R.id.layout_phone);
		edit_password = (EditText)findViewById(R.id.edit_password);
		
		btn_send.setOnClickListener(this);
		
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
	}
	
	private void getLocations(){
		XConnect connect = new XConnect("http://www.repairapp.example/api/v1/citys", new XConnect.PostGetInfoListener() {
			
			@Override
			public void onPostGetText(String text) {
				new SharedPreferencesUtil(RegActivityRepair.this).setString("citys", text);
			}
		});
		connect.start();
	}
	
	private void showDialog(String message){
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        finish();
					}
				}).create().show();
	}
	
	private void send_vef(String phone){
		XConnect connect = new XConnect("http://www.repairapp.example/api/v1/rr_sign_validate", new XConnect.PostGetInfoListener() {
			
			@Override
			public void onPostGetText(String text) {
				// On success passes 60 to btn_send.setClickTime; a server message or a parse
				// exception is only toasted.
				dismissDialog();
				parseJson(text, new OnParseJSON() {
					
					@Override
					public void onParseSuccess(JSONObject data, String time) {
						btn_send.setClickTime(60);
					}
					
					@Override
					public void onMessageError(String message) {
						toast(""+message);
					}
					
					@Override
					public void onJSONParseError(JSONException e) {
						toast(e.toString());
					}
				});
			}
		});
		connect.addGetParmeter("mobile", phone);
		connect.start();
		// Shown after start; the callback's dismissDialog closes it once the response text
		// arrives.
		showProgressDialog("请稍候。。。");
	}
	
	/**
	 * 商户注册
	 * @param phone 手机号码
	 * @param text 验证码
	 * @param password 密码
	 * **/
	private void reg(String phone,String text,String password){
		XConnect connect = new XConnect("https://www.repairapp.example/api/v2/rr_register", new XConnect.PostGetInfoListener() {
			@Override
			public void onPostGetText(String text) {
				dismissDialog();
				try {
					JSONObject jsonObject = new JSONObject(text);
					int code = jsonObject.getInt("code");
					String msg = jsonObject.getString("msg");
					// The value is discarded, but a response without a time field throws and lands
					// in the catch, so neither the success nor the failure branch runs.
					jsonObject.getString("time");
					// Only code 200 counts as success; any other code shows msg in an info dialog
					// and stays on this screen.
					if(code==200){
						JSONObject data = jsonObject.getJSONObject("data");
						// The token must be set before saveStatus and the screen change, so the
						// next step has it available.
						BaseConfig.token = data.getString("token");
						saveStatus();
						gotoActivity(RegActivityRepairTwo.class);
					}else{
						showInfoDialog("注册失败", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		connect.addPostParmeter("mobile", phone);
		connect.addPostParmeter("password", password);
		connect.addPostParmeter("signCode", text);
		connect.start();
		showProgressDialog("注册中。。。");
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg:
			reg(edit_phone.getText().toString(), edit_yanshengma.getText().toString(), edit_password.getText().toString());
			break;
		case R.id.btn_send:
			// Only a minimal length check: "12" is rejected and "123" is sent.
			if(edit_phone.getText().length()<3){
				toast("请输入正确的手机号");
			}else{
				send_vef(edit_phone.getText().toString());
			}
			break;
		// Submits the three fields as typed, with no check for empty values.
		case R.id.btn_next:
			reg(edit_phone.getText().toString(), edit_yanshengma.getText().toString(), edit_password.getText().toString());
			break;
		default:
			break;
		}
	}
}
