/*
 * Shows a staff-management screen with two lists: artisans loaded from the artisans endpoint and
 * staff sub-accounts loaded from the staffs endpoint. Each list is rendered by an inner
 * BaseAdapter over the reply's "data" JSON array. A row's delete button opens a confirmation
 * dialog that posts the row id to a delete endpoint and reloads that list after a successful
 * parse. Adding an account goes through a phone-number dialog and a POST of the mobile, then a
 * result dialog showing the server-issued password. Replies come back through XConnect listeners
 * and are routed by parseJson into success, message-error or JSON-error callbacks, and the error
 * callbacks toast.
 */
package com.lormevio.xiucheche;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.view.CircleImageView;
import com.lormevio.xiucheche.utils.ListViewUtil;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.DisplayUtil;
import com.xl.game.tool.ViewTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeManagmentActivity extends  ToolbarActivity implements View.OnClickListener{
    private TextView btn_add_employee;
    private LinearLayout layout_add1;
    private TextView btn_add_account;
    private TextView text_phone_number;
    private TextView text_password;
    private Button btn_delete;
    private LinearLayout layout_add2;
    private ListView list_jigong;
    private ListView list_zhanghao;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is installed before initView so that its findViewById lookups have views to
        // bind.
        setView(R.layout.activity_employee_managment);
        setTitle("员工管理");
        initView();
    }

    /**
     * Binds the views, routes the add-employee, add-account and delete buttons to this activity's
     * onClick, and finishes by starting the first account load.
     */
    private void initView() {
        btn_add_employee = (TextView) findViewById(R.id.btn_add_employee);
        btn_add_employee.setOnClickListener(this);
        layout_add1 = (LinearLayout) findViewById(R.id.layout_add1);
        btn_add_account = (TextView) findViewById(R.id.btn_add_account);
        btn_add_account.setOnClickListener(this);
        text_phone_number = (TextView) findViewById(R.id.text_phone_number);
        text_password = (TextView) findViewById(R.id.text_password);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        layout_add2 = (LinearLayout) findViewById(R.id.layout_add2);
        list_jigong = (ListView) findViewById(R.id.list_jigong);
        list_zhanghao = (ListView) findViewById(R.id.list_zhanghao);
        // The account list loads here once per creation. Later reloads come only from a successful
        // delete, or from the confirm button after an add.
        refreshAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Artisans reload on every resume, including the first one after onCreate, so a record
        // added in AddEnginemanActivity appears on return.
        refreshArtisans();

    }

    /**
     * Each reload builds a fresh adapter over the new array and swaps it in rather than updating
     * the old one.
     */
    AccountAdapter adapter_account;
    ArtisansAdapter adapter_artisans;
    /**
     * Sends no parameters. On success it wraps the reply's "data" array in a new AccountAdapter,
     * sets it on the account list and resizes the list. A missing "data" key ends in a toast and
     * leaves the previous adapter in place.
     */
    public void refreshAccount(){
        XConnect connect=new XConnect("http://www.carservice.example/api/v1/staffs", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text , new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String msg) {
                       try{
                           JSONArray array_data=json.getJSONArray("data");
                           adapter_account=new AccountAdapter(getActivity(),array_data);
                           list_zhanghao.setAdapter(adapter_account);
                           // Resizing comes after setAdapter so that it works on the rows just
                           // set.
                           ListViewUtil.setListViewHeightBasedOnChildren(list_zhanghao);
                       }catch (JSONException e){
                           e.printStackTrace();
                           toast(e.toString());
                       }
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
        // Only starts the request; the list is filled later inside onParseSuccess.
        connect.start();
    }


    /**
     * Works the same way as refreshAccount for the artisan list, but opens a loading dialog that
     * the reply's callback closes.
     */
    public void refreshArtisans(){
        XConnect connect=new XConnect("http://www.carservice.example/api/v1/artisans", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // Closes the progress dialog before parsing, so it goes away whatever the outcome
                // of the parse.
                dismissDialog();
                parseJson(text , new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String msg) {
                        try{
                            JSONArray array_data=json.getJSONArray("data");
                            adapter_artisans=new ArtisansAdapter(getActivity(),array_data);
                            list_jigong.setAdapter(adapter_artisans);
                            ListViewUtil.setListViewHeightBasedOnChildren(list_jigong);
                        }catch (JSONException e){
                            e.printStackTrace();
                            toast(e.toString());
                        }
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
        connect.start();
        // The dialog is shown right after start. Every path through the listener begins with
        // dismissDialog, so the dialog closes once the reply arrives.
        showProgressDialog("加载中。。。");
    }

    /**
     * Posts the artisan id to del_artisan. On success it toasts the server's message and reloads
     * the artisans, and that reload opens its own loading dialog.
     */
    public void deleteAvatar(int id){
        XConnect connect=new XConnect("http://www.carservice.example/api/v1/del_artisan", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text , new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String msg) {
                        toast(msg);
                        refreshArtisans();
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
        connect.addPostParmeter("id",id);
        connect.start();
        showProgressDialog("请稍候。。。");
    }

    /**
     * Asks for confirmation first, with the name formatted into the message through %s. Only the
     * positive button deletes; the negative listener is empty, so that button just closes the
     * dialog.
     */
    public void deleteAvatarDialog(String name,final int id){
        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(String.format("你确定要删除%s吗？",name)).setPositiveButton("删除", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAvatar(id);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * Confirmation step for account deletion. Callers pass the account's mobile number as the
     * name.
     */
    public void deleteAccountDialog(String name,final int id){
        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(String.format("你确定要删除%s吗？",name)).setPositiveButton("删除", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAccountNumbet(id);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * Posts the staff id to del_staff and, on success, toasts the message and reloads the account
     * list.
     */
    public void deleteAccountNumbet(int id){
        XConnect connect=new XConnect("http://www.carservice.example/api/v1/del_staff", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text , new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String msg) {
                        toast(msg);
                        refreshAccount();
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
        connect.addPostParmeter("id",id);
        connect.start();
        showProgressDialog("请稍候。。。");
    }


    /**
     * phone is final so the reply callback can show it next to the password the server returns in
     * data.password.
     */
    public void addAccount(final String phone){
        XConnect connect=new XConnect("https://www.carservice.example/api/v1/staff", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text , new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String msg) {
                        try{
                            JSONObject json_data=json.getJSONObject("data");
                            String password =json_data.getString("password");
                            // The dialog cannot be cancelled, so its confirm button is the only
                            // way out, and that button is what reloads the account list.
                            new AlertDialog.Builder(getActivity()).setTitle("添加成功")
                                    .setMessage(String.format("账号：%s\n密码：%s",phone,password))
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            refreshAccount();
                                        }
                                    }).setCancelable(false).create().show();
                        }catch (JSONException e){
                            e.printStackTrace();
                            toast(e.toString());
                        }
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
        // The number goes out under the "mobile" key exactly as typed.
        connect.addPostParmeter("mobile",phone);
        connect.start();
        showProgressDialog("请稍候。。。");
    }

    /**
     * Builds the input dialog in code: an EditText inside a LinearLayout padded by 8dp, converted
     * to pixels for the device density.
     */
    public void addAccountDialog(){
        LinearLayout layout=new LinearLayout(getActivity());
        final EditText editText=new EditText(getActivity());
        int padding= DisplayUtil.dip2px(getActivity(),8);
        layout.setPadding(padding,padding,padding,padding);
        layout.addView(editText,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setHint("输入员工手机号");
        new AlertDialog.Builder(getActivity()).setTitle("添加员工子账号").setView(layout).setPositiveButton("添加", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the length is checked, and only for being short. For example, 10 characters
                // are rejected with a toast, while 11 or more characters, digits or not, go on to
                // addAccount.
                if(editText.getText().length()<11){
                    toast("手机号长度必须为11位数字");
                }else{
                    addAccount(editText.getText().toString());
                }
            }
        }).setNegativeButton("取消",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).create().show();
    }

    /**
     * Handles the two add buttons. Row deletes have their own listeners set in the adapters.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_add_employee://添加员工记录
                gotoActivity(AddEnginemanActivity.class);
                break;
            case R.id.btn_add_account://添加账号
                addAccountDialog();
                break;
        }
    }

    /**
     * Read-only adapter over the artisan JSONArray. getItem returns null when an element is not a
     * JSONObject, and item ids are simply the positions.
     */
    class ArtisansAdapter extends BaseAdapter{
        Activity activity;
        JSONArray array_art;

        public ArtisansAdapter(Activity activity,JSONArray array_data){
            this.array_art=array_data;
            this.activity=activity;
        }

        @Override
        public int getCount() {
            return array_art.length();
        }

        @Override
        public JSONObject getItem(int i) {
            try{
                return array_art.getJSONObject(i);
            }catch (JSONException e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new row and a new holder on every call. The recycled view argument is
            // ignored.
            View contentView= ViewTool.getView(activity,R.layout.list_item_employee_1);
            JSONObject json_data=getItem(i);
            final ViewHolder_art viewholder=new ViewHolder_art(contentView);
            try{
                // Each key is required. If any one is missing, getInt or getString throws, the
                // catch only logs it, and the row is returned partly filled.
                final int id=json_data.getInt("id");
                final String avatar=json_data.getString("avatar");
                final String username=json_data.getString("username");
                int int_role=json_data.getInt("rid");
                String str_service=json_data.getString("service");
                // The image load is skipped once the activity is finishing, because Glide rejects
                // loads for a destroyed activity. R.drawable.avatar is shown if the load fails.
                if(!activity.isFinishing()){
                    Glide.with(activity).load(avatar).error(R.drawable.avatar).into(viewholder.img_avatar);
                }
                viewholder.text_name.setText(username);
                viewholder.btn_delete.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // The listener captures this row's username and id, so the confirmation
                        // names the right artisan.
                        deleteAvatarDialog(username,id);
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }
            return contentView;
        }

        /**
         * Holds one artisan row's avatar, name and delete button, looked up once from the inflated
         * view.
         */
        class ViewHolder_art{
            View view;
            CircleImageView img_avatar;
            TextView text_name;
            Button btn_delete;

            public ViewHolder_art(View view){
                this.view=view;
                img_avatar=(CircleImageView) view.findViewById(R.id.img_avatar);
                text_name=(TextView) view.findViewById(R.id.text_name);
                btn_delete=(Button) view.findViewById(R.id.btn_delete);
            }
        }
    }

    /**
     * Adapter over the staff-account JSONArray. Unlike ArtisansAdapter, its getItem also toasts
     * the parse error before returning null.
     */
    class AccountAdapter extends BaseAdapter{
        JSONArray array_data;
        Activity activity;

        public AccountAdapter(Activity activity,JSONArray array_data){
            this.activity=activity;
            this.array_data=array_data;
        }


        @Override
        public int getCount() {
            return array_data.length();
        }

        @Override
        public JSONObject getItem(int i) {
            JSONObject json_data=null;
            try{
                json_data=array_data.getJSONObject(i);
            }catch (JSONException e){
                e.printStackTrace();
                toast(e.toString());
            }
            return json_data;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View contentView= ViewTool.getView(activity,R.layout.list_item_employee_2);
            final ViewHolder viewHolder=new ViewHolder(contentView);
            JSONObject json_data=getItem(i);
            try{
                final int id=json_data.getInt("id");
                // Read as a long because an 11-digit mobile such as 13800000000 exceeds the int
                // maximum of 2147483647. Concatenating it with "" gives the digits back as text.
                final long mobile=json_data.getLong("mobile");
                viewHolder.text_phone_number.setText(""+mobile);
                viewHolder.btn_delete.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // The mobile text stands in for the name in the delete confirmation.
                        deleteAccountDialog(""+mobile,id);
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }
            return contentView;
        }

        /**
         * Looks up one account row's phone, password and delete-button views.
         */
        class ViewHolder{
            View view;
            TextView text_phone_number;
            TextView text_password;
            Button btn_delete;

            ViewHolder(View view){
                this.view=view;
                text_phone_number=(TextView) view.findViewById(R.id.text_phone_number);
                text_password=(TextView) view.findViewById(R.id.text_password);
                btn_delete=(Button) view.findViewById(R.id.btn_delete);
            }
        }
    }

}
