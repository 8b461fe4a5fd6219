/*
 * Submits a refund request for one order, named by the launching intent's "oid", with a written
 * reason and at least one picture. PostImageHelper first uploads the pictures to the refund image
 * endpoint. On success, the returned paths, joined by ArrayUtil, go with the order id and reason
 * to the refund endpoint. A successful reply shows the server's message in a dialog whose button
 * finishes the activity; every failure only shows a toast.
 */
package com.lormevio.xiucheche;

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

import com.example.addpicview.AddPicView;
import com.lormevio.xiucheche.utils.ArrayUtil;
import com.lormevio.xiucheche.utils.PostImageHelper;
import com.lormevio.xiucheche.utils.XConnect;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款
 */
public class RefundActivity extends ToolbarActivity implements View.OnClickListener {
    private AddPicView addpicview;
    private Button btn_post;
    private EditText edit_info;
    /**
     * Order id from the intent extra "oid", 0 when the extra is absent.
     */
    private int oid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("申请退款");
        oid = this.getIntent().getIntExtra("oid", 0);
        this.setView(R.layout.activity_refund);
        initView();
    }


    private void initView() {
        edit_info = (EditText) findViewById(R.id.edit_info);
        addpicview = (AddPicView) findViewById(R.id.addpicview);
        btn_post = (Button) findViewById(R.id.btn_post);
        btn_post.setOnClickListener(this);
    }

    /**
     * Second stage, run after the upload succeeds. The "detail" value is read from edit_info when
     * the request is built.
     */
    private void postRefund(int oid, ArrayList<String> imgs, final String str_info) {
        XConnect connect = new XConnect("http://www.carservice.example/api/v1/refund", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String strResponse) {
                dismissDialog();
                // parseJson hands the reply to the success, message error or JSON error callback
                // below.
                parseJson(strResponse, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject obj, String msg) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("返回信息")
                                .setMessage(msg)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The activity closes only once the user confirms the
                                        // success dialog.
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                    }

                    @Override
                    public void onMessageError(String msg) {
                        toast(msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        // The uploaded paths are merged by ArrayUtil.ArrayListToImgs into one "imgs" parameter.
        String str_imgs = ArrayUtil.ArrayListToImgs(imgs);
        connect.addPostParmeter("oid", oid);
        connect.addPostParmeter("imgs", str_imgs);
        connect.addPostParmeter("detail", edit_info.getText().toString());
        connect.start();
        showProgressDialog("提交中。。。");
    }


    private void postRefund() {
        // Both checks run before any upload, so a reason and at least one picture are needed.
        if (edit_info.length() == 0) {
            toast("请输入退款理由");
            return;
        }

        if (addpicview.getFileList().size() == 0) {
            toast("请上传退款图片");
            return;
        }


        PostImageHelper postImageHelper = new PostImageHelper();
        postImageHelper.setOnPostTextListener(new PostImageHelper.OnPostTextListener() {
            @Override
            public void onPostText(ArrayList<String> fileList) {
                // Closes the upload dialog before the second stage shows its own.
                dismissDialog();

                //图片上传完成后提交退款申请
                postRefund(oid, fileList, edit_info.getText().toString());

            }

            @Override
            public void onPostError(String strError) {
                dismissDialog();
                toast(strError);
            }
        });
        //正式上传--退款图片
        String post_url = "http://www.carservice.example/api/v1/refund_img";
        // Uploads the view's current files. The dialog is shown after the call and closed by
        // either callback.
        postImageHelper.post(addpicview.getFileList(), post_url);
        showProgressDialog("提交中。。。");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns a single Uri in getData, added straight to the picture view.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Log.e("yzy", "onActivityResult: " + uri);
            addpicview.addPicture(uri);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_post:
                postRefund();
                break;
            default:
                break;
        }
    }
}
