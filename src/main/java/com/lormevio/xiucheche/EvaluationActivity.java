/*
 * Collects a review of an order and submits it in two stages: whole-star skill and service ratings
 * that start at 5, a text body, an anonymity flag and optional pictures. First the picture files
 * held by AddPicView are uploaded through PostImageHelper. Its success callback then posts the
 * order id, both scores, the joined image list, the content and the flag to the comment endpoint.
 * A progress dialog covers each stage and is dismissed when that stage answers. The order id,
 * avatar URL and repairer name are read from the launching Intent.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.addpicview.AddPicView;
import com.lormevio.xiucheche.view.CircleImageView;
import com.lormevio.xiucheche.utils.ArrayUtil;
import com.lormevio.xiucheche.utils.PostImageHelper;
import com.lormevio.xiucheche.utils.XConnect;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends ToolbarActivity implements View.OnClickListener {
    private CircleImageView img_avatar;
    private TextView text_repair_name;
    private CheckBox check_anonymous;
    private RatingBar ratingbar_server;
    private RatingBar ratingbar_technology;
    private EditText edit_info;
    private AddPicView addpicview;
    private Button btn_replys;

    /**
     * oid falls back to 0 when the Intent carries no "oid" extra.
     */
    int oid;
    String avatar;
    String avatar_name;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("订单评价");
        Intent intent=getIntent();
        oid=intent.getIntExtra("oid",0);
        // avatar must be read before initView, because initView passes it to Glide.
        avatar=intent.getStringExtra("avatar");
        avatar_name=intent.getStringExtra("avatar_name");
        setView(R.layout.activity_evaluation);
        initView();
        // A step size of 1 keeps the ratings whole, so the int casts in postComment lose nothing;
        // for example, 4.0 becomes 4.
        ratingbar_server.setStepSize(1);
        ratingbar_technology.setStepSize(1);
        ratingbar_technology.setRating(5);
        ratingbar_server.setRating(5);
        text_repair_name.setText(avatar_name);
    }

    /**
     * Empty text stops the submission before any upload. The ratings are copied into final ints
     * now, so the callbacks send the values that were set when the button was pressed.
     */
    private void postComment(){
        final int rag_skill=(int)ratingbar_technology.getRating();
        final int rag_server=(int)ratingbar_server.getRating();
        if(edit_info.length()==0){
            toast("请输入评价内容");
            return ;
        }
        // Pictures are taken from AddPicView at submit time and passed to the upload as they are.
        ArrayList<String> fileList=addpicview.getFileList();

        PostImageHelper helper=new PostImageHelper();
        helper.setOnPostTextListener(new PostImageHelper.OnPostTextListener() {
            @Override
            public void onPostText(ArrayList<String> imgList) {
                // Closes the upload dialog before the comment request opens its own.
                dismissDialog();
                XConnect connect=new XConnect("http://www.carservice.example/api/v1/comment", new XConnect.PostGetInfoListener() {
                    @Override
                    public void onPostGetText(String text) {
                        dismissDialog();
                        parseJson(text, new OnParseJSON() {
                            @Override
                            public void onParseSuccess(JSONObject json, String msg) {
                                // The same reply is parsed a second time inside the first success
                                // callback. Only the inner success toasts and closes the screen.
                                parseJson(text, new OnParseJSON() {
                                    @Override
                                    public void onParseSuccess(JSONObject json, String msg) {
                                        toast("提交成功");
                                        finish();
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
                String content=edit_info.getText().toString();
                // A checked box sends is_anonymous as 1; otherwise it sends 0.
                int isNomal=check_anonymous.isChecked()?1:0;
                // Turns the list of uploaded images returned by the helper into the single value
                // sent as imgs.
                String str_imgs= ArrayUtil.ArrayListToImgs(imgList);
                connect.addPostParmeter("oid",oid);
                connect.addPostParmeter("skill_score",rag_skill);
                connect.addPostParmeter("service_score",rag_server);
                connect.addPostParmeter("imgs",str_imgs);
                connect.addPostParmeter("content",content);
                connect.addPostParmeter("is_anonymous",isNomal);
                connect.start();
                showProgressDialog("提交中。。。");

            }

            @Override
            public void onPostError(String error) {
                dismissDialog();
                toast(error);
            }
        });
        // Starts the upload; everything after this happens in onPostText or onPostError.
        helper.post(fileList,"http://www.carservice.example/api/v1/refund_img");
        showProgressDialog("提交中。。。");
    }

    private void initView() {
        img_avatar = (CircleImageView) findViewById(R.id.img_avatar);
        text_repair_name = (TextView) findViewById(R.id.text_repair_name);
        check_anonymous = (CheckBox) findViewById(R.id.check_anonymous);
        ratingbar_server = (RatingBar) findViewById(R.id.ratingbar_server);
        ratingbar_technology = (RatingBar) findViewById(R.id.ratingbar_technology);
        edit_info = (EditText) findViewById(R.id.edit_info);
        addpicview = (AddPicView) findViewById(R.id.addpicview);
        btn_replys = (Button) findViewById(R.id.btn_replys);
        btn_replys.setOnClickListener(this);
        // Skips the image load if the activity is already finishing, since Glide rejects loads for
        // a destroyed activity.
        if(!isFinishing()){
            Glide.with(getActivity()).load(avatar).error(R.drawable.avatar).into(img_avatar);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 adds a picture. The URI from the returned
        // Intent is handed to AddPicView.
        if(requestCode==1){
            if(resultCode== RESULT_OK){
                Uri uri=data.getData();
                Log.e("dev","onActivityResult: "+uri);
                addpicview.addPicture(uri);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_replys:
                postComment();
                break;
        }
    }
}
