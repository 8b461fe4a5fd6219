/*
 * Collects a feedback message, a contact phone number and optional pictures, then sends them to
 * the server in two stages. Tapping submit first uploads the pictures chosen in the AddPicView
 * through PostImageHelper while a progress dialog is shown. Only when that upload reports back
 * does postText send the text fields together with the joined image names. The activity closes
 * after the server confirms. Picture selection results come back through onActivityResult and are
 * forwarded to AddPicViewHelper, which was created in initView, so initView must run before any
 * result arrives.
 */
package com.lormevio.xiucheche.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.addpicview.AddPicView;
import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.ToolbarActivity;
import com.lormevio.xiucheche.utils.AddPicViewHelper;
import com.lormevio.xiucheche.utils.ArrayUtil;
import com.lormevio.xiucheche.utils.PostImageHelper;
import com.lormevio.xiucheche.utils.XConnect;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends ToolbarActivity implements View.OnClickListener
{
    /**
     * Created in initView with RESULT_IMG as its request code; it receives every activity result
     * so picked images reach the AddPicView.
     */
    AddPicViewHelper addPicViewHelper;
    /**
     * Request code handed to AddPicViewHelper so that its own picker results can be told apart.
     */
    public final static int RESULT_IMG = 100;
    private EditText edit_info;
    private AddPicView addpicview;
    private EditText edit_phone;
    private Button btn_submit;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        setView(R.layout.activity_feedback);
        initView();
    }

    private void initView()
    {
        edit_info = findViewById(R.id.edit_info);
        addpicview = findViewById(R.id.addpicview);
        edit_phone = findViewById(R.id.edit_phone);
        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        // Binding the helper here ties picture selection to this activity's onActivityResult.
        addPicViewHelper = new AddPicViewHelper(this, addpicview, RESULT_IMG);
    }


    /**
     * Called only after the image upload succeeds, so images already holds the server-side names
     * joined by ArrayUtil.
     */
    private void postText(String content, String mobile, String images)
    {
        String url_path;
        // A userType of 1 posts to rr_feedback; any other value, including the default 0, posts to
        // feedback.
        if (BaseConfig.userType == 1)
        {
            url_path = "rr_feedback";
        } else
        {
            url_path = "feedback";
        }
        XConnect connect = new XConnect("http://www.repair-service.example/api/v2/" + url_path, new XConnect.PostGetInfoListener()
        {
            @Override
            public void onPostGetText(String result)
            {
                // The progress dialog opened in postFeedback stays up through both requests and is
                // closed here, once the text request answers.
                dismissDialog();
                parseJson(result, new BaseActivity.OnParseJSON()
                {
                    @Override
                    public void onParseSuccess(JSONObject json, String info)
                    {
                        // The message comes from the server's msg field; confirming the dialog
                        // finishes the activity, so the form is not resubmitted.
                        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(info).setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finish();
                            }
                        }).create().show();
                    }

                    @Override
                    public void onMessageError(String message)
                    {
                        showInfoDialog("连接失败", message);
                    }

                    @Override
                    public void onJSONParseError(JSONException e)
                    {
                        showInfoDialog("连接出错", e.toString());
                    }
                });
            }
        });
        // Parameters are added after the listener is built but before start, so they are all sent
        // with the request.
        connect.addPostParmeter("content", content);
        connect.addPostParmeter("mobile", mobile);
        connect.addPostParmeter("images", images);
        connect.start();
    }

    /**
     * Starts the first stage: upload pictures, then hand off to postText in the success callback.
     */
    private void postFeedback()
    {
        // Files are captured now, but the text fields are read only when the upload finishes, so
        // edits made during the upload are what gets sent.
        final ArrayList <String> list_imgs = addpicview.getFileList();
        PostImageHelper helper = new PostImageHelper();
        helper.setOnPostTextListener(new PostImageHelper.OnPostTextListener()
        {
            @Override
            public void onPostText(ArrayList <String> imgs)
            {
                // Turns the uploaded image names returned by the helper into the single string the
                // feedback request expects.
                String imgs_str = ArrayUtil.ArrayListToImgs(imgs);
                postText(edit_info.getText().toString(), edit_phone.getText().toString(), imgs_str);
            }

            @Override
            public void onPostError(String error)
            {
                // On upload failure the text is never posted; the progress dialog is closed and a
                // generic failure notice is shown.
                dismissDialog();
                showInfoDialog("提示", "图片上传失败");
            }
        });
        helper.post(list_imgs, "http://www.repair-service.example/api/v2/uploadFeedback");
        // The dialog is opened after post is called, so the upload is already under way when it
        // appears.
        showProgressDialog("上传中。。。");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result; the helper is expected to pick out RESULT_IMG itself.
        addPicViewHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_submit:
                postFeedback();
                break;
        }
    }
}
