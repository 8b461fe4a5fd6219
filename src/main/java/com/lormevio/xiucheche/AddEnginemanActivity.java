/*
 * Runs a form for adding a mechanic with one avatar picture and a name. Tapping the picture slot
 * opens PhotoPicker for one square-cropped photo. Its result arrives in onActivityResult, where
 * request code 1 hands the file path to uploadPhoto, and the URL the server returns is added to
 * the AddPicView. Saving checks that a picture and a name are present. PostImageHelper then posts
 * the picture list, and once it reports the uploaded addresses, the first one is sent with the
 * name to the artisan endpoint; a successful reply closes the screen.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.addpicview.AddPicView;
import com.example.addpicview.CustomClickCallBack;
import com.lormevio.xiucheche.utils.ContentUriUtil;
import com.lormevio.xiucheche.utils.ImageUtil;
import com.lormevio.xiucheche.utils.XConnect;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEnginemanActivity extends BaseActivity implements View.OnClickListener{
    private ImageView toolbar_back;
    private ImageView toolbar_close;
    private Button toolbar_save;
    private TextView toolbar_text;
    private EditText edit_name;
    /**
     * Holds the chosen avatar; its file list is what addEngineman checks for emptiness and hands
     * to PostImageHelper.
     */
    private AddPicView addpicview;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_engineman);
        initView();
    }

    private void initView() {
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);
        toolbar_close = (ImageView) findViewById(R.id.toolbar_close);
        toolbar_save = (Button) findViewById(R.id.toolbar_save);
        toolbar_save.setOnClickListener(this);
        toolbar_text = (TextView) findViewById(R.id.toolbar_text);
        edit_name = (EditText) findViewById(R.id.edit_name);
        addpicview  = (AddPicView) findViewById(R.id.addpicview);
        // One slot, matching the picker's photo count of 1 below, so the save step deals with a
        // single avatar.
        addpicview.setMaxCounts(1);
        addpicview.setCustomClickCallBack(new CustomClickCallBack() {
            @Override
            public void customAddClick() {
                // The crop ratio of 1 to 1 gives a square avatar, and preview is off so the pick
                // goes straight to cropping; the result comes back through onActivityResult.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setPreviewEnabled(false)
                        .setCrop(true)
                        .setCropXY(1, 1)
                        .setCropColors(R.color.colorPrimary,R.color.colorPrimaryDark)
                        .start(getActivity());
            }
        });
    }
    /**
     * Posts the local file at path under the field name "img", then treats the reply's "data"
     * string as the image URL and adds it to the picture view. The view therefore ends up holding
     * a remote URI rather than the local file. The progress dialog opens right after start() and
     * is dismissed as soon as reply text arrives, before parsing.
     */
    public void uploadPhoto(String path) {
        XConnect con = new XConnect("http://www.repairshop.example/api/v1/rr_img", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        try {
                            // If "data" is missing, the exception is only printed: no picture is
                            // added and no toast appears.
                            String url = json.getString("data");
                            addpicview.addPicture(Uri.parse(url));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onMessageError(String error) {
                        toast(error);
                    }
                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        con.addPostFile("img", path);
        con.start();
        showProgressDialog("正在上传");
    }
    /**
     * Each check shows a toast and returns before any network call, with the picture checked first
     * and then the name.
     */
    public void addEngineman(){
        if (addpicview.getFileList().size()==0){
            toast("请上传头像");
            return;
        }
        if (edit_name.length()==0){
            toast("请输入技工名称");
            return;
        }
        // Saving takes two requests in a row: the images are posted first, and the artisan record
        // is sent only from inside the success callback, so it always carries an already uploaded
        // address.
        com.lormevio.xiucheche.utils.PostImageHelper pph = new com.lormevio.xiucheche.utils.PostImageHelper();
        pph.setOnPostTextListener(new com.lormevio.xiucheche.utils.PostImageHelper.OnPostTextListener() {
            @Override
            public void onPostText(ArrayList<String> arrayList) {
                XConnect con = new XConnect("http://www.repairshop.example/api/v1/artisan", new XConnect.PostGetInfoListener() {
                    @Override
                    public void onPostGetText(String text) {
                        dismissDialog();
                        parseJson(text, new OnParseJSON() {
                            @Override
                            public void onParseSuccess(JSONObject json, String message) {
                                toast("添加成功");
                                finish();
                            }
                            @Override
                            public void onMessageError(String error) {
                                toast(error);
                            }
                            @Override
                            public void onJSONParseError(JSONException e) {
                                toast(e.toString());
                            }
                        });
                    }
                });
                String username = edit_name.getText().toString();
                // Only the first returned address is used, which fits the single picture slot.
                con.addPostParmeter("avatar",arrayList.get(0));
                con.addPostParmeter("username",username);
                con.start();
                // This dialog covers only the artisan request; the image post started below opens
                // none here.
                showProgressDialog("请稍候。。。");
            }

            @Override
            public void onPostError(String error) {
                toast(error);
            }
        });

        pph.post(addpicview.getFileList(),"http://www.repairshop.example/api/v1/rr_img");
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 reads a file path from the "CAMEAR_PATH" extra, scales the bitmap to
        // 198 by 198 with ImageUtil, and writes it as a JPEG at quality 80 under a fixed name in
        // the cache directory, so every such result reuses the same file. The local file URI goes
        // into the picture view without any upload.
        if (requestCode == 101&&resultCode==RESULT_OK) {
            File cameraFile = new File(data.getStringExtra("CAMEAR_PATH"));
            String filePath = cameraFile.getPath();
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            bitmap = ImageUtil.zoomImage(bitmap, 198.0, 198.0);
            File f = new File(getCacheDir(),"avatar.jpg");
            ImageUtil.saveBitmapToJPG(bitmap, 80, f);
            addpicview.addPicture(Uri.fromFile(f));
        }
        // Request code 1 carries the picker's content URI, which ContentUriUtil turns into a file
        // path before uploadPhoto posts it.
        if (requestCode==1&&resultCode==RESULT_OK){
            Uri uri = data.getData();
            Log.e("yzy", "onActivityResult: "+uri );
            uploadPhoto(ContentUriUtil.getPath(getActivity(), uri));
        }
    }

    @Override
    public void onClick(View v) {
        // Only back and save are handled, because toolbar_close gets no listener in initView.
        switch (v.getId()){
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_save:
                addEngineman();
                break;
        }
    }
}
