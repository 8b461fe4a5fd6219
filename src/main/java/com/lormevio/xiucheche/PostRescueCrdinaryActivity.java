/*
 * Lets the user publish a repair task. On create it fetches the user's cars, preselects the one
 * flagged is_use, and stops RepairOrderSocketService if it is running. The form holds a chosen car
 * id, a search range picked from a dialog, a written need and pictures from a photo picker or
 * other screens. Posting runs in two stages: PostImageHelper uploads the pictures first, and only
 * its success callback sends the order with the uploaded paths. A 200 reply runs onPostSuccess,
 * which starts SocketService and sets RESULT_OK before the activity finishes.
 */
package com.lormevio.xiucheche;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.addpicview.AddPicView;
import com.example.addpicview.CustomClickCallBack;
import com.lormevio.xiucheche.utils.AppTool;
import com.lormevio.xiucheche.utils.ImageUtil;
import com.lormevio.xiucheche.utils.PostImageHelper;
import com.lormevio.xiucheche.utils.XConnect;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布修理任务
 */
public class PostRescueCrdinaryActivity extends ToolbarActivity implements View.OnClickListener{

    //选择车辆返回码
    public static final int RESULT_SELECT_CAR = 1001;

    private LinearLayout layout_car_select_range;
    private TextView text_range;
    /**
     * Search radius in kilometres, sent as "distance". It starts at 10, and select_rangeDialog
     * only sets multiples of 5 from 5 to 20.
     */
    private int range = 10;
    private AddPicView addpicview;
    private Button btn_post;
    private TextView text_cartype;
    private LinearLayout layout_car_select;
    /**
     * The chosen car's gid, held as text. Empty means no car is chosen, and postOrder refuses to
     * send in that case. It is set by the startup request's is_use car or by the
     * PostSelectCarActivity result.
     */
    String car_id;
    private EditText edit_info;

