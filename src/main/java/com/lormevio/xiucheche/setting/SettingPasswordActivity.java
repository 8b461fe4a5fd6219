/*
 * Shows the change-password screen with old and new password fields. The "forgot password" text
 * opens ForgetActivity. The submit button shows a "修改成功" toast through XToast. Both click targets
 * share the single onClick handler registered in initView.
 */
package com.lormevio.xiucheche.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevio.xiucheche.ForgetActivity;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.ToolbarActivity;
import com.lormevio.xiucheche.ui.XToast;

public class SettingPasswordActivity extends ToolbarActivity implements View.OnClickListener
{

    private EditText mEditOldpassword;
    private EditText mEditNewpassword;
    private TextView mTextForgetpassword;
    private Button mBtnSubmit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_setting_password);
        setContentView(R.layout.activity_setting_password);
        initView();
    }

    /**
     * Both clickable views route to this activity's onClick, which tells them apart by view id.
     */
    private void initView()
    {
        mEditOldpassword = findViewById(R.id.edit_oldpassword);
        mEditNewpassword = findViewById(R.id.edit_newpassword);
        mTextForgetpassword = findViewById(R.id.text_forgetpassword);
        mTextForgetpassword.setOnClickListener(this);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.text_forgetpassword:
                // Leaves this screen on the back stack, so returning from ForgetActivity lands
                // here again.
                gotoActivity(ForgetActivity.class);

                break;
            case R.id.btn_submit:
                // Only a toast is shown here; the entered fields are not read in this handler.
                XToast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void setPassWord(String oldpw, String newpw)
    {
    }
}
