/*
 * Lets the user edit a nickname, or a name under a different layout and title when
 * BaseConfig.userType is 1, and posts it to a server. onCreate picks the layout by userType, and
 * initView fills the field from the "name" intent extra. A submit click goes through
 * setNickNameDialog, which asks for confirmation first for userType 1, and then to setNickName.
 * setNickName builds a POST with UrlFactory and runs it through XConnect. The listener shows a
 * toast with the outcome and closes the screen only when the JSON reply has code 200.
 */
package com.lormevio.xiucheche.information;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.ToolbarActivity;
import com.lormevio.xiucheche.utils.UrlFactory;
import com.lormevio.xiucheche.utils.XConnect;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNickNameActivity extends ToolbarActivity implements View.OnClickListener{

    private View mToolbarBack;
    private ImageView mToolbarClose;
    private TextView mToolbarText;
    private Button mBtnSubmit;
    private EditText mEditNickname;
    private LinearLayout mToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userType 1 sets a theme and uses the repair layout, and any other value uses the default
        // nickname layout. Both layouts must supply every id that initView looks up, because the
        // listener calls on those views need them to be non-null.
        if(BaseConfig.userType == 1){
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_setnickname_repair);
        }else
            setContentView(R.layout.activity_setting_nickname);
        initView();
    }

    private void initView() {
        mToolbarBack = findViewById(R.id.toolbar_back);
        mToolbarBack.setOnClickListener(this);
        mToolbarClose = (ImageView) findViewById(R.id.toolbar_close);
        mToolbarText = (TextView) findViewById(R.id.toolbar_text);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
        mEditNickname = (EditText) findViewById(R.id.edit_nickname);
        mToolbar = (LinearLayout) findViewById(R.id.toolbar);
        // The current value comes from the "name" extra. If the extra is absent, null is passed to
        // setText, which an EditText shows as empty.
        String nickname = getIntent().getStringExtra("name");
        mEditNickname.setText(nickname);
        // Only the repair variant changes the toolbar title; otherwise the title from the layout
        // stays.
        if(BaseConfig.userType == 1){
            mToolbarText.setText("设置名称");
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_submit:
                // Empty input stops here, so neither the dialog nor the request runs. Text made
                // only of spaces still passes, because length counts every character.
                if(mEditNickname.length() == 0)
                    toast("请输入名称");
                else{
                    String nickname = mEditNickname.getText().toString();
                    setNickNameDialog(nickname);
                }
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 修理厂用户修改名称前先弹框确认
     */
    private void setNickNameDialog(final String nickname){
        // For userType 1 the request runs only from the dialog's positive button. Cancel does
        // nothing and leaves the typed text in place. Other user types skip the dialog and post at
        // once.
        if (BaseConfig.userType == 1){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage("修改信息将重新提交审核，你确定要修改吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setNickName(nickname);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }else
            setNickName(nickname);
    }


    private void setNickName(String nickname){
        String page;
        // The last path segment of the endpoint follows userType, in the same way as the layout
        // choice in onCreate.
        if (BaseConfig.userType == 1){
            page = "repair";
        }else {
            page = "nickname";
        }
        UrlFactory factory = new UrlFactory("http://www.repairshop.example/api/v1/" + page);
        factory.addPostParmeter("mobile", BaseConfig.phone);
        // The same text goes under both nickname and name, together with the mobile from
        // BaseConfig.phone, whichever page is chosen.
        factory.addPostParmeter("nickname", nickname);
        factory.addPostParmeter("name", nickname);
        XConnect connect = new XConnect(factory.getUrl(), factory.postInfo(), new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String info) {
                // An empty reply counts as a failed fetch. A non-empty reply must be JSON with an
                // int code and a msg; otherwise the JSONException branch shows the exception text
                // in a toast.
                if(info.length() == 0){
                    toast("获取数据失败");
                }else{
                    try {
                        JSONObject object = new JSONObject(info);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        // Only code 200 counts as success and closes the screen. Any other code
                        // keeps the screen open and shows msg; for example, code 500 with msg "x"
                        // shows "设置失败：x".
                        if(code == 200){
                            toast("设置成功");
                            finish();
                        }else
                            toast("设置失败：" + msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(e.toString());
                        return;
                    }
                }
            }
        });
        connect.start();
    }
    
}