    private static final String TAG = "PostRescueCrdinary";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.post_rescue_crdinary);
        setTitle("发布修理任务");
        // Starts empty so postOrder's length check blocks posting until a car is known.
        car_id = "";
        initView();

        /**
         * 启用获取常用车接口
         */
        XConnect cartypes = new XConnect("http://www.carservice.example/api/v1/user_cats", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String strResponse) {
                // An empty response counts as a failed request.
                if(strResponse.length()==0){
                    toast("获取常用车失败");
                }else{
                    try {
                        JSONObject obj = new JSONObject(strResponse);
                        // code and msg are read but not tested here. A missing "data" array throws
                        // and ends in the catch toast.
                        int code = obj.getInt("code");
                        String msg = obj.getString("msg");
                        JSONArray array = obj.getJSONArray("data");
                        //查找常用车，即使用中的车
                        for(int i=0;i<array.length();i++){
                            JSONObject cartypeobj = array.getJSONObject(i);
                            int is_user=cartypeobj.getInt("is_use");
                            if(is_user==1){
                                String car_num = cartypeobj.getString("cart_plate");
                                int carid = cartypeobj.getInt("gid");
                                text_cartype.setText(car_num);
                                // Stored as text, so gid 37 becomes "37".
                                car_id=carid+"";
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(e.toString());
                    }


                }

            }
        });
        // The user is identified by phone number as a GET parameter.
        cartypes.addGetParmeter("mobile", BaseConfig.phone);
        cartypes.start();


        //修理端服务正在运行时将其停止
        if (AppTool.isServiceRunning(this, "com.lormevio.xiucheche.RepairOrderSocketService")) {
            toast("修理端服务正在运行");
            Intent i = new Intent(this, RepairOrderSocketService.class);
            stopService(i);
        }
    }


    private void initView() {
        edit_info = (EditText) findViewById(R.id.edit_info);
        layout_car_select_range= (LinearLayout) findViewById(R.id.layout_car_select_range);
        layout_car_select_range.setOnClickListener(this);
        text_range= (TextView) findViewById(R.id.text_range);

        addpicview= (AddPicView) findViewById(R.id.addpicview);
        text_cartype= (TextView) findViewById(R.id.text_cartype);
        layout_car_select=(LinearLayout)findViewById(R.id.layout_car_select);
        layout_car_select.setOnClickListener(this);
        btn_post= (Button) findViewById(R.id.btn_post);
        btn_post.setOnClickListener(this);

        //加入添加图片函数
        addpicview.setCustomClickCallBack(new CustomClickCallBack() {
            @Override
            public void customAddClick() {
                // The picker allows one photo with no preview or crop. Its result comes back in
                // onActivityResult under PhotoPicker.REQUEST_CODE.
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

    /**
     * 发布成功以后调用检查并启动服务
     */
    public void onPostSuccess() {
        Log.i(TAG, "onPostSuccess: 发布成功");
        // Reached only from the order reply handler after code 200. startCheck runs before the
        // service is started, and RESULT_OK tells the caller a task was published.
        SocketService.startCheck();
        Intent i = new Intent(this, SocketService.class);
        this.startService(i);
        setResult(RESULT_OK);
    }

    /**
     * 任务发布函数
     */
    private void postOrder()
    {
        //检查车辆选择
        if(car_id.length()==0){
            // Both checks run before any upload, so nothing is sent without a car and a written
            // need.
            toast("请选择损坏车型");
            return;
        }

        //检查需求
        if(edit_info.getText().length()==0){
            toast("请输入需求服务");
            return;
        }


        // Endpoint for the picture upload stage; the order itself goes to a different endpoint
        // once the uploads finish.
        String url = "http://www.carservice.example/api/v1/orderImg";
        PostImageHelper postImageHelper=new PostImageHelper();
        postImageHelper.setOnPostTextListener(new PostImageHelper.OnPostTextListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onPostText(final ArrayList<String> fileList) {
                //得到上传的结果

                String oderUrl = "http://www.carservice.example/api/v2/specialOrder";

                toast("开始上传");
                // Closes the upload stage's progress dialog before the order request shows its
                // own.
                dismissDialog();
                XConnect conn = new XConnect(oderUrl, new XConnect.PostGetInfoListener() {
                    @Override
                    public void onPostGetText(String strResponse) {
                        // Any reply re-enables the button, which was disabled while the order
                        // request ran.
                        dismissDialog();
                        btn_post.setEnabled(true);

                        if (strResponse.length() == 0) {
                            toast("上传失败");
                        } else {

                            try {
                                JSONObject obj = new JSONObject(strResponse);
                                int code = obj.getInt("code");
                                String msg = obj.getString("msg");
                                // Only code 200 counts as success. Other codes show the server's
                                // msg and leave the form open for another try.
                                if (code == 200) {
                                    toast("发布成功");
                                    onPostSuccess();
                                    finish();
                                } else {
                                    toast(msg);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                toast(e.toString());
                            }
                        }
                    }

                });
                conn.addPostParmeter("location", BaseConfig.latitude+","+BaseConfig.longitude);
                conn.addPostParmeter("detail", edit_info.getText().toString());

                // Coordinates are formatted to six decimals, so 30.5 and 114.25 become
                // "30.500000,114.250000".
                conn.addPostParmeter("location",String.format("%.6f,%.6f",BaseConfig.latitude,BaseConfig.longitude));
                // Joins the uploaded paths with commas and no trailing comma, so [a.jpg, b.jpg]
                // gives "a.jpg,b.jpg". An empty list gives "".
                StringBuffer files = new StringBuffer();
                for (int i = 0; i < fileList.size(); i++) {
                    String path = fileList.get(i);
                    files.append( path);
                    if (i != fileList.size() - 1) {
                        files.append(",");
                    }
                }
                conn.addPostParmeter("imgs",files.toString());
                conn.addPostParmeter("gid", car_id);
                // The distance is sent as the whole range in kilometres.
                conn.addPostParmeter("distance", range);
                conn.start();

                // The progress dialog and the disabled button block a second submission until the
                // reply arrives.
                showProgressDialog("请稍候。。。");
                btn_post.setEnabled(false);
            }

            @Override
            public void onPostError(String strError) {
                //报错提示
                dismissDialog();
                // An upload failure only closes the dialog and shows the error. The button was not
                // disabled in this stage, so the form stays usable.
                toast(strError);
            }
        });

        // Uploads the files currently held by the picture view. The dialog is shown after the
        // call, and either callback closes it.
        postImageHelper.post(addpicview.getFileList(),url);
        showProgressDialog("请稍候。。。");
    }

    private void select_rangeDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("选择范围")
                .setItems(new String[]{
                        "5公里",
                        "10公里",
                        "15公里",
                        "20公里",
                },new DialogInterface.OnClickListener() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the list index to kilometres: index 0 gives 5 and index 3 gives 20,
                        // matching the four labels.
                        range=5*(which+1);
                        text_range.setText(String.format("%d公里",range));
                    }
                })
                .setCancelable(true)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the three views that initView registers.
        switch (v.getId()) {
            case R.id.layout_car_select:
                Intent intent =  new Intent(this, PostSelectCarActivity.class);
                // The chosen car comes back in onActivityResult under RESULT_SELECT_CAR.
                startActivityForResult(intent,RESULT_SELECT_CAR);
                break;
            case R.id.layout_car_select_range:
                this.select_rangeDialog();
                break;
            case R.id.btn_post:
                this.postOrder();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PhotoPicker.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                //处理多张图片
                Log.i(TAG, "onActivityResult: " + data.getStringArrayListExtra("SELECTED_PHOTOS"));
                ArrayList<String> pictures = data.getStringArrayListExtra("SELECTED_PHOTOS");
                for (String path : pictures) {
                    File f = new File(path);
                    // Each picked image is replaced by the file returned from
                    // ImageUtil.zoomImageFile, and that file, not the original, is added to the
                    // view.
                    String newpath = ImageUtil.zoomImageFile(getActivity(), path);
                    File newfile = new File(newpath);
                    Log.i(TAG, "onActivityResult: 添加图片" + newfile.getPath() + " " + newfile.length());
                    addpicview.addPicture(Uri.fromFile(newfile));
                }
            }
        }
        // Request code 1 carries a single Uri in getData, which is added to the picture view as
        // is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Log.e("yzy", "onActivityResult: " + uri);
            addpicview.addPicture(uri);
        }

        if(requestCode== RESULT_SELECT_CAR){
            // A cancelled selection leaves the earlier car and label unchanged.
            if(resultCode== RESULT_OK){
                // A missing extra yields 0, stored as "0". That value is non-empty, so postOrder
                // accepts it.
                int car_id = data.getIntExtra("carid",0);
                String car_num =data.getStringExtra("carnum");
                this.car_id=car_id+"";
                text_cartype.setText(car_num);

            }

        }

    }
}
