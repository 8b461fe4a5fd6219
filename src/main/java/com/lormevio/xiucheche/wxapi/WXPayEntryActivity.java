/*
 * Shows the result of a WeChat Pay request. onCreate inflates activity_wxpay and hands the
 * launching intent to the SDK, which calls onResp; onNewIntent does the same for intents delivered
 * to an existing instance. A pay-type response with errCode 0 reports success, while any other
 * code shows failure and an error icon. Either way the activity then finishes.
 */
package com.lormevio.xiucheche.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.ToolbarActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xl.game.tool.ViewTool;

public class WXPayEntryActivity extends ToolbarActivity implements IWXAPIEventHandler, View.OnClickListener {
    
    private IWXAPI api;
    private ImageView img_icon;
    private TextView text_info;
    private Button btn_back;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_wxpay);
        initView();
        api = WXAPIFactory.createWXAPI(this, BaseConfig.WEICHAT_APPID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("coyc", "onPayFinish, errCode = " + resp.errCode);

        // Responses of any other type are ignored and leave the screen open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if(resp.errCode == 0){
                toast("支付成功！");
                text_info.setText("支付成功！");
            }else{
                toast("支付失败！");
                text_info.setText("支付失败！");
                img_icon.setImageDrawable(ViewTool.getDrawable(getActivity() , R.drawable.error));
            }
            finish();
        }
    }
    
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newly delivered intent before it is
        // handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    private void initView(){
        img_icon = (ImageView)findViewById(R.id.img_icon);
        text_info = (TextView) findViewById(R.id.text_info);
        btn_back = (Button)findViewById(R.id.btn_back);
        // The activity itself receives btn_back clicks through its onClick.
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
