/*
 * Lets the user write a forum post in one board with optional pictures. Each time the screen
 * resumes, the board list is fetched and turned into a choice dialog. The tid field holds the
 * chosen board and is shared by the fetch, the dialog and the final post. Pictures come from a
 * photo picker, are passed through ImageUtil.zoomImageFile, and are added to an AddPicView.
 * Submitting has two stages: post() uploads the picture files through PostImageHelper, and its
 * callback passes the returned image URLs to postInfo, which sends the board id, phone, text and
 * comma-joined URLs. A userType of 1 switches both endpoints to their rr_ variants.
 */
package com.lormevio.xiucheche;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.addpicview.AddPicView;
import com.example.addpicview.CustomClickCallBack;
import com.lormevio.xiucheche.utils.ImageUtil;
import com.lormevio.xiucheche.utils.PostImageHelper;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.math.Str;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostActivity extends BaseActivity implements View.OnClickListener {
    private static final int DIALOG_BANLUAI = 100;
    private static final String TAG = "PostActivity";

    private Button toolbar_back;
    private ImageView toolbar_close;
    private TextView toolbar_text;
    private Button toolbar_post;
    private LinearLayout toolbar;
    TextView text_plate;//板块

    private EditText edit_info;
    private AddPicView addpicview;

    /**
     * Last board list received from the server. It is kept so the dialog's click handler can map a
     * clicked row index back to that row's tid and name.
     */
    JSONArray array_bankuai;
    /**
     * Chosen board id. It starts from the intent's "tid" extra, which is 0 when absent. It is
     * replaced by the first board when still 0, or by the user's pick in the dialog.
     */
    private int tid;
    private String bbsname;

    /**
     * Stays null until a board list loads successfully. onClick shows it only when it is non-null,
     * so tapping the board label before then does nothing.
     */
    Dialog dialog_bankuai;

    HashMap<String, String> map_img;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list and dialog are rebuilt each time the screen comes
        // back. tid keeps its value, so an earlier choice survives the rebuild.
        getBanKuaiList();
    }

    private void initView() {
        text_plate = (TextView) findViewById(R.id.text_plate);
        text_plate.setOnClickListener(this);
        toolbar_back = (Button) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);
        toolbar_close = (ImageView) findViewById(R.id.toolbar_close);
        toolbar_text = (TextView) findViewById(R.id.toolbar_text);
        toolbar_post = (Button) findViewById(R.id.toolbar_post);
        toolbar_post.setOnClickListener(this);
        toolbar = (LinearLayout) findViewById(R.id.toolbar);
        edit_info = (EditText) findViewById(R.id.edit_info);
        addpicview = (AddPicView) findViewById(R.id.addpicview);
        Intent intent = getIntent();
        tid = intent.getIntExtra("tid", 0);
        bbsname = intent.getStringExtra("bbsname");


        map_img = new HashMap<>();

        addpicview.setCustomClickCallBack(new CustomClickCallBack() {
            @Override
            public void customAddClick() {
                // Asks the picker for a single picture with preview and cropping off. The chosen
                // path comes back through onActivityResult under PhotoPicker.REQUEST_CODE.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setPreviewEnabled(false)
                        .setCrop(false)
                        .setCropXY(1, 1)
                        .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                        .start(getActivity());

            }
        });
    }

    private void getBanKuaiList() {
        XConnect conn = new XConnect("http://www.repairapp.example/api/v1/bbs/type", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String t) {
                parseJson(t, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        try {
                            JSONArray array = json.getJSONArray("data");
                            array_bankuai = array;
                            ArrayList<String> list = new ArrayList<String>();
                            // Collects the names in server order for the dialog. It also sets the
                            // label to the board whose tid matches the current tid. If nothing
                            // matches, the label keeps its previous text.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);
                                String name = o.getString("name");
                                int id = o.getInt("tid");
                                list.add(name);
                                if (id == tid) {
                                    text_plate.setText("板块：" + name);
                                }
                                // Only the first row can reach this branch, because after it tid
                                // is no longer 0. Example: with no extra and a first row {tid 5,
                                // name A}, tid becomes 5 and the label reads 板块：A.
                                if (tid == 0) {
                                    tid = id;
                                    text_plate.setText("板块：" + name);
                                }
                            }

                            // The items appear in the same order as array_bankuai, so the which
                            // index of a click selects the same row in the handler below.
                            AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                                    .setTitle("选择板块")
                                    .setItems(
                                            Str.ArrayListToArray(list),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        tid = array_bankuai.getJSONObject(which).getInt("tid");
                                                        String name = array_bankuai.getJSONObject(which).getString("name");
                                                        text_plate.setText("板块：" + name);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        toast(e.toString());
                                                    }
                                                }
                                            });
                            // The dialog is only created here; the board label's click handler
                            // shows it.
                            dialog_bankuai = b.create();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }

                    }

                    @Override
                    public void onMessageError(String error_message) {
                        toast("加载板块失败：" + error_message);
                        // Both failure paths replace the label with a failure text and leave
                        // dialog_bankuai as it was. It is still null if no load has succeeded yet.
                        text_plate.setText("加载板块失败");
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                        text_plate.setText("加载板块失败");
                    }
                });
            }
        });
        conn.start();

    }

    private void postInfo(String info, ArrayList<String> array) {
        String img_type;
        // A userType of 1 posts to the rr_bbs endpoint, and any other value posts to bbs; post()
        // applies the same rule to the image endpoint.
        if (BaseConfig.userType == 1) {
            img_type = "rr_bbs";
        } else {
            img_type = "bbs";
        }

        XConnect conn = new XConnect("http://www.repairapp.example/api/v1/" + img_type, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String t) {
                // The progress dialog and post button are reset on any response, before parsing,
                // so a server error leaves the screen usable. Only the success path closes the
                // activity.
                dismissDialog();
                toolbar_post.setEnabled(true);
                parseJson(t, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        toast("发表成功");
                        finish();
                    }

                    @Override
                    public void onMessageError(String error_message) {
                        toast(error_message);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });

        //添加图片URL
        StringBuilder sb = new StringBuilder();
        // Joins the uploaded image URLs with commas and no trailing comma: [a, b, c] gives
        // "a,b,c". A null list leaves sb empty.
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                sb.append(array.get(i));
                if (i != array.size() - 1) {
                    sb.append(",");
                }
            }
        }


        conn.addPostParmeter("tid", "" + tid);
        conn.addPostParmeter("mobile", BaseConfig.phone);
        conn.addPostParmeter("content", info);
        // bimages is sent only when at least one URL exists, so a text-only post carries no image
        // field.
        if (array != null && array.size() != 0)
            conn.addPostParmeter("bimages", sb.toString());
        conn.start();
        showProgressDialog("提交中。。。");
    }

    private void post() {
        addpicview.getList();

        ArrayList file_list = addpicview.getFileList();

        String img_type;
        //选择上传图片的路径
        if (BaseConfig.userType == 1) {
            img_type = "rr_bbs_img";
        } else {
            img_type = "bbs_img";
        }

        PostImageHelper helper = new PostImageHelper();
        // The text is posted only after the upload callback delivers the image URLs, so uploads
        // always come first and postInfo second.
        helper.setOnPostTextListener(new PostImageHelper.OnPostTextListener() {
            @Override
            public void onPostText(ArrayList<String> array_images) {
                //图片上传结束回调
                toolbar_post.setEnabled(true);
                dismissDialog();
                postInfo(edit_info.getText().toString(), array_images);
            }

            @Override
            public void onPostError(String error) {
                // If the upload fails, nothing is posted; the button is enabled again so the user
                // can retry.
                toolbar_post.setEnabled(true);
                toast(error);
                dismissDialog();
            }
        });

        helper.post(file_list, "http://www.repairapp.example/api/v1/" + img_type);
        showProgressDialog("上传中。。。");
        // Disabling the button blocks a second submit while uploads run. Both upload callbacks
        // above turn it back on.
        toolbar_post.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult: " + requestCode);

        // Each path chosen in the picker is passed to ImageUtil.zoomImageFile, and the file at the
        // path it returns is what gets added to the picture view.
        if (requestCode == PhotoPicker.REQUEST_CODE
                && resultCode == RESULT_OK) {
            Log.i(TAG, "onActivityResult: " + data.getStringArrayListExtra("SELECTED_PHOTOS"));

            ArrayList<String> array = data.getStringArrayListExtra("SELECTED_PHOTOS");
            for (String path : array) {
                File temp = new File(path);
                String zoom_path = ImageUtil.zoomImageFile(getActivity(), path);
                File f = new File(zoom_path);
                Log.i(TAG, "onActivityResult: 添加图片" + f.getPath() + " " + f.length());
                addpicview.addPicture(Uri.fromFile(f));
            }
        }

        // 获取本地相册图片最终的方法
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Log.e("yzy", "onActivityResult: " + uri);
            addpicview.addPicture(uri);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.text_plate:
                if (dialog_bankuai != null) {
                    dialog_bankuai.show();
                }
                break;
            case R.id.toolbar_post:
                post();
                break;
        }
    }
}
