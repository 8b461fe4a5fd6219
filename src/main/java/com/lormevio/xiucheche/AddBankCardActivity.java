/*
 * Collects a bank name, card number and account holder name, checks them on submit, and posts them
 * to the add-bank-card endpoint. onCreate inflates the layout and wires the views through
 * initView. onClick validates the fields and calls addBackCard. addBackCard sends the request and
 * shows a progress dialog until the response arrives, then closes the screen on success or toasts
 * the error.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lormevio.xiucheche.utils.XConnect;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCardActivity extends ToolbarActivity implements View.OnClickListener{

    private EditText edit_bank;
    private EditText edit_number,edit_name;
    private Button btn_submit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_addbackcard);
        setTitle("添加银行卡");
        initView();
    }

    private void addBackCard(String accountName,String bankName,String bankNum){
        // The listener runs when the response text arrives. parseJson, from the base activity,
        // sorts it into success, a server-message error, or malformed JSON.
        XConnect connect = new XConnect("https://www.carrepair.example/api/v1/add_bank_card", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject object, String message) {
                        toast(message);
                        finish();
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
        connect.addPostParmeter("bankName",bankName);
        connect.addPostParmeter("bankNum",bankNum);
        connect.addPostParmeter("username",accountName);
        connect.start();
        // The dialog is shown after start(). The response callback dismisses it before parsing,
        // whatever the outcome.
        showProgressDialog("请稍候。。。");
    }

    private void initView(){
        edit_bank = (EditText) findViewById(R.id.edit_bank);
        edit_number = (EditText) findViewById(R.id.edit_number);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        edit_name = (EditText) findViewById(R.id.edit_name);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure. Only the bank name and card number
        // are checked; the holder name field is sent as typed.
        if(v.getId() == R.id.btn_submit){
            if(edit_bank.getText().length() == 0){
                toast("请输入银行卡名称");
            }else if(edit_number.length() == 0){
                toast("请输入卡号");
            }else if(edit_number.length() != 19){
                toast("银行卡号必须为19位");
            }else{
                addBackCard(edit_name.getText().toString(),edit_bank.getText().toString(),edit_number.getText().toString());
            }
        }
    }
}
