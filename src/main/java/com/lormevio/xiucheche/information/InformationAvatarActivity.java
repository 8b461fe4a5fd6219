/*
 * Lets the owner or the shop change the avatar. It shows the current image and opens PhotoPicker
 * with a square crop. The cropped file is resized by ImageUtil.zoomImageFile and uploaded as the
 * "img" part to the endpoint chosen by userType. On success, the address returned in "data" is
 * written to BaseConfig and to shared preferences under avatar_url, and the screen closes.
 */
package com.lormevio.xiucheche.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.ToolbarActivity;
import com.lormevio.xiucheche.utils.ImageUtil;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.SharedPreferencesUtil;


import me.iwf.photopicker.PhotoPicker;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置头像: picks a photo and uploads it as the avatar of the owner or the shop; the new address
 * goes to BaseConfig.avatar_url, which the callers read again on resume.
 */
public class InformationAvatarActivity extends ToolbarActivity implements View.OnClickListener {

    private ImageView img_avatar;
    private Button btn_select;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_information_avatar);
        setTitle("设置头像");
        img_avatar = (ImageView) findViewById(R.id.img_avatar);
        btn_select = (Button) findViewById(R.id.btn_select);
        btn_select.setOnClickListener(this);
        // Glide shows R.drawable.avatar if the current address fails to load.
        Glide.with(this).load(BaseConfig.avatar_url).error(R.drawable.avatar).into(img_avatar);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select) {
            // The picker is set to one photo, no preview, and a 1:1 crop drawn in the app's
            // primary colors.
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setPreviewEnabled(false)
                    .setCrop(true)
                    .setCropXY(1, 1)
                    .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                    .start(getActivity());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the crop picker answers on 101 with the cropped photo, as AddEnginemanActivity reads it
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // The data intent is read only on RESULT_OK; the cropped file path comes from its
            // CAMEAR_PATH extra.
            uploadAvatar(ImageUtil.zoomImageFile(getActivity(), data.getStringExtra("CAMEAR_PATH")));
        }
    }

    private void uploadAvatar(String path) {
        // A userType of 1 selects the rr_avatar endpoint; any other value selects the plain one.
        String url = BaseConfig.userType == 1 ? "http://api.carservice.example/api/v1/rr_avatar" : "http://api.carservice.example/api/v1/avatar";
        XConnect connect = new XConnect(url, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        try {
                            // "data" holds the new avatar address as a string.
                            BaseConfig.avatar_url = json.getString("data");
                            // Stored as well, so later reads of the avatar_url preference see the
                            // new address.
                            new SharedPreferencesUtil(InformationAvatarActivity.this).setString("avatar_url", BaseConfig.avatar_url);
                            toast("设置成功");
                            // The screen finishes only on success; on error it stays open so the
                            // user can pick again.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String message) {
                        toast("设置失败：" + message);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        // The uploaded file is the resized copy that zoomImageFile returned, not the picker's
        // original path.
        connect.addPostFile("img", path);
        connect.start();
        showProgressDialog("正在上传");
    }
}
