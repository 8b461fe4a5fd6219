/*
 * Lets the user add a new car or edit an existing one, depending on whether the launching intent
 * carries a "car_object" JSON string. In edit mode, initView fills the form from that JSON and
 * keeps its gid; submit then calls editCar, and otherwise addCar. Each posts the form to its own
 * endpoint and finishes the screen on success. The brand and frame number can also be filled from
 * child screens started for a result, whose replies come back through onActivityResult, keyed by
 * the request-code constants.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.XConnect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑爱车
 */
public class AddCardActivity extends ToolbarActivity implements View.OnClickListener{

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. REST_OCR is
     * matched there, but no click handler in this class starts a screen with it.
     */
    private final static int REST_TIFICATION = 1001;
    private final static int REST_CARBRAND = 1002;
    private final static int REST_OCR = 1003;
    private EditText edit_pinpai,edit_chexi,edit_chepai,edit_chejia;
    private Button btn_select,btn_submit;
    /**
     * Vehicle type from the "type" extra, sent as text by addCar.
     */
    private int car_type;
    private TextView text_paizhao;
    /**
     * car_object holds the JSON of the car being edited, and null means add mode. carname is used
     * in the title and passed to the brand picker.
     */
    String car_object,carname;
    /**
     * Server id of the edited car, read from car_object and sent as "gid" by editCar. It stays 0
     * in add mode.
     */
    int gid;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_add_card);
        Intent intent = getIntent();
        // getExtras() must not be null here, so the launching intent must carry extras. A missing
        // "type" key gives 0.
        car_type = intent.getExtras().getInt("type");
        carname = intent.getStringExtra("carname");
        car_object = intent.getStringExtra("car_object");
        setTitle("编辑爱车");
        // A non-null carname replaces the default edit title set just above.
        if(carname!=null){
            setTitle("添加"+carname);
        }
        initView();
    }


    private void initView(){
        edit_pinpai = (EditText) findViewById(R.id.edit_pinpai);
        btn_select = (Button) findViewById(R.id.btn_select);
        btn_select.setOnClickListener(this);
        edit_chexi = (EditText) findViewById(R.id.edit_chexi);
        edit_chepai = (EditText) findViewById(R.id.edit_chepai);
        edit_chejia = (EditText) findViewById(R.id.edit_chejia);
        text_paizhao = (TextView) findViewById(R.id.text_paizhao);
        text_paizhao.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        // getInt and getString throw JSONException on a missing key, so every listed field must be
        // present, including those whose values are thrown away. Otherwise the form is left partly
        // filled and the error is toasted.
        if (car_object!=null){
            try {
                JSONObject jsonObject=new JSONObject(car_object);
                gid= jsonObject.getInt("gid");
                jsonObject.getInt("uid");
                jsonObject.getString("type");
                String brand=jsonObject.getString("brand");
                String vehicle=jsonObject.getString("vehicle");
                String car_num=jsonObject.getString("car_num");
                jsonObject.getString("car_img");
                jsonObject.getInt("is_use");
                String cart_plate=jsonObject.getString("cart_plate");
                edit_chepai.setText(cart_plate);
                edit_chexi.setText(vehicle);
                edit_pinpai.setText(brand);
                edit_chejia.setText(car_num);
                // Relabels the submit button to show edit mode.
                btn_submit.setText("确认修改");
            } catch (JSONException e) {
                e.printStackTrace();
                toast(e.toString());
            }
        }
    }

    /**
     * Validation stops at the first empty required field. Unlike addCar, no progress dialog is
     * shown.
     */
    private void editCar(){
        if(edit_pinpai.length() == 0){
            toast("请输入品牌");
        }else if(edit_chexi.length() == 0){
            toast("请输入车系");
        }else if(edit_chepai.length() == 0){
            toast("请输入车牌号");
        }
        else{
            // The edit request sends gid plus the four form fields. Success toasts the server's
            // message and closes the screen.
            XConnect connect = new XConnect("https://www.carrepair.example/api/v1/cat_editor", new XConnect.PostGetInfoListener() {
                @Override
                public void onPostGetText(String text) {
                    parseJson(text, new OnParseJSON() {
                        @Override
                        public void onParseSuccess(JSONObject object, String message) {
                            toast(message);
                            finish();
                        }

                        @Override
                        public void onMessageError(String message) {
                            toast(message);
                        }

                        @Override
                        public void onJSONParseError(JSONException e) {
                            toast(e.toString());
                        }
                    });
                }
            });
            connect.addPostParmeter("gid", gid);
            connect.addPostParmeter("brand", edit_pinpai.getText().toString());
            connect.addPostParmeter("vehicle", edit_chexi.getText().toString());
            connect.addPostParmeter("cart_plate", edit_chepai.getText().toString());
            connect.addPostParmeter("car_num", edit_chejia.getText().toString());
            connect.start();

        }
    }

    /**
     * 添加车辆
     */
    private void addCar(String pinpai,String chexi,String chepai,String chejia){
        // Brand, series and plate are required, while the frame number may be empty. The null
        // checks also cover direct calls with null arguments.
        if(pinpai == null || pinpai.length() == 0){
            toast("请输入品牌");
        }else if(chexi == null || chexi.length() == 0){
            toast("请输入车系");
        }else if(chepai == null || chepai.length() == 0){
            toast("请输入车牌号");
        }
        else{
            XConnect connect = new XConnect("https://www.carrepair.example/api/v1/car", new XConnect.PostGetInfoListener() {
                @Override
                public void onPostGetText(String text) {
                    dismissDialog();
                    parseJson(text, new OnParseJSON() {
                        @Override
                        public void onParseSuccess(JSONObject object, String message) {
                            toast("添加成功");
                            finish();
                        }

                        @Override
                        public void onMessageError(String message) {
                            toast("添加失败："+message);
                        }

                        @Override
                        public void onJSONParseError(JSONException e) {
                            toast(e.toString());
                        }
                    });

                }
            });
            // BaseConfig.phone is sent as the owner's mobile. car_type is turned into text by
            // string concatenation, so 2 becomes "2".
            connect.addPostParmeter("mobile", BaseConfig.phone);
            connect.addPostParmeter("type", car_type+"");
            connect.addPostParmeter("brand",pinpai);
            connect.addPostParmeter("vehicle",chexi);
            // The plate was already required to be non-empty above, so this condition holds and
            // "plate_no" is always sent.
            if(chepai != null && chepai.length() != 0){
                connect.addPostParmeter("plate_no",chepai);
            }
            connect.addPostParmeter("car_num",chejia);
            connect.start();
            // Shown after start(). The callback dismisses it before parsing the response.
            showProgressDialog("请稍候。。。");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch acts only on RESULT_OK, so a cancelled child screen leaves the form
        // unchanged. On RESULT_OK, data and its extras are read without a null check.
        switch (requestCode){
            case REST_TIFICATION:
                if(resultCode == RESULT_OK){
                    String result = data.getExtras().getString("ocr_text");
                    edit_chejia.setText(result);
                }
                break;

            case REST_CARBRAND:
                if(resultCode == RESULT_OK){
                    String result = data.getExtras().getString("carbrand");
                    edit_pinpai.setText(result);
                }
                break;
            case REST_OCR:
                if(resultCode == RESULT_OK){
                    String result = data.getExtras().getString("ocr_text");
                    // Routes the recognized text by length: 17 or more characters fill the
                    // frame-number field, and shorter text fills the plate field. For example, a
                    // 17-character result goes into edit_chejia and a 7-character one into
                    // edit_chepai.
                    if (result.length()>=17){
                        edit_chejia.setText(result);
                        toast("添加车牌号成功");
                    }else{
                        edit_chepai.setText(result);
                        toast("添加车架号成功");
                    }
                }
                break;
        }
    }

    /**
     * Shows a confirmation dialog that cannot be dismissed by tapping outside. Confirming writes
     * cart_plate into the plate field and car_num into the frame field, while cancelling changes
     * nothing.
     */
    private void showDialogIdentification(final String car_num, final String cart_plate){
        new AlertDialog.Builder(this)
                .setTitle("信息确认")
                .setMessage("车牌号："+car_num+"\n车架号："+cart_plate)
                .setPositiveButton("确认填入", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        edit_chepai.setText(cart_plate);
                        edit_chejia.setText(car_num);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_select:
                // Passes carname as "cartype" to the brand picker. The chosen brand comes back
                // under "carbrand" and fills edit_pinpai.
                Intent intent = new Intent(this,SelectCarBrandActivity.class);
                intent.putExtra("cartype",carname);
                startActivityForResult(intent,REST_CARBRAND);
                break;

            case R.id.text_paizhao:
                intent = new Intent(this,AddCardIdentificationActivityNew.class);
                // Starts the recognition screen with ocr_type 2. Its "ocr_text" result fills the
                // frame-number field.
                intent.putExtra("ocr_type",2);
                startActivityForResult(intent,REST_TIFICATION);
                break;

            case R.id.btn_submit:
                // The mode depends only on car_object: null adds a new car, otherwise the car with
                // the stored gid is edited.
                if (car_object==null){
                    addCar(edit_pinpai.getText().toString(),edit_chexi.getText().toString(),edit_chepai.getText().toString(),edit_chejia.getText().toString());
                }else{
                    editCar();
                }
                break;
        }
    }
}
