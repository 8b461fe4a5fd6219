/*
 * Profile screen that shows avatar, nickname, gender and phone from BaseConfig's static fields,
 * and lets the user change gender or open the avatar, nickname and car-management screens. Each
 * onResume starts a user-info request and at once paints the cached BaseConfig values. When the
 * response arrives, parseInfo writes the avatar URL, nickname and gender back into BaseConfig and
 * paints again. A gender change goes through a dialog and a POST, and BaseConfig.gender is updated
 * only after the server replies with code 200.
 */
package com.lormevio.xiucheche;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.information.InformationAvatarActivity;
import com.lormevio.xiucheche.information.SetNickNameActivity;
import com.lormevio.xiucheche.utils.UrlFactory;
import com.lormevio.xiucheche.utils.XConnect;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends ToolbarActivity implements View.OnClickListener {

    private ImageView item_up;
    private LinearLayout item_avatar;
    private LinearLayout item_nickname;
    private LinearLayout item_gender;
    private LinearLayout item_phone;
    private LinearLayout item_car_managerment;
    private TextView text_nickname;
    private TextView text_phone_number;
    private ImageView img_avatar;
    private TextView text_gender;
    private Dialog dialog;
    private String TAG = InformationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_information);
        setTitle("个人信息");
        initView();
    }

    private void initView() {
        item_up = (ImageView) findViewById(R.id.item_up);
        item_up.setOnClickListener(this);
        item_avatar = (LinearLayout) findViewById(R.id.item_avatar);
        item_avatar.setOnClickListener(this);
        item_nickname = (LinearLayout) findViewById(R.id.item_nickname);
        item_nickname.setOnClickListener(this);
        item_gender = (LinearLayout) findViewById(R.id.item_gender);
        item_gender.setOnClickListener(this);
        item_phone = (LinearLayout) findViewById(R.id.item_phone);
        item_phone.setOnClickListener(this);
        item_car_managerment = (LinearLayout) findViewById(R.id.item_car_managerment);
        item_car_managerment.setOnClickListener(this);

        img_avatar = (ImageView) findViewById(R.id.img_avatar);
        text_nickname = (TextView) findViewById(R.id.text_nickname);
        text_gender = (TextView) findViewById(R.id.text_gender);
        text_phone_number = (TextView) findViewById(R.id.text_phone_number);
    }

    /**
     * The Glide load is skipped while the activity is finishing, and the bundled avatar drawable
     * is shown if loading fails. gender indexes a three-entry array, so only 0, 1 and 2 are valid;
     * any other value throws ArrayIndexOutOfBoundsException.
     */
    private void updateInfomation() {
        if (!this.isFinishing()) {
            Glide.with(this).load(BaseConfig.avatar_url).error(R.drawable.avatar).into(img_avatar);
        }
        text_nickname.setText(BaseConfig.nickName);
        String[] strings = {"男", "女", "未知"};
        text_gender.setText(strings[BaseConfig.gender]);
        text_phone_number.setText(BaseConfig.phone);
    }

    /**
     * Throws JSONException on malformed text or a missing code or msg, and the caller turns that
     * into a toast. Only code 200 updates BaseConfig; any other code toasts msg.
     */
    private void parseInfo(String response) throws JSONException {
        Log.i(TAG, response);
        JSONObject jsonObject = new JSONObject(response);
        int code = jsonObject.getInt("code");
        String msg = jsonObject.getString("msg");
        if (code == 200) {
            JSONObject data = jsonObject.getJSONObject("data");
            BaseConfig.avatar_url = data.getString("avatar");
            if (BaseConfig.avatar_url != null) {
                // 相对路径的头像地址补全为完整地址
                if (BaseConfig.avatar_url.indexOf("://") == -1) {
                    // The leading slash is dropped so the joined URL has a single separator. For
                    // example, "/up/a.jpg" and "up/a.jpg" both end as the API base followed by
                    // "up/a.jpg".
                    if (BaseConfig.avatar_url.startsWith("/")) {
                        BaseConfig.avatar_url = BaseConfig.avatar_url.substring(1);
                    }
                    BaseConfig.avatar_url = "http://www.carfix.example/api/v1/" + BaseConfig.avatar_url;
                }
            }
            // The phone number is not read from the response; BaseConfig.phone is only used as the
            // query key.
            BaseConfig.nickName = data.getString("nickname");
            BaseConfig.gender = data.getInt("gender");
            updateInfomation();
        } else {
            toast("获取信息失败：" + msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on every resume, so the screen reflects server data each time it returns
        // to the foreground.
        UrlFactory urlFactory = new UrlFactory("http://www.carfix.example/api/v1/user/4");
        urlFactory.addGetParameter("mobile", BaseConfig.phone);
        new XConnect(urlFactory.getUrl(), new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String str) {
                // An empty body is treated as a failed request.
                if (str.length() == 0) {
                    toast("获取数据失败");
                } else {
                    try {
                        parseInfo(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("" + e);
                    }
                }
            }
        }).start();
        // Runs before the response arrives, so the cached values show at once and are replaced
        // when parseInfo paints again.
        updateInfomation();
    }

    /**
     * Builds a full-width dialog whose y offset is the display height. The dialog is stored in a
     * field so the button listeners can close it, and each call replaces it. item_1 sets
     * GENTER_MAN and item_2 sets GENTER_WUMAN. The cancel button or a touch outside closes it
     * without sending a request.
     */
    private void showDialog() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_gender_choose, null); //获取自定义布局
        final Button item_1 = (Button) view.findViewById(R.id.item_1);
        final Button item_2 = (Button) view.findViewById(R.id.item_2);
        final Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new LinearLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = getWindowManager().getDefaultDisplay().getHeight();
        lp.width = ActionBar.LayoutParams.FILL_PARENT;
        lp.height = ActionBar.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        item_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGender(BaseConfig.GENTER_MAN);
                dialog.dismiss();
            }
        });
        item_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGender(BaseConfig.GENTER_WUMAN);
                dialog.dismiss();
            }
        });

    }

    /**
     * Sends gender and phone as POST data. An empty body toasts and then still goes on to parsing.
     * When parsing fails, code stays 0 and msg stays null, so the failure branch runs with a null
     * message.
     */
    private void setGender(final int gender) {
        UrlFactory urlFactory = new UrlFactory("http://www.carfix.example/api/v1/gender");
        urlFactory.addPostParmeter("gender", gender + "");
        urlFactory.addPostParmeter("mobile", BaseConfig.phone);
        new XConnect(urlFactory.getUrl(), urlFactory.postInfo(), new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String str) {
                if (str.length() == 0) {
                    toast("获取数据失败");
                }
                int code = 0;
                String msg = null;
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 200) {
                    toast("设置成功");
                    BaseConfig.gender = gender;
                    updateInfomation();
                } else {
                    toast("设置失败：" + msg);
                }
            }
        }).start();
    }

    /**
     * item_up and item_phone have click listeners but no case here, so tapping them does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_avatar:
                gotoActivity(InformationAvatarActivity.class);
                break;
            case R.id.item_nickname:
                Intent intent = new Intent(InformationActivity.this, SetNickNameActivity.class);
                // The current nickname is passed as the "name" extra.
                intent.putExtra("name", BaseConfig.nickName);
                startActivity(intent);
                break;
            case R.id.item_gender:
                showDialog();
                break;
            case R.id.item_car_managerment:
                gotoActivity(CarManagmentActivity.class);
                break;
        }
    }

}
